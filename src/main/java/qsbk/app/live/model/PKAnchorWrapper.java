/*
 * Adds a one-shot cooldown countdown to a PK anchor and publishes the remaining seconds through
 * LiveData, so observers can show the timer.
 */
package qsbk.app.live.model;

import android.os.CountDownTimer;

import androidx.lifecycle.MutableLiveData;

public class PKAnchorWrapper extends PkAnchor {
    public static final int INIT = -1;
    public static final int COUNT_DOWN = 0;
    public static final int FINISH = 1;

    public int countDownState = INIT;

    /**
     * Seeded with CoolDown as it is when the object is built. Later changes to that field are not
     * seen until countDown posts.
     */
    public MutableLiveData<Integer> countDownData = new MutableLiveData<>(CoolDown);

    public void countDown() {
        countDownData.postValue(COUNT_DOWN);
        // Only the first call starts a timer. Later calls just post COUNT_DOWN, which is 0.
        if (countDownState == INIT) {
            countDownState = COUNT_DOWN;
            new CountDownTimer(CoolDown * 1000L, 500) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Posts whole seconds left, truncated: 2600 ms posts 2.
                    countDownData.postValue((int) (millisUntilFinished / 1000));
                }

                @Override
                public void onFinish() {
                    countDownState = FINISH;
                    CoolDown = 0;
                    countDownData.postValue(CoolDown);
                }
            }.start();
        }
    }
}
