/*
 * Hosts a bottom panel that swaps between four lazily created feature fragments: beauty effects,
 * stickers, animoji and AR scan. Each one is found by its string tag and shown one at a time
 * inside the board container. Callbacks from those fragments become numbered EffectNode commands,
 * which are appended to a shared queue in the order the user acts. The saved selection paths are
 * also shared state: onFragmentWorking uses them to keep features that conflict from staying
 * active together, and the sticker path drives the sticker button and the isSticker LiveData.
 */
package qsbk.app.live.presenter;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.MutableLiveData;

import java.io.File;
import java.util.LinkedList;

import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.FileUtils;
import qsbk.app.core.utils.LogUtils;
import qsbk.app.core.utils.PreferenceUtils;
import qsbk.app.core.utils.ToastUtil;
import qsbk.app.core.utils.WindowUtils;
import qsbk.app.core.widget.dialog.SimpleDialog;
import qsbk.app.live.R;
import qsbk.app.live.byteDance.ResourceHelper;
import qsbk.app.live.byteDance.fragment.EffectFragment;
import qsbk.app.live.byteDance.fragment.StickerFragment;
import qsbk.app.live.byteDance.fragment.TabStickerFragment;
import qsbk.app.live.byteDance.model.ComposerNode;
import qsbk.app.live.ui.LivePushActivity;
import qsbk.app.live.ui.ovo.OneVsOneAnchorActivity;
import qsbk.app.ye.videotools.camera.EffectNode;

public class ByteDanceRenderPresenter extends LivePresenter {

    private static final String TAG = "ByteDanceRenderPresenter";

    /**
     * These tags are used both as fragment-manager tags in showFeature and as the keys that
     * getValueByTag maps to indices 0 to 3.
     */
    public static final String TAG_STICKER = "sticker";
    public static final String TAG_ANIMOJI = "animoji";
    public static final String TAG_ARSCAN = "arscan";
    public static final String TAG_EFFECT = "effect";

    /**
     * Created once by generateFragment and reused afterwards; onFragmentWorking compares fragments
     * against it by identity.
     */
    protected EffectFragment mEffectFragment;

    private final Object mEffectLock = new Object();


    /**
     * Each of these three is created on the first showFeature call for its tag and cached, so
     * identity checks in onFragmentWorking stay valid.
     */
    private StickerFragment mStickerFragment;
    private StickerFragment mAnimojiFragment;
    private StickerFragment mARScanFragment;

    /**
     * Both null and the empty string mean no sticker: the sticker callback writes "" on deselect,
     * onFragmentWorking writes null, and readers test with TextUtils.isEmpty.
     */
    private String mSavedStickerPath;
    /**
     * Null when nothing is selected; only the animoji callback and onFragmentWorking write these
     * two paths.
     */
    private String mSavedAnimojiPath;
    private String mSavedArscanPath;

    public interface OnCloseListener {
        void onClose();
    }

    /**
     * Volatile because it is written from the effect fragment's setEffectOn callback; it starts
     * true.
     */
    private volatile boolean mEffectOn = true;

    private Runnable mOnInitErrorCallback;

    /**
     * isSticker is updated with setValue and so must change on the main thread; isBeauty uses
     * postValue, which may be called from any thread and is delivered later on the main thread.
     */
    public MutableLiveData<Boolean> isSticker = new MutableLiveData<>();
    public MutableLiveData<Boolean> isBeauty = new MutableLiveData<>();

    public interface ICheckAvailableCallback {
        boolean checkAvailable(int type);
    }

    /**
     * Passed to the effect fragment under the "effect_type" argument; this presenter only ever
     * passes CAMERA.
     */
    public enum EffectType {
        CAMERA,
        VIDEO
    }

    /**
     * Accepts every type; it is handed to the effect, sticker and AR scan fragments, but not to
     * the animoji fragment.
     */
    private ICheckAvailableCallback mCheckAvailableCallback = new ICheckAvailableCallback() {
        @Override
        public boolean checkAvailable(int type) {
            return true;
        }
    };

