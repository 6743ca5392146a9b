/*
 * Data holder for a purchasable diamond entry. Getters expose the id, the price and the reward
 * string. The amount is derived from the price plus the reward parsed as a float.
 */
package qsbk.app.core.model;

import android.text.TextUtils;

public class Diamond {
    public long pd;
    public String ct;
    public long cn;
    public int pr;
    public int ll;
    public String lt;
    public String[] so;
    public String sod;
    public String cd;
    public String mv;
    public int fc;
    public int mt;
    public String pu;
    public long ce;
    public String le;
    public String la;

    public long getId() {
        return pd;
    }

    public int getPrice() {
        return pr;
    }

    public String getReward() {
        return mv;
    }

    /**
     * Falls back to 0 when mv is null, empty or not a number, so callers never see a parse
     * exception.
     */
    public float getRewardFloat() {
        if (!TextUtils.isEmpty(mv)) {
            try {
                return Float.parseFloat(mv);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    public long getAmount() {
        // The cast applies before the multiplication, so the sum is truncated first: pr 6 with mv
        // "1.5" gives 7.5, then 7, then 70.
        return (long) (pr + getRewardFloat()) * 10;
    }

    /**
     * Only mt equal to 1 counts as display-only, and any other value is treated as a normal entry.
     */
    public boolean isOnlyDisplay() {
        return mt == 1;
    }
}
