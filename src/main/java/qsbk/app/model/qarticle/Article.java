package qsbk.app.model.qarticle;

import java.io.Serializable;

/**
 * A post of the content feed, handed to pages in their arguments.
 */
public class Article implements Serializable {
    private static final long serialVersionUID = 1L;
}
