/*
 * Describes a request sent to the web bridge as a model, an action, optional args and a response
 * handler. The two fixed subclasses signal page show and hide.
 */
package qsbk.app.core.web.route

/**
 * Constructor arguments are copied into mutable properties in init, so callers may change them
 * later.
 */
sealed class JSRequest(model: String, action: String, args: String? = null, resp: IWebResponse = EmptyResp()) {
    var model = ""
    var action = ""
    var args: String? = null
    var resp: IWebResponse? = null

    class JSShow : JSRequest("lifecycle", "show")

    class JSHide : JSRequest("lifecycle", "hide")

    init {
        this.model = model
        this.action = action
        this.resp = resp
        this.args = args
    }
}
