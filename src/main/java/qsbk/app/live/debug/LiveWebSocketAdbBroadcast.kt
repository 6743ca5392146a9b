/*
 * A debug receiver that takes a "msg" string from a broadcast, turns it into a mock live message
 * and feeds it to the live room's websocket handler as if the server had sent it. It finds the
 * presenter by reading the private mWebSocketPresenter field on the foreground LiveBaseActivity's
 * superclass. It builds the message with that presenter's image template map, then calls the
 * handler superclass's private receiveMessageAndNotifyRefreshUI through reflection. Each missing
 * piece ends the call early, with a toast only in debug mode, and reflection errors are caught and
 * printed.
 */
package qsbk.app.live.debug

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.widget.Toast
import com.growingio.android.sdk.autoburry.VdsAgent
import qsbk.app.core.ext.CommonExt
import qsbk.app.live.presenter.websocket.LiveWebSocketPresenter
import qsbk.app.live.ui.LiveBaseActivity
import qsbk.app.live.websocket.LiveWebSocketHandler

class LiveWebSocketAdbBroadcast : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        // Reports the broadcast to the analytics agent before any checks, so even rejected
        // broadcasts are reported.
        VdsAgent.onBroadcastReceiver(this, context, intent)

        if (null == context || null == intent) {
            return
        }

        val msg = intent.getStringExtra("msg")

        // A whitespace-only msg such as "  " is rejected the same way as a missing one.
        if (null == msg || msg.isBlank()) {
            if (CommonExt.isDebugMode()) {
                val toast = Toast.makeText(context, "未找到msg", Toast.LENGTH_LONG)
                toast.show()
                VdsAgent.showToast(toast)
            }
            return
        }

        try {
            val liveWebSocketPresenter = getLiveWebSocketPresenter()

            if (null == liveWebSocketPresenter) {
                if (CommonExt.isDebugMode()) {
                    val toast = Toast.makeText(context, "liveWebSocketPresenter未找到", Toast.LENGTH_LONG)
                    toast.show()
                    VdsAgent.showToast(toast)
                }
                return
            }

            val liveMessage =
                LiveWebSocketMockMessage.mock(msg, liveWebSocketPresenter.getImageTemplateMap())

            if (null == liveMessage) {
                if (CommonExt.isDebugMode()) {
                    val toast = Toast.makeText(context, "liveMessage为null", Toast.LENGTH_LONG)
                    toast.show()
                    VdsAgent.showToast(toast)
                }
                return
            }

            // If the presenter has no attached handler, a new one from create is used instead.
            val liveWebSocketHandler =
                liveWebSocketPresenter.getAttachedWebSocketHandler() ?: LiveWebSocketHandler.create()

            // The method is looked up only on the direct superclass of the handler's runtime
            // class. If it is declared at any other level, NoSuchMethodException is thrown and
            // caught below.
            val receiveMessageAndNotifyRefreshUIMethod =
                liveWebSocketHandler::class.java.superclass!!.getDeclaredMethod(
                    "receiveMessageAndNotifyRefreshUI",
                    Any::class.java
                )

            receiveMessageAndNotifyRefreshUIMethod.isAccessible = true

            receiveMessageAndNotifyRefreshUIMethod.invoke(liveWebSocketHandler, liveMessage)

            // Resets the access flag after the call; this step is skipped if invoke throws.
            receiveMessageAndNotifyRefreshUIMethod.isAccessible = false

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Returns null when the foreground activity is not a LiveBaseActivity, or when the field holds
     * a value of another type. A missing field throws, and the caller's try catches it.
     */
    private fun getLiveWebSocketPresenter(): LiveWebSocketPresenter? {
        val liveBaseActivity = getActivity() as? LiveBaseActivity
        return if (null != liveBaseActivity) {
            val liveBaseActivitySuperClass = liveBaseActivity::class.java.superclass!!
            val webSocketPresenterField =
                liveBaseActivitySuperClass.getDeclaredField("mWebSocketPresenter")
            webSocketPresenterField.isAccessible = true
            val liveWebSocketPresenter = webSocketPresenterField.get(liveBaseActivity)
            liveWebSocketPresenter as? LiveWebSocketPresenter
        } else {
            null
        }
    }

    companion object {
        const val TAG = "adb"
        /**
         * The resulting action is "android.intent.action.adb", the action
         * DebugLiveWebSocketAdbBroadcastHelper registers for.
         */
        const val ADB_ACTION = "android.intent.action.$TAG"
    }
}
