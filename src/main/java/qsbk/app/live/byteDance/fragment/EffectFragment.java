/*
 * Keeps the beauty, reshape and filter settings and pushes them to the renderer through
 * IEffectCallback. Three maps hold the state: the buttons per tab, the picked node id per tab (a
 * list position on the filter tab) and the intensities, while each ComposerNode keeps its own
 * value. A button tap or a slider move updates this state, refreshes the adapter and the slider,
 * sends only the changed part, and then sends whether any effect is on. onClose turns everything
 * off without touching the maps, and recoverState sends the whole state again from them.
 */
package qsbk.app.live.byteDance.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import qsbk.app.core.utils.MapUtils;
import qsbk.app.live.R;
import qsbk.app.live.byteDance.adapter.ButtonViewRVAdapter;
import qsbk.app.live.byteDance.base.BaseFragment;
import qsbk.app.live.byteDance.contract.FilterContract;
import qsbk.app.live.byteDance.contract.presenter.FilterPresenter;
import qsbk.app.live.byteDance.model.ButtonItem;
import qsbk.app.live.byteDance.model.ComposerNode;
import qsbk.app.live.byteDance.model.FilterItem;
import qsbk.app.live.presenter.ByteDanceRenderPresenter;

/**
 * The beauty panel: tabs for skin beauty, face reshape (argument "body") and filters, a list of
 * buttons for the settings of the open tab and one slider for the picked setting's intensity.
 * Every change goes to the IEffectCallback; the state stays here so it can be sent again.
 */
public class EffectFragment extends BaseFragment<FilterContract.Presenter> implements FilterContract.View, View.OnClickListener {

    /**
     * The tab types are 256, 512 and 768, that is (tab index + 1) << 8, which showTab relies on;
     * node ids are built by adding to them.
     */
    public static final int TYPE_BEAUTY = 0x100;
    public static final int TYPE_RESHAPE = 0x200;
    public static final int TYPE_FILTER = 0x300;

    /**
     * Every button of a tab shares one bundle node name, so composeNodes lists each at most once.
     */
    private static final String NODE_BEAUTY = "beauty_Android_live";
    private static final String NODE_RESHAPE = "reshape_live";

    public interface IEffectCallback {
        void updateComposeNodes(String[] nodes);

        void updateComposeNodeIntensity(ComposerNode node);

        void onDefaultClick();

        void onFilterSelected(File filter);

        void onFilterValueChanged(float intensity);

        void setEffectOn(boolean effectOn);
    }

    /**
     * May be null; every send below checks it first.
     */
    private IEffectCallback mCallback;
    private ByteDanceRenderPresenter.ICheckAvailableCallback mCheckAvailableCallback;

    private final Map<Integer, List<ButtonItem>> mItems = new HashMap<>();
    // type -> picked node id (the filter tab keeps the picked position)
    private final Map<Integer, Integer> mSelectMap = new HashMap<>();
    // node id -> intensity; TYPE_FILTER -> filter intensity
    private final Map<Integer, Float> mProgressMap = new HashMap<>();
    /**
     * The open tab; onItemClick and onIntensityChanged act on it.
     */
    private int mType = TYPE_BEAUTY;

    private ButtonViewRVAdapter mAdapter;
    private SeekBar mSeekBar;
    private TextView[] mTabs;

    public EffectFragment setCheckAvailableCallback(ByteDanceRenderPresenter.ICheckAvailableCallback callback) {
        mCheckAvailableCallback = callback;
        if (mAdapter != null) {
            mAdapter.setCheckAvailableCallback(callback);
        }
        return this;
    }

