/*
 * Settings panel with a single switch whose on/off state is sent to a server endpoint from the
 * hosting activity's lifecycle scope. The triggler field holds the last state the server accepted,
 * and on() and off() only send a request when the switch differs from that state. A failed
 * response or an exception with a message rolls back both the field and the switch through
 * setRelationSwitch and shows a toast.
 */
package qsbk.app.live.widget.pk

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope

import kotlinx.coroutines.launch

import qsbk.app.core.ext.extGetActivity
import qsbk.app.core.net.CommonResult
import qsbk.app.core.net.NetworkRequestBuilder
import qsbk.app.core.net.requestCoroutine
import qsbk.app.core.utils.ToastUtils
import qsbk.app.core.widget.SwitchButton
import qsbk.app.live.R

class PkDialogSettingsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) :
    ConstraintLayout(context, attrs), SwitchButton.OnTriggerListener {
    init {
        LayoutInflater.from(context).inflate(R.layout.view_pk_dialog_settings, this, true)
    }

    var switchButton: SwitchButton? = null
    /**
     * Changes only after a successful request or through setRelationSwitch.
     */
    var triggler = false

    init {
        switchButton = findViewById(R.id.sb_pk_only_followers)
        switchButton?.setTriggerListener(this)
    }

    override fun on() {
        if (triggler) return
        requestTrigger(true)
    }

    override fun off() {
        if (triggler) {
            requestTrigger(false)
        }
    }

    fun requestTrigger(switch: Boolean) {
        // With no hosting activity no request is sent and triggler is unchanged, even though the
        // switch was toggled.
        val activity = extGetActivity() ?: return
        activity.lifecycleScope?.launch {
            try {
                val url = "https://live.example/pk/trigger/op"
                val r = NetworkRequestBuilder.url(url).method(1)
                    .param("type", "2").param("val", if (switch) "1" else "0")
                val result = r.requestCoroutine(CommonResult::class.java)
                if (result.isSuccess) {
                    // Only a success response stores the requested state.
                    triggler = switch
                } else {
                    // Restores the state opposite to the one requested, so a failed turn-on leaves
                    // both field and switch off.
                    setRelationSwitch(!switch)
                    result.err_msg?.let { ToastUtils.showShort(it) }
                }
            } catch (e: Exception) {
                // An exception with a null message shows no toast and leaves the switch in its
                // toggled position.
                e.message?.let {
                    ToastUtils.showShort(it)
                    setRelationSwitch(!switch)
                }
            }
        }
    }

    /**
     * The parameter shadows the field, so this. is needed to assign the property.
     */
    fun setRelationSwitch(triggler: Boolean) {
        this.triggler = triggler
        this.switchButton?.trigger(triggler)
    }

}
