/*
 * Pages through one of two record lists. newInstance puts a position into the arguments, and
 * initData uses it to choose the withdraw URL for position 0 or the exchange URL for any other.
 * initData also derives a refresh tag from that URL and gives RefreshRecyclerView an adapter
 * factory, the URL and a parser for the "records" list. forceRefresh then starts the first load.
 * Each row binds the record's title, amount, time and status text.
 */
package qsbk.app.pay.ui;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import qsbk.app.core.adapter.base.BaseQuickAdapter;
import qsbk.app.core.adapter.base.BaseViewHolder;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.net.response.BaseResponseExKt;
import qsbk.app.core.ui.base.BaseFragment;
import qsbk.app.core.widget.RefreshRecyclerView;
import qsbk.app.pay.R;
import qsbk.app.pay.model.WithdrawRecord;

/**
 * The user's withdraw records (position 0) or exchange records (any other), paged.
 */
public class WithdrawRecordFragment extends BaseFragment {

    private static final String[] URLS = {"https://live.app.example/user/withdraw/record",
            "https://live.app.example/user/exchange/record"};

    private RefreshRecyclerView<WithdrawRecord> mRefreshRecyclerView;

    /**
     * Use this factory rather than the constructor: initData reads "position" from the arguments,
     * and without them getArguments() returns null and initData throws.
     */
    public static Fragment newInstance(int position) {
        Bundle args = new Bundle();
        args.putInt("position", position);
        WithdrawRecordFragment fragment = new WithdrawRecordFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_market;
    }

    @Override
    protected void initView() {
        mRefreshRecyclerView = findViewById(R.id.refresher);
    }

    @Override
    protected void initData() {
        // Any position other than 0, negative ones included, maps to index 1, so the array index
        // always stays in range.
        String url = URLS[getArguments().getInt("position") == 0 ? 0 : 1];
        // lastIndexOf finds where "/user/" starts and +6 skips its six characters, so the tag is
        // the path after it: "withdraw/record" for position 0 and "exchange/record" otherwise.
        mRefreshRecyclerView.setRefreshTag(url.substring(url.lastIndexOf("/user/") + 6));
        mRefreshRecyclerView.buildRefreshLogic(new RefreshRecyclerView.RefreshLogicListener<WithdrawRecord>() {
            @Override
            public RecyclerView.Adapter<?> getAdapter(List<WithdrawRecord> data) {
                return new BaseQuickAdapter<WithdrawRecord, BaseViewHolder>(R.layout.item_withdraw_record, data) {
                    @Override
                    protected void convert(BaseViewHolder helper, WithdrawRecord item) {
                        helper.setText(R.id.withdraw_record_title, item.title)
                                .setText(R.id.withdraw_record_amount, item.amount)
                                .setText(R.id.withdraw_record_time, item.time)
                                .setText(R.id.withdraw_record_status, item.status);
                    }
                };
            }

            @Override
            public String getRequestUrl() {
                return url;
            }

            @Override
            public List<WithdrawRecord> onSuccess(BaseResponse response) {
                // The anonymous TypeToken subclass keeps the generic List<WithdrawRecord> type at
                // run time, so the "records" array is parsed into WithdrawRecord objects.
                return BaseResponseExKt.getListResponse(response, "records", new TypeToken<List<WithdrawRecord>>() {
                });
            }
        });
        // This is called after buildRefreshLogic, so the first load already has the listener's URL
        // and parser.
        mRefreshRecyclerView.forceRefresh();
    }
}
