package qsbk.app.core.net.convert;

import com.google.gson.stream.JsonReader;

import java.io.StringReader;

/**
 * A {@link Convert} that reads the body as a JSON stream; subclasses pull their fields from it.
 */
public abstract class QSGsonConvert<T> implements Convert<T> {

    @Override
    public T convert(String body) {
        return fromJson(new JsonReader(new StringReader(body)));
    }

    protected abstract T fromJson(JsonReader reader);
}
