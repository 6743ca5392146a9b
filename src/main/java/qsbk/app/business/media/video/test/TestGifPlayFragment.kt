/*
 * Shows one looping GIF clip in a GifVideoPlayerView2. newInstance stores an Article in the
 * arguments under "param1", and onCreate reads it back into article. onCreateView builds the
 * player in code rather than inflating a layout: a fixed ImageInfo URL, a black background and a
 * window-location provider, and playback starts before the view is returned.
 */
package qsbk.app.business.media.video.test

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import qsbk.app.common.widget.GifVideoPlayerView2
import qsbk.app.model.common.ImageInfo
import qsbk.app.model.common.MediaFormat
import qsbk.app.model.qarticle.Article

/**
 * 动图播放方式2
 */
class TestGifPlayFragment : Fragment() {
    private var article: Article? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // The nullable cast lets a bundle without "param1" leave article null instead of
            // throwing.
            article = it.getSerializable("param1") as Article?
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val view = GifVideoPlayerView2(activity)
        view.setData("", 0, listOf(ImageInfo("https://qiubai-video.qiushibaike.com/article/gif/BDPCP6BHC7OBYY9T.mp4", MediaFormat.IMAGE_GIF_VIDEO)))
        view.setBackgroundColor(Color.BLACK)
        // Reports the view's bounds in window coordinates. For example, a 1080x600 view at window
        // position (0,200) gives rect (0,200,1080,800).
        view.setViewLocationProvider { view, rect ->
            with(IntArray(2)) {
                view.getLocationInWindow(this)
                rect.set(get(0), get(1), get(0) + view.width, get(1) + view.height)
            }
        }
        view.play()
        return view
    }

    companion object {
        @JvmStatic
        fun newInstance(p: Article): TestGifPlayFragment {
            val fragment = TestGifPlayFragment()
            val args = Bundle()
            // This key must match the one onCreate reads.
            args.putSerializable("param1", p)
            fragment.arguments = args
            return fragment
        }
    }
}
