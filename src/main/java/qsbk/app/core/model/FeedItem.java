/*
 * Serializable model of one feed post with its author, topic, text, pictures, video, counters and
 * place. Getters turn raw fields into display-ready values: counts become strings, flags become
 * booleans and the location joins city and district. Video getters prefer the first entry of
 * video_urls and otherwise use the flat thumbnail and video fields. Identity rests only on id,
 * which both equals and hashCode use. Whether a topic is shown also depends on the shared static
 * ReviewUtils.isInReview flag.
 */
package qsbk.app.core.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

import qsbk.app.core.utils.ReviewUtils;

public class FeedItem implements Serializable{

    public static final String TYPE_REMIX = "remix";
    public static final String TYPE_COMM = "comm";

    public long id;

    public int article_source;
    public User author;
    public Topic topic;
    public String content;

    public ArrayList<String> pic_urls;
    public int width;
    public int height;

    public ArrayList<FeedItemVideo> video_urls;
    public String thumbnail_url;
    public String video_url;

    public int voted;
    public int like_count;
    public int comment_count;
    public int views_count;
    public int choiceness;
    public String community_type;
    public String created_at;

    public String city;
    public String district;

    public long position;

    /**
     * Sets only the id, and since equals compares ids alone, the result equals any full item with
     * that id.
     */
    public static FeedItem newInstance(long id) {
        FeedItem fi =  new FeedItem();
        fi.id = id;

        return fi;
    }

    public long getId() {
        return id;
    }

    public String getIdStr() {
        return String.valueOf(getId());
    }

    public String getContent() {
        return content;
    }

    /**
     * When city is empty but district is set, the result keeps a leading space, so district "X"
     * gives " X". When both are empty it gives "".
     */
    public String getLocation() {
        String data = TextUtils.isEmpty(city) ? "" : city;
        if (!TextUtils.isEmpty(district)) {
            data += " " + district;
        }
        return data;
    }

    /**
     * Uses the first video_urls entry whenever that list is non-empty, and falls back to
     * thumbnail_url otherwise.
     */
    public String getVideoThumbnail() {
        if (isVideo()) {
            return video_urls.get(0).thumbnail;
        } else {
            return thumbnail_url;
        }
    }

    /**
     * Reads source from the same first entry as the thumbnail, and falls back to video_url.
     */
    public String getVideoUrl() {
        if (isVideo()) {
            return video_urls.get(0).source;
        } else {
            return video_url;
        }
    }

    public ArrayList<String> getPicUrls() {
        return pic_urls;
    }

    public boolean isVoted() {
        return voted == 1;
    }

    public void reverseVote() {
        // XOR with 1 flips 0 and 1 but also turns 2 into 3, so isVoted stays correct only while
        // voted holds 0 or 1.
        voted = voted ^ 1;
    }

    public String getLikeCount() {
        return Integer.toString(like_count);
    }

    public void addLikeCount(int value) {
        like_count += value;
    }

    public String getCommentCount() {
        return Integer.toString(comment_count);
    }

    public String getViewsCount() {
    	// Counts above 99 show as "99+", so 100 gives "99+" and 99 gives "99".
    	return views_count > 99 ? "99+" : Integer.toString(views_count);
	}

    /**
     * Author getters return 0, null or "" when author is absent.
     */
    public long getAuthorOrigin() {
        return author != null ? author.getOrigin() : 0;
    }

    public String getAuthorOriginStr() {
        return String.valueOf(getAuthorOrigin());
    }

    public long getAuthorId() {
        return author != null ? author.getOriginId() : 0;
    }

    public String getAuthorIdStr() {
        return String.valueOf(getAuthorId());
    }

    public String getAuthorAvatar() {
        return author != null ? author.headUrl : null;
    }

    public String getAuthorName() {
        return author != null ? author.name : "";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FeedItem feedItem = (FeedItem) o;

        return id == feedItem.id;

    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits by XOR of its high and low halves, which matches equals
        // since both use only id.
        return (int) (id ^ (id >>> 32));
    }

    public boolean isVideo() {
        return video_urls != null && !video_urls.isEmpty();
    }

    public boolean hasTopic() {
        // Returns false for every item while the global review flag is set, and also when the
        // topic is missing or its id is not positive.
        return !ReviewUtils.isInReview && topic != null && topic.id > 0;
    }

    public boolean isChoice() {
        return choiceness == 1;
    }

    /**
     * created_at is a numeric string, and a null or unparsable value yields 0.
     */
    public long getCreateAt() {
        if (created_at == null) {
            return 0;
        } else {
            try {
                return Long.parseLong(created_at);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 0;
        }
    }
}
