package qsbk.app.core.net.convert;

/**
 * Turns an answer's body into the item a list shows.
 */
public interface Convert<T> {

    /** The item read from the body, or null when the body holds none. */
    T convert(String body);
}