    /**
     * Created on the first setEffect call; commands keep arrival order and duplicates are kept.
     */
    private LinkedList<EffectNode> mEffectNodes;

    /**
     * Looked up once here; showFeature repeats the lookup if it was not found at construction.
     */
    private FrameLayout mFeatureContainer;

    public ByteDanceRenderPresenter(FragmentActivity activity) {
        super(activity);
        mFeatureContainer = findViewById(R.id.board_container);
    }

    /**
     * Returns early when already initialised. When the license file is missing and the host is one
     * of the two anchor screens, it shows an informational dialog. The dialog text comes from the
     * "launch_beauty_tips" preference and falls back to built-in text when that preference is
     * empty.
     */
    public void init() {
        if (isInited()) {
            LogUtils.d(TAG, "init ignored when has already inited");
            return;
        }
        LogUtils.d(TAG, "init");
        FragmentActivity activity = getActivity();

        if (!FileUtils.isFileExist(ResourceHelper.getLicensePath(activity)) && (activity instanceof OneVsOneAnchorActivity || activity instanceof LivePushActivity)) {
            String tips = PreferenceUtils.instance().getString("launch_beauty_tips");
            if (TextUtils.isEmpty(tips)) tips = "请联系客服微信 example_service 进行开通";
            AppUtils.showDialogFragment(
                    activity,
                    new SimpleDialog.Builder(R.style.SimpleDialog).title("美颜高级功能暂时无法使用").message(tips).positiveAction(activity.getString(R.string.i_got_it)),
                    "byte_dance_license_invalid"
            );
        }
    }


    /**
     * Stores the single callback; a later call replaces the earlier one.
     */
    public void setOnInitErrorListener(Runnable callback) {
        mOnInitErrorCallback = callback;
    }

    /**
     * Runs the stored callback through postDelayed rather than inline, and does nothing if no
     * callback is set.
     */
    public void notifyInitError() {
        if (mOnInitErrorCallback != null) {
            postDelayed(mOnInitErrorCallback);
        }
    }

    /**
     * Mirrors mSavedStickerPath onto the sticker button's selected state and onto isSticker. It
     * does nothing when there is no parent activity or the button is absent from the layout.
     */
    private void setStickerSelected() {
        if (mParentActivity != null) {
            View mStartSticker = findViewById(R.id.ll_start_sticker);
            if (mStartSticker != null) {
                boolean selected = !TextUtils.isEmpty(mSavedStickerPath);
                mStartSticker.setSelected(selected);
                isSticker.setValue(selected);
            }
        }
    }

