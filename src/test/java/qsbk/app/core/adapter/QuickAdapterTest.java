package qsbk.app.core.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import qsbk.app.core.R;
import qsbk.app.core.adapter.base.BaseQuickAdapter;
import qsbk.app.core.adapter.base.BaseViewHolder;
import qsbk.app.core.adapter.base.entity.MultiItemEntity;
import qsbk.app.core.adapter.base.multi.BaseMultiItemQuickAdapter;
import qsbk.app.core.adapter.base.multi.delegate.BaseItemProvider;
import qsbk.app.core.adapter.base.multi.delegate.MultipleItemRvAdapter;

@RunWith(RobolectricTestRunner.class)
public class QuickAdapterTest {

    static class Row implements MultiItemEntity {
        final int type;
        final String text;

        Row(int type, String text) {
            this.type = type;
            this.text = text;
        }

        @Override
        public int getItemType() {
            return type;
        }
    }

    private static RecyclerView grid(RecyclerView.Adapter<?> adapter) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new GridLayoutManager(activity, 2));
        if (adapter instanceof BaseQuickAdapter) {
            ((BaseQuickAdapter<?, ?>) adapter).bindToRecyclerView(list);
        } else {
            list.setAdapter(adapter);
        }
        activity.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    @Test
    public void aHeaderSpansTheGridAndClicksGiveDataPositions() {
        List<Row> rows = new ArrayList<>();
        rows.add(new Row(1, "a"));
        rows.add(new Row(1, "b"));
        rows.add(new Row(2, "c"));
        BaseMultiItemQuickAdapter<Row, BaseViewHolder> adapter = new BaseMultiItemQuickAdapter<Row, BaseViewHolder>(rows) {
            {
                addItemType(1, R.layout.core_simple_dialog);
                addItemType(2, R.layout.core_web_activity);
            }

            @Override
            protected void convert(BaseViewHolder helper, Row item) {
                if (helper.getItemViewType() == 1) {
                    helper.setText(R.id.message, item.text).addOnClickListener(R.id.positive);
                }
            }
        };
        List<String> clicks = new ArrayList<>();
        adapter.setOnItemClickListener((a, view, position) -> clicks.add("item " + position));
        adapter.setOnItemChildClickListener((a, view, position) -> clicks.add("child " + position));
        RecyclerView list = grid(adapter);
        adapter.setHeaderView(new TextView(list.getContext()));
        list.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 300, 5000);

        assertEquals(4, adapter.getItemCount());
        assertEquals(2, ((GridLayoutManager) list.getLayoutManager()).getSpanSizeLookup().getSpanSize(0));
        assertEquals(1, ((GridLayoutManager) list.getLayoutManager()).getSpanSizeLookup().getSpanSize(1));
        View second = list.findViewHolderForAdapterPosition(2).itemView;
        assertEquals("b", ((TextView) second.findViewById(R.id.message)).getText().toString());
        assertEquals(R.id.web_view, list.findViewHolderForAdapterPosition(3).itemView.getId());

        second.performClick();
        second.findViewById(R.id.positive).performClick();
        assertEquals(List.of("item 1", "child 1"), clicks);

        adapter.removeAllHeaderView();
        assertEquals(3, adapter.getItemCount());
    }

    @Test
    public void itemProvidersBindTheirOwnViewTypes() {
        List<String> texts = new ArrayList<>(List.of("x", "y"));
        List<String> bound = new ArrayList<>();
        MultipleItemRvAdapter<String, BaseViewHolder> adapter = new MultipleItemRvAdapter<String, BaseViewHolder>(texts) {
            {
                finishInitialize();
            }

            @Override
            public void registerItemProvider() {
                mProviderDelegate.registerProvider(new BaseItemProvider<String, BaseViewHolder>() {
                    @Override
                    public int viewType() {
                        return 7;
                    }

                    @Override
                    public int layout() {
                        return R.layout.core_simple_dialog;
                    }

                    @Override
                    public void convert(BaseViewHolder helper, String data, int position) {
                        helper.setText(R.id.title, data);
                        bound.add(data + position);
                    }
                });
            }

            @Override
            protected int getViewType(String s) {
                return 7;
            }
        };
        RecyclerView list = grid(adapter);
        assertEquals(List.of("x0", "y1"), bound);
        assertEquals("y", ((TextView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.title)).getText().toString());
        assertEquals(LinearLayout.class, list.findViewHolderForAdapterPosition(1).itemView.getClass());
    }
}
