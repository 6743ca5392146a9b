package qsbk.app.live.byteDance.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import qsbk.app.live.R;

/**
 * The sticker panel with its sub-type tab: a panel of type 256 lists the 2D stickers (257).
 */
public class TabStickerFragment extends StickerFragment {

    @Override
    protected int getItemsType() {
        return mType | 1;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView tab = view.findViewById(R.id.tv_sticker_tab);
        tab.setVisibility(View.VISIBLE);
        tab.setSelected(true);
    }
}
