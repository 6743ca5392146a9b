/*
 * Supplies video encoder settings for each quality and encoding mode from a built-in default
 * table, where any entry can be overridden by a value stored in preferences. It also maps
 * resolution codes to labels such as "720P" and back. getVideoEncoderParam and
 * saveVideoEncoderParam both build their keys through getCachedKey, so a saved triple is what
 * later reads return for that same quality and mode.
 */
package qsbk.app.live.ui.config

import qsbk.app.core.utils.PreferenceUtils
import qsbk.app.live.presenter.stream.trtc.TRTCCloudConstants.VideoEncMode

object VideoEncoderParamConfig {
    /**
     * @param highQuality 是否高清
     * @param encoderMode 编码模式
     * @return [分辨率, 码率, 最小码率]
     */
    @JvmStatic
    fun getVideoEncoderParam(
        highQuality: Boolean,
        encoderMode: VideoEncMode
    ): IntArray {
        var resolution: Int
        var bitrate: Int
        // The minimum bitrate default is 200 for every mode and quality.
        val minBitrate = 200
        // The when only fills defaults, and modes other than LIVE, PK and MIC get 110 and 1000;
        // for example, high quality on LIVE with nothing saved returns [112, 1300, 200].
        when (encoderMode) {
            VideoEncMode.LIVE -> {
                resolution = if (highQuality) 112 else 110
                bitrate = if (highQuality) 1300 else 1000
            }
            VideoEncMode.PK -> {
                resolution = if (highQuality) 112 else 110
                bitrate = if (highQuality) 1000 else 900
            }
            VideoEncMode.MIC -> {
                resolution = 106
                bitrate = 550
            }
            else -> {
                resolution = 110
                bitrate = 1000
            }
        }
        // Each slot holds the stored override if one exists and otherwise the default, in the
        // order resolution, bitrate, minimum bitrate, which callers read as indices 0, 1 and 2.
        return intArrayOf(
            PreferenceUtils.instance().getInt(
                "video_resolution_" + getCachedKey(
                    highQuality,
                    encoderMode
                ), resolution
            ),
            PreferenceUtils.instance().getInt(
                "video_bitrate_" + getCachedKey(
                    highQuality,
                    encoderMode
                ), bitrate
            ),
            PreferenceUtils.instance().getInt(
                "video_min_bitrate_" + getCachedKey(
                    highQuality,
                    encoderMode
                ), minBitrate
            )
        )
    }

    private fun getCachedKey(highQuality: Boolean, encoderMode: VideoEncMode): String {
        // Gives suffixes such as "hq_LIVE" or "sq_PK", so each quality and mode pair has its own
        // three keys.
        return (if (highQuality) "hq" else "sq") + "_" + encoderMode.name
    }

    @JvmStatic
    fun getVideoResolution(resolution: Int): String {
        when (resolution) {
            106 -> return "270P"
            108 -> return "360P"
            110 -> return "540P"
            112 -> return "720P"
            114 -> return "1080P"
        }
        // Any code outside the five listed falls back to "540P", the same label as 110.
        return "540P"
    }

    @JvmStatic
    fun getResolution(videoResolution: String): Int {
        when (videoResolution) {
            "270P" -> return 106
            "360P" -> return 108
            "540P" -> return 110
            "720P" -> return 112
            "1080P" -> return 114
        }
        // Unknown labels give 110, so a label round-trips through getResolution and
        // getVideoResolution only if it is one of the five listed.
        return 110
    }

    @JvmStatic
    fun saveVideoEncoderParam(
        highQuality: Boolean,
        encoderMode: VideoEncMode,
        videoResolution: Int,
        videoBitrate: Int,
        minVideoBitrate: Int
    ) {
        // Writes under the same keys getVideoEncoderParam reads, so these values replace the
        // defaults on the next read for this quality and mode.
        PreferenceUtils.instance().putInt(
            "video_resolution_" + getCachedKey(
                highQuality,
                encoderMode
            ),
            videoResolution
        )
        PreferenceUtils.instance().putInt(
            "video_bitrate_" + getCachedKey(
                highQuality,
                encoderMode
            ), videoBitrate
        )
        PreferenceUtils.instance().putInt(
            "video_min_bitrate_" + getCachedKey(
                highQuality,
                encoderMode
            ), minVideoBitrate
        )
    }
}
