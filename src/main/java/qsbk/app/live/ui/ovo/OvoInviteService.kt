/*
 * Declares an ARouter provider service that sends a one-vs-one invite from an activity.
 */
package qsbk.app.live.ui.ovo

import androidx.fragment.app.FragmentActivity

import com.alibaba.android.arouter.facade.template.IProvider

import qsbk.app.core.model.OneVsOne

interface OvoInviteService : IProvider {
    fun invite(activity: FragmentActivity, ovo: OneVsOne, from: String)
}
