/*
 * Lets the user pick a scene, quality, resolution, bitrate and minimum bitrate from five spinners
 * and store them as encoder overrides through VideoEncoderParamConfig. initData fills each spinner
 * and attaches a listener that records the chosen position. Changing the scene or quality clears
 * the other three positions through reset, and onChanged then reloads them from the stored or
 * default parameters for the new pair. Selections are kept as list indices in the m-prefixed
 * fields, and onSave turns them back into spinner text and then into numbers for saving.
 */
package qsbk.app.live.ui.config

import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.AdapterView.OnItemSelectedListener
import android.widget.ArrayAdapter
import android.widget.Spinner

import com.alibaba.android.arouter.facade.annotation.Route

import qsbk.app.core.arouter.ARouterConstants
import qsbk.app.core.ui.base.BaseActivity
import qsbk.app.core.utils.PreferenceUtils
import qsbk.app.core.utils.ToastUtil
import qsbk.app.live.R
import qsbk.app.live.presenter.stream.trtc.TRTCCloudConstants.VideoEncMode

@Route(path = ARouterConstants.Path.Live.VIDEO_ENCODER_PARAM_CONFIG)
class VideoEncoderParamConfigActivity : BaseActivity() {

    private var mScene = 0
    /**
     * These are positions in the matching item lists, where -1 means none chosen yet, which
     * onChanged treats as a request to reload; mScene starts at 0, the first scene entry.
     */
    private var mQuality = -1
    private var mResolution = -1
    private var mBitrate = -1
    private var mMinBitrate = -1

    private val mQualityItems = mutableListOf<String>()
    private val mSceneItems = mutableListOf<String>()
    private val mResolutionItems = mutableListOf<String>()
    private val mBitrateItems = mutableListOf<String>()

