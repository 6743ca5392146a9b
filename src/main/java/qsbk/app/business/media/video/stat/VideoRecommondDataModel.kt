/*
 * Holds one video-watch record (video id, watched time, total length, end position, autoplay flag,
 * scene and source code) and turns it into report strings. The companion build overloads and the
 * secondary constructor fill in defaults, so autoPlay ends up 0 or 1 and scene falls back to
 * "list". e1 gives a comma-separated line with the user id, the video id and three times in
 * seconds. e2 gives the scene, and toString gives a labelled summary. Both e1 and toString read
 * the logged-in user at the moment they are called.
 */
package qsbk.app.business.media.video.stat

import java.io.Serializable
import java.util.Locale

import kotlin.jvm.JvmStatic

import qsbk.app.QsbkApp

/**
 * 视频推荐数据模型类：封装观看视频数据
 */
data class VideoRecommondDataModel @JvmOverloads constructor(
    var id: String,

    var videoTotalWatchMillis: Long,

    var videoTotalDurationMillis: Long,

    var videoCurDurationMillis: Long,

    var autoPlay: Int = 0,

    @SCENE
    var scene: String = SCENE_LIST,

    var src: Int,

    ) : Serializable {

    /**
     * Declared in the class body, so it is left out of the generated equals, hashCode, copy and
     * componentN functions, and it stays null unless set after construction.
     */
    var content: String? = null

    /**
     * Delegates with autoPlay 0 and scene "list", then overwrites autoPlay from the flag, so true
     * gives 1.
     */
    constructor(
        id: String,
        videoTotalWatchMillis: Long,
        videoTotalDurationMillis: Long,
        videoCurDurationMillis: Long,
        isAutoPlay: Boolean,
        src: Int
    ) : this(id, videoTotalWatchMillis, videoTotalDurationMillis, videoCurDurationMillis, src = src) {
        autoPlay = if (isAutoPlay) 1 else 0
    }

    /**
     * With user "0", id "a1" and lengths of 90500, 30000 and 30000 ms, the result is "0,a1,
     * 90.5,30.0,30.0", including the space after the id.
     */
    fun e1(): String {
        val userid = userid()
        // String.format here uses Locale.US, so the decimal separator is always a dot whatever the
        // device setting. For example, 90500 ms gives "90.5".
        val totalSeconds = java.lang.String.format(Locale.US, "%.1f", videoTotalDurationMillis / 1000f)
        val watchedSeconds = java.lang.String.format(Locale.US, "%.1f", videoTotalWatchMillis / 1000f)
        val endSeconds = java.lang.String.format(Locale.US, "%.1f", videoCurDurationMillis / 1000f)
        return "$userid,$id, $totalSeconds,$watchedSeconds,$endSeconds"
    }

    companion object {

        const val SCENE_LIST: String = "list"
        const val SCENE_DETAIL: String = "detail"
        const val SCENE_DAY: String = "day"
        const val SCENE_IMAGE_SHOT: String = "imageshot"
        const val SCENE_SEARCH_RESULT: String = "search_result"
        const val SCENE_VIDEO: String = "video"
        const val SCENE_IMMERSION: String = "immersive" // 沉浸式
        const val SCENE_FULL_TEXT: String = "fulltext"
        const val SCENE_QIUSHI_TOPIC: String = "qiushi_topic"
        const val SCENE_FOLLOW = "follow"
        const val SCENE_SUGGEST = "suggest"

        const val VIDEO_EVENT_KEY = "watch_video"

        const val VIDEO_EVENT_BEHAVIOR = "qiushi"

        @JvmStatic
        fun build(
            id: String,
            videoTotalWatchMillis: Long,
            videoTotalDurationMillis: Long,
            videoCurDurationMillis: Long,
            isAutoPlay: Boolean,
            scene: String,
            src: Int
        ): VideoRecommondDataModel {
            return VideoRecommondDataModel(
                id,
                videoTotalWatchMillis,
                videoTotalDurationMillis,
                videoCurDurationMillis,
                autoPlay = if (isAutoPlay) 1 else 0,
                scene = scene,
                src = src
            )
        }

        /**
         * Goes through the Boolean constructor, so scene is "list".
         */
        @JvmStatic
        fun build(
            id: String,
            videoTotalWatchMillis: Long,
            videoTotalDurationMillis: Long,
            videoCurDurationMillis: Long,
            isAutoPlay: Boolean,
            src: Int
        ): VideoRecommondDataModel {
            return VideoRecommondDataModel(
                id,
                videoTotalWatchMillis,
                videoTotalDurationMillis,
                videoCurDurationMillis,
                isAutoPlay,
                src
            )
        }

        /**
         * Leaves both defaults in place, giving autoPlay 0 and scene "list".
         */
        @JvmStatic
        fun build(
            id: String,
            videoTotalWatchMillis: Long,
            videoTotalDurationMillis: Long,
            videoCurDurationMillis: Long,
            src: Int
        ): VideoRecommondDataModel {
            return VideoRecommondDataModel(
                id,
                videoTotalWatchMillis,
                videoTotalDurationMillis,
                videoCurDurationMillis,
                src = src
            )
        }
    }

    /**
     * Kept at runtime so it can be found through reflection; on its own it does not limit scene to
     * the SCENE_ constants.
     */
    @Retention(AnnotationRetention.RUNTIME)
    annotation class SCENE

    fun e2(): String {
        return scene
    }

    @Deprecated(
        message = """v11.4.0，先不加，确认后再加入""",
        replaceWith = ReplaceWith("暂时不加，默认为空")
    )
    /**
     * Always returns an empty string.
     */
    fun e3(): String {
        return ""
    }

    /**
     * Returns the labelled summary from toString, not the content property.
     */
    fun content(): String {
        return this.toString()
    }

    /**
     * Looked up on each call, so it reflects whoever is logged in at that moment; it gives "0"
     * when getLoginUserInfo returns null or its userId is null.
     */
    fun userid(): String {
        return QsbkApp.getLoginUserInfo()?.userId ?: "0"
    }

    /**
     * Replaces the generated data class summary; src is not printed, and content shows as "null"
     * until it is set.
     */
    override fun toString(): String {
        return StringBuilder()
            .append("用户ID(").append(userid()).append("),")
            .append("糗事ID(").append(id).append("),")
            .append("Content(").append(content).append("),")
            .append("视频总时长(").append(videoTotalDurationMillis).append("ms),")
            .append("视频观看总时长(").append(videoTotalWatchMillis).append("ms),")
            .append("视频观看结束位置(").append(videoCurDurationMillis).append("ms),")
            .append("是否自动播放(").append(autoPlay).append("),")
            .append("播放场景(").append(scene).append(")")
            .toString()
    }
}
