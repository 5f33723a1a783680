/*
 * Lays out a list of gifts as ViewPager pages built in code. Each page is a vertical LinearLayout
 * of ROWS horizontal rows, each holding COLUMNS inflated item_gift_pager cells of equal weight. A
 * cell's index in the whole list is page * PAGE_SIZE + row * COLUMNS + column; that index goes to
 * the click listener, so callers look up the gift in their own list with it. getItemPosition
 * returns POSITION_NONE, so refresh() rebuilds every page and rebinds the selection from each
 * gift's isSelect. Subclasses change a cell's look by overriding bindItem, which runs after
 * inflation and before the cell is added.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.example.moliao.R;
import com.example.moliao.model.moliao.GiveGetEntity;

import java.util.List;

import common.ToastHelper;
import pager.PageSelectHelper;

/**
 * Pages of gifts, 4 columns x 2 rows each; a tap reports the gift's index in the whole list.
 */
public class GiftPagerAdapter extends PagerAdapter {
    public static final int COLUMNS = 4;
    public static final int ROWS = 2;
    /**
     * Used for both the page count and the index math, so changing COLUMNS or ROWS keeps the two
     * in step.
     */
    public static final int PAGE_SIZE = COLUMNS * ROWS;

    protected Context context;
    /**
     * The wildcard lets BagPagerAdapter pass a list of BagsDTO; the list is only read here.
     */
    private final List<? extends GiveGetEntity.DataBean.GiftsDTO> items;
    private final PageSelectHelper.OnItemClickListener listener;

    /**
     * Takes the list itself (not a copy), so later changes show after refresh().
     */
    public GiftPagerAdapter(Context context, List<? extends GiveGetEntity.DataBean.GiftsDTO> items,
                            PageSelectHelper.OnItemClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    /**
     * Number of pages: ceil(size / 8), 0 for an empty list.
     */
    public int getPageCount() {
        int size = items == null ? 0 : items.size();
        // Integer rounding up: 9 items give (9 + 7) / 8 = 2 pages, 8 give 1, and 0 give 0.
        return (size + PAGE_SIZE - 1) / PAGE_SIZE;
    }

    /**
     * Redraws every page, e.g. after the selection changed.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return getPageCount();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Every page is rebuilt on notifyDataSetChanged.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the page view itself as the key, so identity is the match.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int page) {
        LinearLayout pageView = new LinearLayout(context);
        pageView.setOrientation(LinearLayout.VERTICAL);
        pageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        LayoutInflater inflater = LayoutInflater.from(context);
        for (int row = 0; row < ROWS; row++) {
            LinearLayout rowView = new LinearLayout(context);
            rowView.setOrientation(LinearLayout.HORIZONTAL);
            pageView.addView(rowView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            for (int column = 0; column < COLUMNS; column++) {
                // For example, page 1, row 1, column 2 gives 8 + 4 + 2 = 14.
                final int index = page * PAGE_SIZE + row * COLUMNS + column;
                // Passing rowView as the parent without attaching makes getLayoutParams return
                // LinearLayout.LayoutParams, which the cast below relies on.
                View itemView = inflater.inflate(R.layout.item_gift_pager, rowView, false);
                // Reached only when getPageCount is above 0, so items is non-null here; cells past
                // the end of a short last page take the else branch.
                if (index < items.size()) {
                    bindItem(itemView, items.get(index));
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                // index is captured per cell, so each tap reports its own gift's
                                // position in the whole list.
                                listener.onItemClick(v, index);
                            }
                        }
                    });
                } else {
                    // An invisible cell keeps the columns of a short last page aligned.
                    itemView.setVisibility(View.INVISIBLE);
                }
                // Equal columns; the margins of the item layout are kept.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) itemView.getLayoutParams();
                params.width = 0;
                params.weight = 1f;
                rowView.addView(itemView, params);
            }
        }
        // The pager needs the page added to the container here; destroyItem removes the same view.
        container.addView(pageView);
        return pageView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int page, @NonNull Object object) {
        container.removeView((View) object);
    }

    /**
     * Shows one gift: image, name, price and its selected state.
     */
    protected void bindItem(View itemView, GiveGetEntity.DataBean.GiftsDTO item) {
        ImageView image = itemView.findViewById(R.id.imgGift);
        TextView name = itemView.findViewById(R.id.tvGiftName);
        TextView price = itemView.findViewById(R.id.tvGiftPrice);
        ToastHelper.loadImage(context, image, item.getImage());
        name.setText(item.getName());
        // The price goes in as the argument of the aml_str_format_diamond format string.
        price.setText(context.getString(R.string.aml_str_format_diamond, item.getPrice()));
        // Selection is shown through the view's selected state, so state drawables in the item
        // layout decide how it looks.
        itemView.setSelected(item.isSelect);
    }
}
