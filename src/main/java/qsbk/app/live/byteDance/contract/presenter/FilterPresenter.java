/*
 * Supplies the filter choices. The list is built on the first getItems call and the same cached
 * list is returned on every later call. Each entry pairs, by index, a name from the app context's
 * strings, a thumbnail from IMAGES and a filter resource path. Changing the order or count in one
 * array without the other shifts or breaks those pairs.
 */
package qsbk.app.live.byteDance.contract.presenter;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import qsbk.app.core.utils.AppUtils;
import qsbk.app.live.R;
import qsbk.app.live.byteDance.ResourceHelper;
import qsbk.app.live.byteDance.contract.FilterContract;
import qsbk.app.live.byteDance.model.FilterItem;

public class FilterPresenter extends FilterContract.Presenter {

	/**
	 * Holds one thumbnail per filter, indexed in step with the name array built in getItems, so
	 * the position here sets the display order.
	 */
	private static final int[] IMAGES = new int[]{
			R.drawable.filter_normal,
			R.drawable.filter_roubai,
			R.drawable.filter_beihaidao,
			R.drawable.filter_wenrou,
			R.drawable.filter_hongzong
	};

	private List<FilterItem> mItems;

	@Override
	public List<FilterItem> getItems() {
		if (mItems != null) {
			return mItems;
		}
		mItems = new ArrayList<>();
		Context ctx = AppUtils.getInstance().getAppContext();
		String[] filterNames = new String[]{
				ctx.getString(R.string.filter_normal),
				ctx.getString(R.string.filter_chalk),
				ctx.getString(R.string.filter_beihaidao),
				ctx.getString(R.string.filter_wenrou),
				ctx.getString(R.string.filter_hongzong),
		};
		// The first entry gets an empty path instead of a looked-up one, unlike the other four.
		mItems.add(new FilterItem(filterNames[0], IMAGES[0], ""));
		mItems.add(new FilterItem(filterNames[1], IMAGES[1], ResourceHelper.getFilterResourcePathByName("roubai")));
		mItems.add(new FilterItem(filterNames[2], IMAGES[2], ResourceHelper.getFilterResourcePathByName("beihaidao")));
		mItems.add(new FilterItem(filterNames[3], IMAGES[3], ResourceHelper.getFilterResourcePathByName("wenrou")));
		mItems.add(new FilterItem(filterNames[4], IMAGES[4], ResourceHelper.getFilterResourcePathByName("hongzong")));

		return mItems;
	}
}
