/*
 * Shows a full-screen, vertically paged feed of one-on-one entries that each carry a show video,
 * playing the snapped page automatically. A caller must call cacheOvoList before opening the
 * screen: onPreInitView moves that static list into mOvoListOfPre, initAdapter seeds the adapter
 * with it, and initData scrolls to the handed-over index. Further pages come from the list
 * endpoint through the refresh view, and onRequestSuccess filters and de-duplicates them. A scroll
 * listener tracks the page on screen, records a visit stat and refreshes that anchor's status.
 * Child clicks in each page lead to follow, profile, chat, call or say-hi actions.
 */
package qsbk.app.live.ui.ovo;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.reflect.TypeToken;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import qsbk.app.core.adapter.base.BaseQuickAdapter;
import qsbk.app.core.adapter.base.BaseViewHolder;
import qsbk.app.core.arouter.ARouterConstants;
import qsbk.app.core.arouter.UserFollowService;
import qsbk.app.core.ext.CommonExt;
import qsbk.app.core.map.Location;
import qsbk.app.core.map.NearbyEngine;
import qsbk.app.core.model.OneVsOne;
import qsbk.app.core.model.User;
import qsbk.app.core.model.UserExtra;
import qsbk.app.core.model.UserExtraItem;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.net.response.BaseResponseExKt;
import qsbk.app.core.provider.UserInfoProviderHelper;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.CollectionHelper;
import qsbk.app.core.utils.FormatHelper;
import qsbk.app.core.utils.LogUtils;
import qsbk.app.core.utils.PermissionUtils;
import qsbk.app.core.utils.ToastUtil;
import qsbk.app.core.widget.PageRefreshRecyclerView;
import qsbk.app.core.widget.RefreshLogicBuilder;
import qsbk.app.live.R;
import qsbk.app.live.adapter.OvoAdapter;
import qsbk.app.live.stat.LiveStat;
import qsbk.app.live.stat.OvoStat;
import qsbk.app.live.utils.AbTestConfig;
import qsbk.app.live.widget.live.LivePermissionDialog;
import qsbk.app.live.widget.player.FeedAutoPlayVideoHelper;
import qsbk.app.live.widget.player.FeedAutoPlayVideoView;

@Route(path = ARouterConstants.Path.OneVsOne.SHOW_VIDEO_LIST)
public class OvoShowVideoListActivity extends BaseActivity {
	private static final String TAG = "OvoShowVideoListActivity";

	/**
	 * Request code for the permission dialog; onActivityResult retries startOvo when this code
	 * returns RESULT_OK.
	 */
	private static final int REQ_CODE_PERMISSION = 12032;
	private static final int REQ_CODE_PAY = 934;

	private FeedAutoPlayVideoHelper mAutoPlayVideoHelper;
	private PageRefreshRecyclerView<OneVsOne> mPageRefreshView;
	private RecyclerView mRecyclerView;
	private GridLayoutManager mGridLayoutManager;

	/**
	 * Static handoff filled by cacheOvoList before launch and cleared in onPreInitView once
	 * copied.
	 */
	private static List<OneVsOne> sOvoList;
	private static int sOvoListIndex;

	/**
	 * Keeps only items that are entries with a non-empty showVideoUrl and maps indexOfCurrent into
	 * the filtered list. For example, with items [entry+video, non-entry, entry+video] and
	 * indexOfCurrent 2, the result holds two entries and the stored index is 1.
	 */
	public static void cacheOvoList(List<OvoAdapter.OvoItemEntity> ovoList, int indexOfCurrent) {
		List<OneVsOne> ovo = new ArrayList<>();

		int index = indexOfCurrent;
		for (int i = 0; i < ovoList.size(); i++) {
			OvoAdapter.OvoItemEntity item = ovoList.get(i);
			if (item.isOvo() && !TextUtils.isEmpty(item.getOvo().showVideoUrl)) {
				if (i == indexOfCurrent) {
					// The size before the add is the position this item takes in the filtered
					// list.
					index = ovo.size();
				}
				ovo.add(item.getOvo());
			}
		}
		sOvoListIndex = index;
		sOvoList = ovo;
	}

