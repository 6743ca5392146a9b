package qsbk.app.core.net;

/**
 * A backend answer that carries only its outcome: err 0 is success, otherwise err_msg says why.
 */
public class CommonResult {
    public int err;
    public String err_msg;

    public boolean isSuccess() {
        return err == 0;
    }
}