    private var mSpinnerScene: Spinner? = null
    private var mSpinnerQuality: Spinner? = null
    private var mSpinnerResolution: Spinner? = null
    private var mSpinnerBitrate: Spinner? = null
    private var mSpinnerMinBitrate: Spinner? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setBackgroundDrawableResource(R.color.transparent)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_video_encoder_param_config
    }

    override fun initView() {
        setUp()
        setTitle(getString(R.string.network_config_modify_video_encoder_param))
        findViewById<View>(R.id.tv_submit).setOnClickListener { onSave() }
    }

    override fun initData() {
        mSceneItems.add("直播")
        mSceneItems.add("直播连麦")
        mSceneItems.add("直播PK")
        mSceneItems.add("视频聊天")
        mSpinnerScene = findViewById(R.id.spinner_scene)
        setSpinnerData(mSpinnerScene, mSceneItems, object : OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // A new scene clears resolution and both bitrates, so onChanged reloads the values
                // saved or defaulted for that scene.
                if (mScene != position) {
                    mScene = position
                    reset()
                    onChanged()
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        })

        mQualityItems.add("高清")
        mQualityItems.add("标清")
        mSpinnerQuality = findViewById(R.id.spinner_quality)
        setSpinnerData(mSpinnerQuality, mQualityItems, object : OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // The setSelection call in onChanged comes back through this listener, and because
                // mQuality already holds that position, the check keeps it from triggering a
                // second reset.
                if (mQuality != position) {
                    mQuality = position
                    reset()
                    onChanged()
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        })

        mResolutionItems.add("270P")
        mResolutionItems.add("360P")
        mResolutionItems.add("540P")
        mResolutionItems.add("720P")
        mResolutionItems.add("1080P")
        mSpinnerResolution = findViewById(R.id.spinner_resolution)
        setSpinnerData(mSpinnerResolution, mResolutionItems, object : OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // Resolution and bitrate changes only record the position; since they are no
                // longer -1, onChanged leaves them as chosen.
                if (mResolution != position) {
                    mResolution = position
                    onChanged()
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        })

        // Builds "100" to "3000" in steps of 100, which is 30 entries, so a listed bitrate b sits
        // at index b / 100 - 1; for example, 1300 is at index 12.
        val step = 100
        val maxBirate = 3000
        var bitrate = step
        while (bitrate <= maxBirate) {
            mBitrateItems.add(bitrate.toString())
            bitrate += step
        }

        mSpinnerBitrate = findViewById(R.id.spinner_bitrate)
        setSpinnerData(mSpinnerBitrate, mBitrateItems, object : OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                if (mBitrate != position) {
                    mBitrate = position
                    onChanged()
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        })

        mSpinnerMinBitrate = findViewById(R.id.spinner_min_bitrate)
        // The minimum bitrate spinner reuses the same list, so its indices follow the same rule.
        setSpinnerData(mSpinnerMinBitrate, mBitrateItems, object : OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                if (mMinBitrate != position) {
                    mMinBitrate = position
                    onChanged()
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        })
    }

    /**
     * Marks the three dependent positions as unchosen so the next onChanged refills them together.
     */
    private fun reset() {
        mResolution = -1
        mBitrate = -1
        mMinBitrate = -1
    }

    private fun onChanged() {
        // With no quality yet, it comes from the "live_push_hq" preference, which defaults to true
        // and gives index 0, the first quality entry; otherwise it gives index 1.
        if (mQuality < 0) {
            val liveHq = PreferenceUtils.instance().getBoolean("live_push_hq", true)
            mQuality = if (liveHq) 0 else 1
            mSpinnerQuality?.setSelection(mQuality)
        }
        // Reloads when resolution or bitrate is unset, and the minimum bitrate is refilled
        // alongside them without its own check. VideoEncMode.values()[mScene] relies on the scene
        // list order matching the enum's declaration order.
        if (mResolution < 0 || mBitrate < 0) {
            val videoEncoderParam = VideoEncoderParamConfig.getVideoEncoderParam(
                mQuality == 0,
                VideoEncMode.values()[mScene]
            )
            val videoResolution = VideoEncoderParamConfig.getVideoResolution(videoEncoderParam[0])
            // getVideoResolution only returns labels that appear in mResolutionItems, so indexOf
            // finds a real position here.
            mResolution = mResolutionItems.indexOf(videoResolution)
            mSpinnerResolution?.setSelection(mResolution)
            // A value not on the list, such as the 550 default, selects the closest listed entry.
            mBitrate = indexOfBitrate(videoEncoderParam[1].toString())
            mSpinnerBitrate?.setSelection(mBitrate)
            mMinBitrate = indexOfBitrate(videoEncoderParam[2].toString())
            mSpinnerMinBitrate?.setSelection(mMinBitrate)
        }
    }

    private fun indexOfBitrate(value: String): Int {
        val exact = mBitrateItems.indexOf(value)
        if (exact >= 0) return exact
        // A value that does not parse as a number falls back to the first entry, 100.
        val target = value.toIntOrNull() ?: return 0
        // Picks the entry with the smallest distance, and minByOrNull keeps the first one on a
        // tie, so 550 maps to 500 at index 4 rather than 600.
        return mBitrateItems.indices.minByOrNull { kotlin.math.abs(mBitrateItems[it].toInt() - target) } ?: 0
    }

    private fun setSpinnerData(
        spinner: Spinner?,
        list: List<String>,
        listener: OnItemSelectedListener
    ) {
        val adapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, list)
        adapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice)
        // The spinner is asserted non-null, so each findViewById above must find its view before
        // this runs.
        spinner!!.adapter = adapter
        spinner.onItemSelectedListener = listener
    }

    private fun getSpinnerText(spinner: Spinner?, position: Int): String {
        val spinnerAdapter = spinner!!.adapter
        // The position must be a valid index into the adapter, so onSave needs all five positions
        // to be set.
        return spinnerAdapter.getItem(position) as String
    }

    private fun onSave() {
        val scene = getSpinnerText(mSpinnerScene, mScene)
        val quality = getSpinnerText(mSpinnerQuality, mQuality)
        val resolution = getSpinnerText(mSpinnerResolution, mResolution)
        val bitrate = getSpinnerText(mSpinnerBitrate, mBitrate)
        val minBitrate = getSpinnerText(mSpinnerMinBitrate, mMinBitrate)
        // The toast shows the labels, and the save below converts the resolution label back to its
        // code with getResolution and parses both bitrate strings to Int.
        ToastUtil.Long("已保存「$scene-$quality-$resolution-$bitrate-$minBitrate」")
        VideoEncoderParamConfig.saveVideoEncoderParam(
            mQuality == 0,
            VideoEncMode.values()[mScene],
            VideoEncoderParamConfig.getResolution(resolution),
            bitrate.toInt(),
            minBitrate.toInt()
        )
    }
}