	/**
	 * Instance copy of the handed-over entries, so the static list can be cleared while the
	 * adapter still receives them.
	 */
	private final List<OneVsOne> mOvoListOfPre = new ArrayList<>();
	/**
	 * Adapter position of the page on screen; onResume uses it for the visit stat.
	 */
	private int mShownIndex;
	/**
	 * Page number passed by the caller in the "page" extra, so paging continues after the
	 * handed-over entries.
	 */
	private int mPage;
	/**
	 * Set by the first successful response; the scroll listener needs it to decide whether to show
	 * the end-of-list toast.
	 */
	private boolean mDataReqSucceed = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Transparent window background, matching the transparent status bar and immersive
		// navigation bar requested below.
		getWindow().setBackgroundDrawableResource(R.color.transparent);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_ovo_show_video_list;
	}

	/**
	 * Finishes the screen with a toast when there is no intent or nothing was cached.
	 */
	private void onPreInitView() {
		Intent intent = getIntent();
		if (intent == null || CollectionHelper.isNullOrEmpty(sOvoList)) {
			ToastUtil.Short("列表为空");
			finish();
			return;
		}
		mPage = intent.getIntExtra("page", 0);
		// Copy first, then clear; clearing touches only the list built in cacheOvoList, not the
		// caller's list.
		mOvoListOfPre.addAll(sOvoList);
		sOvoList.clear();
	}

	@Override
	protected void initView() {
		onPreInitView();

		mPageRefreshView = findViewById(R.id.ovo_show_video_list_aty_rrv);
		mRecyclerView = mPageRefreshView.getRecyclerView();
		mPageRefreshView.setRefreshTag(TAG);
		// Starts the refresh view's paging from the caller's page instead of the first page.
		mPageRefreshView.updatePage(mPage);

		initRecyclerView();

		mPageRefreshView.buildRefreshLogic(new RefreshLogicBuilder()
				.adapter(this::initAdapter)
				.requestUrl("https://api.example/v1/onematch/list_v2")
				.params(() -> {
					// Sends the user origin and id, plus the city of the last saved location, or
					// an empty string when none is saved.
					Map<String, String> params = new HashMap<>();
					params.put("source", UserInfoProviderHelper.getUserOriginStr());
					params.put("source_id", UserInfoProviderHelper.getUserIdStr());

					Location location = NearbyEngine.getLastSavedLocation(false);
					params.put("location", location != null ? location.city : "");
					return params;
				}).onSuccess(this::onRequestSuccess).tag("1v1")
				.build());
	}

	/**
	 * Returns only entries not already in the adapter data. An entry found by
	 * CollectionHelper.indexOf replaces the old object in place, so a repeated entry gets its
	 * fresh fields without being shown twice. Entries without a showVideoUrl are dropped because
	 * each page needs a video.
	 */
	protected List<OneVsOne> onRequestSuccess(BaseResponse res) {
		mDataReqSucceed = true;
		List<OneVsOne> list = new ArrayList<>();
		List<OneVsOne> ovoList = BaseResponseExKt.getListResponse(res, "objects", new TypeToken<List<OneVsOne>>() {
		});
		if (CollectionHelper.isNotNullAndEmpty(ovoList)) {
			for (OneVsOne ovo : ovoList) {
				ovo.flatMapAnchorInfo();
				if (!TextUtils.isEmpty(ovo.showVideoUrl)) {
					int index = CollectionHelper.indexOf(getData(), ovo);
					if (index == -1) { //不存在与之前的列表中
						list.add(ovo);
					} else {
						getData().set(index, ovo);
					}
				}
			}
		}
		// Resumes auto-play once data has arrived, so the current page starts playing after the
		// list changes.
		if (mAutoPlayVideoHelper != null) {
			mAutoPlayVideoHelper.onResume();
		}
		return list;
	}

	private void initRecyclerView() {
		// A one-span grid behaves as a single column; together with PagerSnapHelper every entry
		// snaps as one full page.
		mGridLayoutManager = new GridLayoutManager(this, 1);
		mRecyclerView.setLayoutManager(mGridLayoutManager);

		PagerSnapHelper snapHelper = new PagerSnapHelper();
		snapHelper.attachToRecyclerView(mRecyclerView);

		AppUtils.weakenRecyclerViewAnimations(mRecyclerView);

		//设置RecyclerView播放视频
		mAutoPlayVideoHelper = new FeedAutoPlayVideoHelper(R.id.ovo_svl_item_vv);
		mAutoPlayVideoHelper.attachToRecyclerView(mRecyclerView);

		mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			// Previous scroll state, used to show the end toast only when an idle state follows a
			// user drag.
			private int mPreStat;

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				if (newState == RecyclerView.SCROLL_STATE_IDLE &&
						mGridLayoutManager != null) {
					// At the bottom with no more pages, or before any request has succeeded, a
					// drag that ends shows "all loaded". Any other idle state counts as a page
					// change.
					if ((!mRecyclerView.canScrollVertically(1) &&
							(!mPageRefreshView.getHasMore() || !mDataReqSucceed)) &&
							mPreStat == RecyclerView.SCROLL_STATE_DRAGGING) {//recycler view滑到最后一个，之前的状态是正在拖动过来的
						ToastUtil.Short("已经全部加载完毕");
					} else {
						// After a snap settles, the first attached child is taken as the page on
						// screen.
						View child = mRecyclerView.getChildAt(0);
						if (child != null) {
							int index = mRecyclerView.getChildViewHolder(child).getAdapterPosition();
							OneVsOne ovo = getItem(index);
							if (ovo != null) {
								mShownIndex = index;
								LiveStat.statOvoShowListVisit(false, ovo);
								if (ovo.author != null) {
									updateOvoInfo(index, ovo);
								}
							}
						}
					}
				}
				mPreStat = newState;
			}
		});
	}

	/**
	 * Fetches the anchor's current status asynchronously. When the result arrives, the item at the
	 * same index is re-read and changed only if it still equals the entry that was checked,
	 * because a refresh may have replaced or moved items meanwhile. It then stores the entry
	 * config and room id and rebinds all pages.
	 */
	private void updateOvoInfo(int index, OneVsOne ovo) {
		OneVsOneHelper.checkOvoAnchorStatus(ovo.author, entryConfig -> {
			OneVsOne newOvo = getItem(index);
			if (ovo.equals(newOvo)) {
				newOvo.updateEntryConfig(entryConfig);
				newOvo.roomId = entryConfig.optLong("room_id");
				RecyclerView.Adapter adapter = mPageRefreshView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * Gets the refresh view's data list and appends the handed-over entries, so their positions
	 * line up with the index stored by cacheOvoList when that list starts out empty.
	 */
	private RecyclerView.Adapter<BaseViewHolder> initAdapter(List<OneVsOne> data) {
		if (CollectionHelper.isNotNullAndEmpty(mOvoListOfPre)) {
			data.addAll(mOvoListOfPre);
		}
		OvoShowAdapter adapter = new OvoShowAdapter(data);
		// Looks up the entry by position, then dispatches on the clicked child's id. Clicks whose
		// position no longer maps to an entry are ignored.
		adapter.setOnItemChildClickListener((ad, view, position) -> {
			OneVsOne ovo = getItem(position);
			if (ovo == null) {
				LogUtils.d(TAG, "initAdapter:::OnItemChildClickListener: ovo is null, return");
				return;
			}

			int id = view.getId();
			if (id == R.id.ovo_svl_item_iv_close) {
				onBackPressed();
			} else if (id == R.id.ovo_svl_item_iv_anchor_follow) {
				follow(ovo, view);
			} else if (id == R.id.ovo_svl_item_tv_anchor_data ||
					id == R.id.ovo_svl_item_sdv_anchor_avatar ||
					id == R.id.ovo_svl_item_fl_anchor_info) {
				navToUserPage(ovo);
			} else if (id == R.id.ovo_svl_item_ll_im) {
				navToImPage(ovo);
			} else if (id == R.id.ovo_svl_item_ll_video) {
				startOvo(ovo);
			} else if (id == R.id.ovo_svl_item_ll_say_hi) {
				sayHi(ovo, position);
			}
		});
		return adapter;
	}

	@Override
	protected void initData() {
		// Opens on the entry the caller had selected and refreshes its anchor status right away,
		// because the scroll listener only fires after a scroll.
		mRecyclerView.scrollToPosition(sOvoListIndex);
		mShownIndex = sOvoListIndex;
		OneVsOne ovo = getItem(sOvoListIndex);
		if (ovo != null && ovo.author != null) {
			updateOvoInfo(sOvoListIndex, ovo);
		}
		// Reset once it has been used, so later reads refer to position 0. The visit stat in
		// onResume uses the item being shown instead.
		sOvoListIndex = 0;
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (mAutoPlayVideoHelper != null) {
			mAutoPlayVideoHelper.onResume();
		}

		LiveStat.statOvoShowListVisit(false, getItem(mShownIndex));

		RecyclerView.Adapter adapter = mPageRefreshView.getAdapter();
		if (adapter != null) {
			// Rebinds all pages only when free cards are cached or said-hi marks exist, since
			// convert reads both caches for the free labels and the say-hi button.
			if (FreeCardCache.INSTANCE.isCached() || !OvoSaidHiCache.INSTANCE.isEmpty()) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	private OneVsOne getItem(int position) {
		return CollectionHelper.get(getData(), position);
	}

	private List<OneVsOne> getData() {
		// Returns null until the refresh view has been found in initView.
		return mPageRefreshView != null ? mPageRefreshView.getData() : null;
	}

	@Override
	protected void onPause() {
		super.onPause();

		if (mAutoPlayVideoHelper != null) {
			mAutoPlayVideoHelper.onPause();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Restarts playback when the window regains focus, for example after a dialog closes,
		// unless the screen is finishing.
		if (hasFocus && !isFinishing() && mAutoPlayVideoHelper != null) {
			mAutoPlayVideoHelper.onResume();
		}
	}

	/**
	 * Does nothing if no UserFollowService is registered with ARouter. The weak reference lets the
	 * page view go away before the response arrives. On a response the follow button is hidden,
	 * and the change is also reported to the GrowingIO agent.
	 */
	private void follow(OneVsOne ovo, View followView) {
		UserFollowService service = ARouter.getInstance().navigation(UserFollowService.class);
		if (service != null) {
			final WeakReference<View> viewWeakReference = new WeakReference<>(followView);
			service.followOrCancel(ovo.author, null, baseResponse -> {
				if (viewWeakReference.get() != null) {
					View view = viewWeakReference.get();
					view.setVisibility(View.GONE);
					VdsAgent.onSetViewVisibility(view, View.GONE);
				}
			}, null, null);
		}
	}

	/**
	 * Passes a 1-based position. On success it marks the entry as greeted and rebinds only that
	 * page, while a saving dialog covers the request from start to finish. REQ_CODE_PAY goes with
	 * the request.
	 */
	private void sayHi(OneVsOne ovo, int position) {
		OvoListFragment.generateSayHiRequest(
				this,
				position + 1,
				ovo,
				"交友视频",
				result -> {
					ToastUtil.Short("搭讪成功");
					ovo.setSaidHiOfEntry();

					RecyclerView.Adapter adapter = mPageRefreshView.getAdapter();
					if (adapter != null) {
						adapter.notifyItemChanged(position);
					}
				},
				null,
				getActivity(),
				REQ_CODE_PAY
		).onPreExecute(() -> showSavingDialog(R.string.request_committing))
				.onFinished(() -> hideSavingDialog())
				.request();
	}

	/**
	 * Opens the anchor's profile and records the profile click stat.
	 */
	private void navToUserPage(OneVsOne ovo) {
		AppUtils.getInstance().getUserInfoProvider().toUserPage(getActivity(), ovo.author);
		OvoStat.statClickShowVideoUserDetail();
	}

	/**
	 * Opens the chat session keyed by the anchor's platform id.
	 */
	private void navToImPage(OneVsOne ovo) {
		ARouter.getInstance().build("/im/session").
				withString("sessionId", ovo.author.getPlatformIdStr()).
				withString("from", "交友视频").
				navigation();
	}

	/**
	 * Entry remembered while the permission dialog is shown, so the call can resume afterwards.
	 */
	private OneVsOne mOvoOfStart;

	/**
	 * Camera, microphone and storage permissions must all be granted before a call page opens.
	 */
	private boolean isOvoPermissionsGrant() {
		return PermissionUtils.checkPermission(getActivity(), Manifest.permission.CAMERA) &&
				PermissionUtils.checkPermission(getActivity(), Manifest.permission.RECORD_AUDIO) &&
				PermissionUtils.checkPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	private void startOvo(OneVsOne ovo) {
		if (!isOvoPermissionsGrant()) {
			mOvoOfStart = ovo;
			String title = getString(R.string.one_vs_one_entry_title);
			LivePermissionDialog.show(getActivity(), title, false, REQ_CODE_PERMISSION);
		} else {
			navToOvoPage(ovo);
		}
	}

	/**
	 * Sets showType before the entry is serialized into the route, so the detail page receives the
	 * updated value.
	 */
	private void navToOvoPage(OneVsOne ovo) {
		if (!TextUtils.isEmpty(ovo.showVideoUrl)) {
			ovo.showType = 2;
		}
		ARouter.getInstance().build("/ovo/detail")
				.withSerializable("data", ovo)
				.withInt("type", 1)
				.withString("from", "交友视频")
				.withTransition(R.anim.roll_up, R.anim.still_when_down)
				.navigation(getActivity());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQ_CODE_PERMISSION && resultCode == RESULT_OK) {
			// Goes back through startOvo, so permissions are checked again and the dialog
			// reappears if any are still missing.
			startOvo(mOvoOfStart);
		}
	}

	@Override
	protected void onDestroy() {
		// Releases the player before the base class tears down the activity.
		if (mAutoPlayVideoHelper != null) {
			mAutoPlayVideoHelper.onDestroy();
		}
		super.onDestroy();
	}

	@Override
	protected boolean isNeedImmersiveNavigationBar() {
		return true;
	}

	@Override
	protected boolean isStatusBarTransparent() {
		return true;
	}

	/**
	 * Binds one full-screen page per entry using the show-video item layout.
	 */
	public static class OvoShowAdapter extends BaseQuickAdapter<OneVsOne, BaseViewHolder> {

		public OvoShowAdapter(List<OneVsOne> data) {
			super(R.layout.item_list_ovo_show_video, data);
		}

		@Override
		protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
			// Shifts the anchor block below the transparent status bar once per created holder
			// instead of on every bind.
			BaseViewHolder viewHolder = super.onCreateDefViewHolder(parent, viewType);
			final View view = viewHolder.getView(R.id.ovo_svl_item_ll_anchor);
			AppUtils.addSupportForTransparentStatusBarMargin(view);
			return viewHolder;
		}

		@Override
		protected void convert(BaseViewHolder helper, OneVsOne ovo) {
			// Entries without an author are left unbound.
			if (ovo == null || ovo.author == null) {
				LogUtils.d("ExAdapter", "OvoShowAdapter:::convert: ovo or ovo.author is null, return");
				return;
			}

			User user = ovo.author;
			String userId = FormatHelper.format("ID %s", user.nickId);
			// The entry's own state takes precedence over the author's state when it is not empty.
			String state = TextUtils.isEmpty(ovo.state) ? user.state : ovo.state;
			String intro = user.getIntroOrDefault();

			boolean isVideoFree = FreeCardCache.INSTANCE.isVideoFree(ovo);
			boolean isMessageFree = FreeCardCache.INSTANCE.isMessageFree(ovo);

			boolean isSayHiVisible = OvoSaidHiCache.INSTANCE.isSayHiVisibleOfEntry(ovo);
			// The free label for saying hi only appears when the say-hi button itself is visible.
			boolean isSayHiFreeVisible = isSayHiVisible && FreeCardCache.INSTANCE.isSayHiFree(ovo);

			// In these setGone calls the second argument true shows the view and false hides it;
			// the follow button, for example, shows only when the user is not yet followed.
			helper.setImageURI(R.id.ovo_svl_item_sdv_anchor_avatar, user.headUrl)
					.setText(R.id.ovo_svl_item_tv_anchor_name, user.getName())
					.setText(R.id.ovo_svl_item_tv_anchor_id, userId)
					.setGone(R.id.ovo_svl_item_iv_anchor_follow, !user.isFollow())

					.setText(R.id.ovo_svl_item_tv_intro_title, state)
					.setText(R.id.ovo_svl_item_tv_intro_content, intro)

					.setText(R.id.ovo_svl_item_btn_video, AbTestConfig.getOvoCallBtnTextConfig())
					.setGone(R.id.ovo_svl_item_container_video, ovo.isVideoVisible())
					.setGone(R.id.ovo_svl_item_iv_video_free_label, isVideoFree)
					.setGone(R.id.ovo_svl_item_im_container, ovo.isMessageVisible())
					.setGone(R.id.ovo_svl_item_iv_im_free_label, isMessageFree)
					.setGone(R.id.ovo_svl_item_say_hi_container, isSayHiVisible)
					.setGone(R.id.ovo_svl_item_iv_say_hi_free_label, isSayHiFreeVisible)


					.addOnClickListener(R.id.ovo_svl_item_iv_close)
					.addOnClickListener(R.id.ovo_svl_item_iv_anchor_follow)
					.addOnClickListener(R.id.ovo_svl_item_tv_anchor_data)
					.addOnClickListener(R.id.ovo_svl_item_sdv_anchor_avatar)
					.addOnClickListener(R.id.ovo_svl_item_fl_anchor_info)
					.addOnClickListener(R.id.ovo_svl_item_ll_im)
					.addOnClickListener(R.id.ovo_svl_item_ll_video)
					.addOnClickListener(R.id.ovo_svl_item_ll_say_hi);
			// Video and labels are set after the chained bindings; the auto-play helper decides
			// which page actually plays.
			setUpVideoInfo(helper.getView(R.id.ovo_svl_item_vv), ovo);

			OvoUserHobbyLabelBreakLayout llTags = helper.getView(R.id.ovo_svl_item_layout_label);
			setupLabels(llTags, ovo);
		}

		/**
		 * Loads the preview cover and video path and sets auto-play with sound and no play icon,
		 * since playback is driven by scrolling.
		 */
		private void setUpVideoInfo(FeedAutoPlayVideoView videoView, OneVsOne ovo) {
			videoView.loadCover(ovo.showVideoPreviewUrl);
			videoView.setVideoPath(ovo.showVideoUrl);
			videoView.setHidePlayIcon(true);
			videoView.setAutoPlay(true);
			videoView.setMute(false);
		}

		/**
		 * Collects items with a non-empty value only from author extras whose n is 2.
		 * CommonExt.extInvisible toggles the label layout by whether any were found.
		 */
		private void setupLabels(OvoUserHobbyLabelBreakLayout llTags, OneVsOne ovo) {
			List<UserExtraItem> colorLabels = new ArrayList<>();
			if (CollectionHelper.isNotNullAndEmpty(ovo.authorExtras)) {
				for (UserExtra authorExtra : ovo.authorExtras) {
					List<UserExtraItem> items = authorExtra.items;
					if (items != null) {
						for (UserExtraItem item : items) {
							if (item.v != null && !item.v.isEmpty()) {
								if (authorExtra.n == 2) {
									colorLabels.add(item);
								}
							}
						}
					}
				}
			}
			CommonExt.extInvisible(llTags, CollectionHelper.isNotNullAndEmpty(colorLabels));
			llTags.setColorLabels(colorLabels);
		}

	}
}
