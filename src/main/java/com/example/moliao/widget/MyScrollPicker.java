/*
 * A RecyclerView made into a wheel. setItems installs a vertical layout manager and a
 * PickerAdapter that pads the list with invisible spacer rows; on the first call it also attaches
 * a LinearSnapHelper and an idle-state scroll listener. When a scroll comes to rest,
 * reportCenterItem maps the child nearest the centre back to an item index. Nothing is reported
 * until a scroll ends, so setItems itself does not announce the first item.
 */
package com.example.moliao.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel picker (its layout gives it 2 * sideCount + 1 rows of height): snaps a row to the
 * middle and reports it.
 */
public class MyScrollPicker<T> extends RecyclerView {

    /**
     * onItemSelected gets the index in the items given to setItems; bindItem fills one row.
     */
    public interface PickerListener<T> {
        void onItemSelected(int position);

        void bindItem(View item, T info);
    }

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_SPACER = 1;

    /**
     * The number of spacer rows on each side; it is also the offset between adapter positions and
     * item indices.
     */
    private int sideCount;
    private int itemLayout;
    private List<T> items = new ArrayList<>();
    private PickerListener<T> listener;
    private LinearSnapHelper snapHelper;
    public MyScrollPicker(@NonNull Context context) {
        super(context);
    }

    public MyScrollPicker(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows items, each row inflated from itemLayout, with sideCount empty rows above and below so
     * that the first and last items can reach the middle.
     */
    public void setItems(int sideCount, int itemLayout, List<T> items, PickerListener<T> listener) {
        // Negative counts become 0, which leaves no spacers, so the first and last items cannot
        // reach the middle.
        this.sideCount = Math.max(0, sideCount);
        this.itemLayout = itemLayout;
        this.items = items == null ? new ArrayList<T>() : items;
        this.listener = listener;
        // A new layout manager and adapter on each call reset the scroll position to the top,
        // where the first item sits in the middle.
        setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        setAdapter(new PickerAdapter());
        // Attached only once, so repeated setItems calls do not stack scroll listeners.
        if (snapHelper == null) {
            snapHelper = new LinearSnapHelper();
            snapHelper.attachToRecyclerView(this);
            addOnScrollListener(new OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    if (newState == SCROLL_STATE_IDLE) {
                        reportCenterItem();
                    }
                }
            });
        }
    }

    /**
     * Reports the item whose centre is nearest the picker's centre (spacers are skipped).
     */
    private void reportCenterItem() {
        if (listener == null || items.isEmpty()) {
            return;
        }
        // The centre of the content area; with height 500, top padding 20 and bottom padding 0, it
        // is 20 + 480 / 2 = 260.
        int center = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2;
        int best = NO_POSITION;
        int bestDistance = Integer.MAX_VALUE;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // With sideCount 2, positions 0 and 1 give -2 and -1 (spacers), and position 2 gives
            // item 0. A child being removed reports NO_POSITION, so it is skipped too.
            int index = getChildAdapterPosition(child) - sideCount;
            if (index < 0 || index >= items.size()) {
                continue;
            }
            int childCenter = (child.getTop() + child.getBottom()) / 2;
            int distance = Math.abs(childCenter - center);
            // The comparison is strict, so on a tie the earlier, upper child wins.
            if (distance < bestDistance) {
                bestDistance = distance;
                best = index;
            }
        }
        // best stays NO_POSITION when only spacers are visible, and then nothing is reported.
        if (best != NO_POSITION) {
            listener.onItemSelected(best);
        }
    }

    /**
     * Rows: sideCount spacers, the items, sideCount spacers. A spacer is an invisible, unbound copy
     * of the item layout, so it is as tall as an item.
     */
    private class PickerAdapter extends Adapter<ViewHolder> {

        @Override
        public int getItemCount() {
            // For 5 items and sideCount 2 there are 9 rows: 0–1 are spacers, 2–6 are items and 7–8
            // are spacers.
            return items.size() + 2 * sideCount;
        }

        @Override
        public int getItemViewType(int position) {
            int index = position - sideCount;
            // Separate view types keep spacer holders apart from item holders in the recycled
            // pool, so a spacer is never reused for an item.
            return index >= 0 && index < items.size() ? TYPE_ITEM : TYPE_SPACER;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false);
            if (viewType == TYPE_SPACER) {
                // Visibility is set only at creation; this holds because of the separate view
                // types.
                view.setVisibility(View.INVISIBLE);
            }
            return new ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            int index = position - sideCount;
            // Spacers are never bound, and without a listener the item rows stay as they were
            // inflated.
            if (index >= 0 && index < items.size() && listener != null) {
                listener.bindItem(holder.itemView, items.get(index));
            }
        }
    }
}