    public void setCallback(IEffectCallback callback) {
        mCallback = callback;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_effect, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The presenter must be set before mPresenter.getItems is read below.
        setPresenter(new FilterPresenter());
        boolean body = getArguments() != null && getArguments().getBoolean("body");

        mItems.put(TYPE_BEAUTY, buildItems(TYPE_BEAUTY, NODE_BEAUTY, new int[]{R.string.beauty_smooth, R.string.beauty_whiten, R.string.beauty_sharp},
                new String[]{"smooth", "whiten", "sharp"}, R.drawable.live_beauty_skin));
        mItems.put(TYPE_RESHAPE, buildItems(TYPE_RESHAPE, NODE_RESHAPE, new int[]{R.string.beauty_face_thin, R.string.beauty_eye_big, R.string.beauty_chin},
                new String[]{"face_thin", "eye_big", "chin"}, R.drawable.live_beauty_reshape));
        List<ButtonItem> filters = new ArrayList<>();
        List<FilterItem> filterItems = mPresenter.getItems();
        for (int i = 0; i < filterItems.size(); i++) {
            FilterItem item = filterItems.get(i);
            // Filter ids are 768 plus the list position, so the first filter's id is 768 itself.
            filters.add(new ButtonItem(item.icon, item.title, null, new ComposerNode(TYPE_FILTER + i, item.resource, null, 0)));
        }
        mItems.put(TYPE_FILTER, filters);
        // The first button of each of these two tabs starts picked (ids 257 and 513); the filter
        // tab starts with nothing picked.
        mSelectMap.put(TYPE_BEAUTY, TYPE_BEAUTY + 1);
        mSelectMap.put(TYPE_RESHAPE, TYPE_RESHAPE + 1);

        mTabs = new TextView[]{view.findViewById(R.id.tv_tab_beauty), view.findViewById(R.id.tv_tab_reshape), view.findViewById(R.id.tv_tab_filter)};
        for (TextView tab : mTabs) {
            tab.setOnClickListener(this);
        }
        // The reshape tab is shown only when the "body" argument is true.
        mTabs[1].setVisibility(body ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.tv_effect_default).setOnClickListener(this);

        RecyclerView recyclerView = view.findViewById(R.id.rv_effect);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // The adapter is handed the select and progress maps; after each change the fragment calls
        // notifyDataSetChanged.
        mAdapter = new ButtonViewRVAdapter(mItems.get(mType), this::onItemClick, mType);
        mAdapter.setSelectMap(mSelectMap);
        mAdapter.setProgressMap(mProgressMap);
        mAdapter.setCheckAvailableCallback(mCheckAvailableCallback);
        recyclerView.setAdapter(mAdapter);

        mSeekBar = view.findViewById(R.id.sb_effect);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags count, so setProgress from refreshSeekBar doesn't loop back;
                // progress 80 gives intensity 0.8.
                if (fromUser) {
                    onIntensityChanged(progress / 100f);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Runs last because it needs both the adapter and the seek bar.
        showTab(TYPE_BEAUTY);
    }

    private List<ButtonItem> buildItems(int type, String node, int[] titles, String[] keys, int icon) {
        List<ButtonItem> items = new ArrayList<>();
        for (int i = 0; i < titles.length; i++) {
            // Ids start at type + 1, e.g. 257, 258 and 259 on the beauty tab, which matches the
            // defaults set in onViewCreated; every value starts at 0.
            items.add(new ButtonItem(icon, getString(titles[i]), null, new ComposerNode(type + i + 1, node, keys[i], 0)));
        }
        return items;
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        VdsAgent.onClick(this, v);
        int id = v.getId();
        if (id == R.id.tv_tab_beauty) {
            showTab(TYPE_BEAUTY);
        } else if (id == R.id.tv_tab_reshape) {
            showTab(TYPE_RESHAPE);
        } else if (id == R.id.tv_tab_filter) {
            showTab(TYPE_FILTER);
        } else if (id == R.id.tv_effect_default) {
            reset();
        }
    }

    private void showTab(int type) {
        mType = type;
        for (int i = 0; i < mTabs.length; i++) {
            // Tab i is selected when type equals (i + 1) << 8: 256 for index 0, 512 for 1 and 768
            // for 2, so the array order must follow the type values.
            mTabs[i].setSelected(type == (i + 1) << 8);
        }
        mAdapter.setType(type);
        mAdapter.setItemList(mItems.get(type));
        refreshSeekBar();
    }

    private void onItemClick(ButtonItem item, int position) {
        if (mCallback != null) {
            // Called on every button tap, before the tab-specific handling.
            mCallback.onDefaultClick();
        }
        if (mType == TYPE_FILTER) {
            mSelectMap.put(TYPE_FILTER, position);
            String resource = item.getNode().getNode();
            if (TextUtils.isEmpty(resource)) {
                mProgressMap.remove(TYPE_FILTER);
            } else if (MapUtils.get(mProgressMap, TYPE_FILTER, 0f) <= 0) {
                mProgressMap.put(TYPE_FILTER, 0.8f);
            }
            sendFilter();
        } else {
            // Only marks the setting for the slider; its value and the node list stay as they
            // were.
            mSelectMap.put(mType, item.getNode().getId());
        }
        mAdapter.notifyDataSetChanged();
        refreshSeekBar();
        sendEffectOn();
    }

    private void onIntensityChanged(float value) {
        if (mType == TYPE_FILTER) {
            // With no filter or the original picture picked there is nothing to adjust, so the
            // move is dropped.
            if (filterResource() == null) {
                return;
            }
            mProgressMap.put(TYPE_FILTER, value);
            if (mCallback != null) {
                mCallback.onFilterValueChanged(value);
            }
        } else {
            ComposerNode node = selectedNode(mType);
            if (node == null) {
                return;
            }
            node.setValue(value);
            mProgressMap.put(node.getId(), value);
            // The node list is sent again first because a value moving to or from 0 can add or
            // drop its bundle node.
            sendComposeNodes();
            if (mCallback != null) {
                mCallback.updateComposeNodeIntensity(node);
            }
        }
        mAdapter.notifyDataSetChanged();
        sendEffectOn();
    }

    private ComposerNode selectedNode(int type) {
        Integer id = mSelectMap.get(type);
        if (id == null) {
            return null;
        }
        // Linear search by id in the tab's buttons; the result is null when nothing is picked,
        // e.g. after reset clears the map.
        for (ButtonItem item : mItems.get(type)) {
            if (item.getNode().getId() == id) {
                return item.getNode();
            }
        }
        return null;
    }

    /** The picked filter's folder, or null for none or the original picture. */
    private String filterResource() {
        Integer position = mSelectMap.get(TYPE_FILTER);
        if (position == null) {
            return null;
        }
        // On the filter tab the stored value is a list position, not a node id.
        String resource = mItems.get(TYPE_FILTER).get(position).getNode().getNode();
        return TextUtils.isEmpty(resource) ? null : resource;
    }

    private void refreshSeekBar() {
        if (mType == TYPE_FILTER) {
            mSeekBar.setEnabled(filterResource() != null);
            // Intensities run from 0 to 1 and show as 0 to 100, e.g. 0.8 becomes 80; a missing
            // entry shows 0.
            mSeekBar.setProgress(Math.round(MapUtils.get(mProgressMap, TYPE_FILTER, 0f) * 100));
        } else {
            ComposerNode node = selectedNode(mType);
            mSeekBar.setEnabled(node != null);
            // With nothing picked the bar is disabled and set to 0.
            mSeekBar.setProgress(node == null ? 0 : Math.round(node.getValue() * 100));
        }
    }

    /** The composer nodes holding a setting above zero. */
    private String[] composeNodes() {
        List<String> nodes = new ArrayList<>();
        for (int type : new int[]{TYPE_BEAUTY, TYPE_RESHAPE}) {
            for (ButtonItem item : mItems.get(type)) {
                // All buttons of a tab share one node, so the first value above zero adds it and
                // break stops duplicates; with only smoothing at 0.5 the result is just
                // beauty_Android_live.
                if (item.getNode().getValue() > 0) {
                    nodes.add(item.getNode().getNode());
                    break;
                }
            }
        }
        return nodes.toArray(new String[0]);
    }

    private void sendComposeNodes() {
        if (mCallback != null) {
            mCallback.updateComposeNodes(composeNodes());
        }
    }

    private void sendFilter() {
        if (mCallback == null) {
            return;
        }
        String resource = filterResource();
        // A null file is sent for none or the original picture; the intensity is sent only with a
        // real filter.
        mCallback.onFilterSelected(resource == null ? null : new File(resource));
        if (resource != null) {
            mCallback.onFilterValueChanged(MapUtils.get(mProgressMap, TYPE_FILTER, 0f));
        }
    }

    private boolean hasEffect() {
        return composeNodes().length > 0 || filterResource() != null;
    }

    private void sendEffectOn() {
        if (mCallback != null) {
            mCallback.setEffectOn(hasEffect());
        }
    }

    /** Back to no beauty and the original picture. */
    private void reset() {
        for (int type : new int[]{TYPE_BEAUTY, TYPE_RESHAPE}) {
            for (ButtonItem item : mItems.get(type)) {
                item.getNode().setValue(0);
            }
        }
        // Clearing the maps leaves no button picked, not even the defaults from onViewCreated, so
        // the slider stays disabled until a new tap.
        mSelectMap.clear();
        mProgressMap.clear();
        mAdapter.notifyDataSetChanged();
        refreshSeekBar();
        // With every value at 0 and no filter, this sends an empty node list, a null filter and
        // effect off.
        recoverState();
    }

    /** Sends the whole kept state again (after another panel had turned it off). */
    public void recoverState() {
        // mAdapter is set in onViewCreated together with mItems, so before that the item lists are
        // missing and nothing is sent.
        if (mCallback == null || mAdapter == null) {
            return;
        }
        sendComposeNodes();
        for (int type : new int[]{TYPE_BEAUTY, TYPE_RESHAPE}) {
            for (ButtonItem item : mItems.get(type)) {
                // Only settings above 0 get their intensity sent.
                if (item.getNode().getValue() > 0) {
                    mCallback.updateComposeNodeIntensity(item.getNode());
                }
            }
        }
        sendFilter();
        sendEffectOn();
    }

    /** Turns the effects off in the renderer while another panel works; the state is kept. */
    public void onClose() {
        if (mCallback == null) {
            return;
        }
        // Only the renderer is told; the maps and node values stay, so recoverState can restore
        // them.
        mCallback.updateComposeNodes(new String[0]);
        mCallback.onFilterSelected(null);
        mCallback.setEffectOn(false);
    }
}
