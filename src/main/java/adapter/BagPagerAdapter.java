/*
 * Reuses the gift pages for bag entries and overrides only the cell binding, appending the held
 * count to each name.
 */
package adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.example.moliao.R;
import com.example.moliao.model.moliao.GiveGetEntity;

import java.util.List;

import pager.PageSelectHelper;

/**
 * Pages of bag gifts: like GiftPagerAdapter, the name also shows the count held ("玫瑰×2").
 */
public class BagPagerAdapter extends GiftPagerAdapter {

    public BagPagerAdapter(Context context, List<GiveGetEntity.DataBean.BagsDTO> items,
                           PageSelectHelper.OnItemClickListener listener) {
        super(context, items, listener);
    }

    @Override
    protected void bindItem(View itemView, GiveGetEntity.DataBean.GiftsDTO item) {
        super.bindItem(itemView, item);
        // Only BagsDTO entries carry a count; any other gift keeps the name the parent set.
        if (item instanceof GiveGetEntity.DataBean.BagsDTO) {
            TextView name = itemView.findViewById(R.id.tvGiftName);
            // A null name shows as just "×" and the count, for example "×3", never "null×3".
            String text = item.getName() == null ? "" : item.getName();
            name.setText(text + "×" + ((GiveGetEntity.DataBean.BagsDTO) item).getNum());
        }
    }
}
