/*
 * Provides sticker choices for a type code; unsupported codes get an empty immutable list. Type
 * code 257 gets one cached list. It starts with a single local "clear" entry and is filled
 * asynchronously from StickerDataManager. The callback appends to that same list object and then
 * tells the RecyclerView's adapter to redraw, so a list already returned to the caller grows in
 * place.
 */
package qsbk.app.live.byteDance.contract.presenter;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.common.util.UriUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import qsbk.app.core.utils.AppUtils;
import qsbk.app.live.R;
import qsbk.app.live.byteDance.contract.StickerContract;
import qsbk.app.live.byteDance.model.StickerItem;
import qsbk.app.live.model.LiveBundleData;
import qsbk.app.live.utils.StickerDataManager;

public class StickerPresenter extends StickerContract.Presenter {

	private RecyclerView mRecyclerView;
	private List<StickerItem> mSticker2DItems;

	public StickerPresenter(RecyclerView recyclerView) {
		super();
		mRecyclerView = recyclerView;
	}

	@Override
	public List<StickerItem> getItems(int stickerType) {
		// only the sticker effect type (high bits == 256) has items
		if ((stickerType & ~0xff) == 256) {
			return getStickerItems(stickerType);
		} else {
			return Collections.emptyList();
		}
	}

	private List<StickerItem> getStickerItems(int stickerType) {
		// only 2D stickers (257) are provided
		if (stickerType == 257) {
			return getSticker2DItems();
		} else {
			return Collections.emptyList();
		}
	}

	private List<StickerItem> getSticker2DItems() {
		if (mSticker2DItems != null) {
			getSticker2DItemsFromNetworkAsync();
			return mSticker2DItems;
		}
		mSticker2DItems = new ArrayList<>();

		mSticker2DItems.add(new StickerItem(AppUtils.getString(R.string.sticker_normal), UriUtil.getUriForResourceId(R.drawable.clear).toString(), null));

		getSticker2DItemsFromNetworkAsync();

		return mSticker2DItems;
	}

	private void getSticker2DItemsFromNetworkAsync(){
		// More than the one local entry means the network items have already arrived, so the
		// request is not repeated.
		if (mSticker2DItems.size() > 1) {
			return;
		}

		StickerDataManager.getInstance().getStickerItems(new StickerDataManager.StickerCallback() {
			@Override
			public void onGetItems(List<LiveBundleData> stickerItems) {
				// The size-1 check stops a second callback from appending the same items again.
				if (stickerItems != null && mSticker2DItems.size() == 1) {
					for (LiveBundleData item : stickerItems) {
						mSticker2DItems.add(new StickerItem(item.name, item.img, item.dwn, item.m, String.valueOf(item.sid)));
					}

					RecyclerView.Adapter adapter = mRecyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			}
		});
	}
}
