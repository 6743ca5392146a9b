package qsbk.app.live.widget.vap

import qsbk.app.core.model.User
import qsbk.app.live.model.LiveMessage

/**
 * Where a VAP animation's mixed resources (the sender's and the anchor's avatar and name) come from.
 */
abstract class VapFetchResource {

    abstract fun getLiveMessage(): LiveMessage

    abstract fun getAnchor(): User
}
