package qsbk.app.core.net;

/**
 * A {@link Callback} that can be used as it is (for requests whose answer is not needed) or with
 * only the JSON form of onSuccess overridden.
 */
public class NetworkCallback extends Callback {
}