    /**
     * Arguments enable "body" and select the CAMERA effect type.
     */
    private EffectFragment generateEffectFragment() {
        EffectFragment fragment = new EffectFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("body", true);
        bundle.putSerializable("effect_type", EffectType.CAMERA);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * An unknown tag gives -1, so generateFragment returns null and showFeature adds nothing for
     * it.
     */
    private int getValueByTag(String tag) {
        switch (tag) {
            case TAG_EFFECT:
                return 0;
            case TAG_STICKER:
                return 1;
            case TAG_ANIMOJI:
                return 2;
            case TAG_ARSCAN:
                return 3;
            default:
                return -1;
        }
    }

    /**
     * Returns the cached fragment for the tag, or builds it, wires its callbacks into setEffect
     * and onFragmentWorking, caches it and returns it.
     */
    private Fragment generateFragment(String tag) {
        switch (getValueByTag(tag)) {
            case 0:
                if (mEffectFragment != null) return mEffectFragment;

                EffectFragment fragment = generateEffectFragment();
                fragment.setCheckAvailableCallback(mCheckAvailableCallback)
                        .setCallback(new EffectFragment.IEffectCallback() {

                            @Override
                            public void updateComposeNodes(String[] filterPaths) {
                                for (String path : filterPaths) {
                                    LogUtils.d(TAG, "generateFragment updateComposeNodes " + path);
                                }

                                // Turns relative node names into full paths by prefixing the
                                // compose directory; for example, with prefix P the names {a, b}
                                // become {Pa, Pb}.
                                String[] filterPath = new String[filterPaths.length];
                                String prefix = ResourceHelper.getComposePath();
                                LogUtils.d(TAG, "generateFragment EFFECT_SET_NODES ");
                                for (int i = 0; i < filterPaths.length; ++i) {
                                    filterPath[i] = prefix + filterPaths[i];
                                    LogUtils.d(TAG, "generateFragment EFFECT_SET_NODES path:" + filterPath[i]);
                                }

                                // 5: set composer nodes
                                setEffect(new EffectNode(5, filterPath));
                            }


                            @Override
                            public void updateComposeNodeIntensity(ComposerNode filter) {
                                LogUtils.d(TAG, "generateFragment updateComposeNodeIntensity " + filter.getNode());

                                // Gives the same prefixing for a single node, queued with its key
                                // and value as one beauty-parameter command.
                                String filterPath = ResourceHelper.getComposePath() + filter.getNode();
                                LogUtils.d(TAG, "generateFragment EFFECT_SET_BEAUTY_PARAM " + filterPath + " " + filter.getKey() + " " + filter.getValue());

                                // 3: set beauty parameter
                                setEffect(new EffectNode(3, filterPath, filter.getKey(), filter.getValue()));
                            }

                            @Override
                            public void onDefaultClick() {
                                // Picking the default entry counts as the effect panel becoming
                                // active, so the sticker, animoji and AR scan selections are
                                // cleared.
                                onFragmentWorking(fragment);
                            }

                            @Override
                            public void onFilterSelected(File filter) {
                                LogUtils.w(TAG, "generateFragment onFilterSelected path " + filter);

                                // A null filter becomes the empty path, so clearing the filter is
                                // still sent as a type 1 command.
                                String filterPath = filter != null ? filter.getAbsolutePath() : "";

                                // 1: set filter
                                setEffect(new EffectNode(1, filterPath));
                            }

                            @Override
                            public void onFilterValueChanged(float intensity) {
                                LogUtils.d(TAG, "generateFragment onFilterValueChanged EFFECT_SET_FILTER_IDENSITY " + intensity);

                                // 2: set filter intensity
                                setEffect(new EffectNode(2, intensity));
                            }

                            @Override
                            public void setEffectOn(boolean hasEffect) {
                                LogUtils.d(TAG, "generateFragment setEffectOn " + hasEffect);
                                mEffectOn = hasEffect;
                                // postValue is used here, so observers see the change
                                // asynchronously.
                                isBeauty.postValue(hasEffect);
                            }
                        });
                return mEffectFragment = fragment;
            case 1:
                if (mStickerFragment != null) return mStickerFragment;
                // The sticker panel uses the tabbed subclass with type 256.
                mStickerFragment = new TabStickerFragment().setCheckAvailableCallback(mCheckAvailableCallback).setType(256);
                mStickerFragment.setCallback(new StickerFragment.IStickerCallback() {
                    @Override
                    public void onStickerSelected(File file) {
                        // The path is saved and persisted before the PK check, so during a blocked
                        // punishment phase the selection is remembered but no command is queued
                        // and the button is not refreshed.
                        mSavedStickerPath = file == null ? "" : file.getAbsolutePath();
                        PreferenceUtils.instance().putString("live_sticker", mSavedStickerPath);
                        // This blocks sticker changes while a PK punishment is in progress and its
                        // result is false.
                        if (mActivity != null
                                && mActivity.mPkPresenter != null
                                && mActivity.mPkPresenter.pkInPunish()
                                && !mActivity.mPkPresenter.getPkPunishResult()) {
                            ToastUtil.Short(R.string.live_pk_punish_pic_disable);
                            return;
                        }
                        // Queues type 6 with the path, or "" when deselected.
                        setEffect(new EffectNode(6, mSavedStickerPath));
                        // Only an actual selection clears conflicting features; a deselect does
                        // not.
                        if (file != null) {
                            onFragmentWorking(mStickerFragment);
                        }
                        setStickerSelected();
                    }
                });
                return mStickerFragment;
            case 2:
                if (mAnimojiFragment != null) return mAnimojiFragment;
                // Animoji uses type 512 and gets no availability callback.
                mAnimojiFragment = new StickerFragment().setType(512);
                mAnimojiFragment.setCallback(new StickerFragment.IStickerCallback() {
                    @Override
                    public void onStickerSelected(File file) {
                        mSavedAnimojiPath = file == null ? null : file.getAbsolutePath();
                        if (file != null) {
                            onFragmentWorking(mAnimojiFragment);
                        }
                        // When animoji is cleared, it restores the visible selection state of the
                        // sticker, AR scan and effect panels that it had closed.
                        if (file == null) {
                            if (!TextUtils.isEmpty(mSavedStickerPath)) {
                                mStickerFragment.recoverState(mSavedStickerPath);
                            }
                            if (!TextUtils.isEmpty(mSavedArscanPath)) {
                                mARScanFragment.recoverState(mSavedArscanPath);
                            }
                            if (mEffectFragment != null) {
                                mEffectFragment.recoverState();
                            }
                        }
                    }
                });
                return mAnimojiFragment;
            case 3:
                if (mARScanFragment != null) return mARScanFragment;
                // AR scan uses type 768.
                mARScanFragment = new StickerFragment().setCheckAvailableCallback(mCheckAvailableCallback).setType(768);
                mARScanFragment.setCallback(new StickerFragment.IStickerCallback() {
                    @Override
                    public void onStickerSelected(File file) {
                        mSavedArscanPath = file == null ? null : file.getAbsolutePath();
                        if (file != null) {
                            onFragmentWorking(mARScanFragment);
                        }
                    }
                });
                return mARScanFragment;
        }
        return null;
    }

    /**
     * True only if the container exists and is visible and some feature fragment is not hidden.
     */
    public boolean isShowing() {
        return mFeatureContainer != null && mFeatureContainer.getVisibility() == View.VISIBLE && getShowingFeatureFragment() != null;
    }

    /**
     * Checks in a fixed order (effect, sticker, animoji, AR scan) and returns the first fragment
     * not hidden.
     */
    public Fragment getShowingFeatureFragment() {
        if (mEffectFragment != null && !mEffectFragment.isHidden()) {
            return mEffectFragment;
        }
        if (mStickerFragment != null && !mStickerFragment.isHidden()) {
            return mStickerFragment;
        }
        if (mAnimojiFragment != null && !mAnimojiFragment.isHidden()) {
            return mAnimojiFragment;
        }
        if (mARScanFragment != null && !mARScanFragment.isHidden()) {
            return mARScanFragment;
        }
        return null;
    }

    /**
     * Shows the container, makes the navigation bar opaque, hides the current feature and shows
     * the one for this tag. It adds the fragment first if the manager does not know it yet.
     */
    public void showFeature(String tag) {
        if (mFeatureContainer == null){
            mFeatureContainer  = findViewById(R.id.board_container);
        }

        mFeatureContainer.setVisibility(View.VISIBLE);
        WindowUtils.setNonTransparentNavigationBar(getActivity());
        FragmentManager manager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = manager.beginTransaction();
        Fragment showingFragment = getShowingFeatureFragment();
        if (showingFragment != null) {
            fragmentTransaction.hide(showingFragment);
        }

        // Looking the tag up in the manager first avoids adding a second instance when the
        // fragment is already attached.
        Fragment sticker = manager.findFragmentByTag(tag);
        if (sticker == null) {
            sticker = generateFragment(tag);
            if (sticker != null) {
                fragmentTransaction.add(R.id.board_container, sticker, tag).show(sticker);
            }
        } else {
            fragmentTransaction.show(sticker);
        }
        // Committing synchronously means getShowingFeatureFragment sees the new state as soon as
        // this returns.
        fragmentTransaction.commitNowAllowingStateLoss();

        if (TextUtils.equals(tag, TAG_STICKER)) {
            if (!TextUtils.isEmpty(mSavedStickerPath)) {
                // Re-highlights the saved sticker after 1000 ms, presumably once the list is
                // ready; the fragment is checked for null when the task runs.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mStickerFragment != null) {
                            mStickerFragment.setSelectItem(mSavedStickerPath);
                        }
                    }
                }, 1000L);
            }
        }
    }

    /**
     * Hides the visible feature with an asynchronous commit, hides the container, restores the
     * transparent navigation bar, and reports whether a feature was showing.
     */
    public boolean closeFeature() {
        Fragment fragment = getShowingFeatureFragment();
        if (fragment != null) {
            getActivity().getSupportFragmentManager().beginTransaction().hide(fragment).commitAllowingStateLoss();
        }
        mFeatureContainer.setVisibility(View.GONE);
        WindowUtils.setTransparentNavigationBar(getActivity());
        return fragment != null;
    }

    /**
     * Resolves conflicts when a fragment becomes active. Effect clears sticker, animoji and AR
     * scan. Sticker and AR scan close each other. Animoji closes the other three. Only the effect
     * branch also clears the saved paths.
     */
    private void onFragmentWorking(Fragment fragment) {
        if (fragment == mEffectFragment) {
            if (mStickerFragment != null) {
                // The sticker fragment is closed only when a path is saved, a check that treats
                // the empty string as a saved path.
                if (mSavedStickerPath != null) {
                    mStickerFragment.onClose();
                    mSavedStickerPath = null;
                    setStickerSelected();
                }
            } else {
                // Even without a sticker fragment, a stale saved path is cleared and the button is
                // refreshed.
                if (mSavedStickerPath != null) {
                    mSavedStickerPath = null;
                    setStickerSelected();
                }
            }

            if (mAnimojiFragment != null && mSavedAnimojiPath != null) {
                mAnimojiFragment.onClose();
                mSavedAnimojiPath = null;
            }
            if (mARScanFragment != null && mSavedArscanPath != null) {
                mARScanFragment.onClose();
                mSavedArscanPath = null;
            }
        } else if (fragment == mStickerFragment) {
            if (mARScanFragment != null) {
                mARScanFragment.onClose();
            }
        } else if (fragment == mAnimojiFragment) {
            if (mEffectFragment != null) {
                mEffectFragment.onClose();
            }
            if (mStickerFragment != null) {
                mStickerFragment.onClose();
            }
            if (mARScanFragment != null) {
                mARScanFragment.onClose();
            }
        } else if (fragment == mARScanFragment) {
            if (mStickerFragment != null) {
                mStickerFragment.onClose();
            }
        }
    }

    // 6: set sticker
    public void resetSticker() {
        // Queues an empty sticker path but leaves mSavedStickerPath untouched, so recoverSticker
        // can queue it again later.
        setEffect(new EffectNode(6, ""));
    }


    public void recoverSticker(){
        // mSavedStickerPath may be null or empty here, and it is queued as is.
        setEffect(new EffectNode(6, mSavedStickerPath));
    }

    /**
     * Appends to the command queue without merging repeated commands.
     */
    public void setEffect(EffectNode effectNode) {
        if (mEffectNodes == null) {
            mEffectNodes = new LinkedList<>();
        }
        mEffectNodes.add(effectNode);
    }

    public void fireEffects() {
    }

    @Override
    public void detachActivity() {
        // Releases through deInit after the base class has detached.
        super.detachActivity();
        deInit();
    }

    public boolean isInited(){
        return false;
    }

    public void deInit() {
        LogUtils.d(TAG, "deInit");
    }

    public void onNavigationBarStatusChanged(int bottomMargin) {
        // Writes the margin into the container's existing layout params; the cast requires the
        // parent to supply margin-capable params.
        if (mFeatureContainer != null) {
            ((ViewGroup.MarginLayoutParams) mFeatureContainer.getLayoutParams()).bottomMargin = bottomMargin;
        }
    }

    public boolean processTexture(int texId, int format, int width, int height, int rotation, long pts) {
        return false;
    }
}
