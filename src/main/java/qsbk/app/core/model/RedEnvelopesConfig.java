package qsbk.app.core.model;

import java.io.Serializable;

/**
 * Whether anchors may hand out red envelopes in their rooms.
 */
public class RedEnvelopesConfig implements Serializable {
    public boolean enable;
}
