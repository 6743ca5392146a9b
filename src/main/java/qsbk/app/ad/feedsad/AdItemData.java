package qsbk.app.ad.feedsad;

/**
 * An ad as an item of a feed list.
 */
public interface AdItemData {
}
