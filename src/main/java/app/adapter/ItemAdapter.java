/*
 * Gives RecyclerView one flat list: an optional header, then the items, then an optional footer,
 * each kind with its own view type. With a header, an item's list index is its adapter position
 * minus one. Subclasses therefore implement only bindView and never see header or footer rows. A
 * layout id of 0 means no header or footer. Setting either one calls notifyDataSetChanged and
 * returns the adapter, so calls can be chained.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * RecyclerView adapter inflating one layout per item, with an optional header row and footer row.
 */
public abstract class ItemAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Separate view types keep RecyclerView from recycling a header or footer view as an item row.
     */
    private static final int TYPE_HEADER = 1;
    private static final int TYPE_ITEM = 2;
    private static final int TYPE_FOOTER = 3;

    protected Context context;
    private final int layoutId;
    private final List<T> items;
    /**
     * 0 means absent, so hasHeader and hasFooter treat any non-zero resource id as present.
     */
    private int headerLayoutId = 0;
    private int footerLayoutId = 0;
    private View.OnClickListener headerListener;
    private View.OnClickListener footerListener;

    public ItemAdapter(Context context, int layoutId, List<T> items) {
        this.context = context;
        this.layoutId = layoutId;
        this.items = items;
    }

    /**
     * Fills one item row; the view is the inflated item layout.
     */
    public abstract void bindView(View view, T item);

    /**
     * Adds an extra first row inflated from layoutId; the listener (when not null) handles its taps.
     */
    public ItemAdapter<T> setHeaderLayout(int layoutId, View.OnClickListener listener) {
        this.headerLayoutId = layoutId;
        this.headerListener = listener;
        notifyDataSetChanged();
        return this;
    }

    /**
     * Adds an extra last row inflated from layoutId; the listener (when not null) handles its taps.
     */
    public ItemAdapter<T> setFooterLayout(int layoutId, View.OnClickListener listener) {
        this.footerLayoutId = layoutId;
        this.footerListener = listener;
        notifyDataSetChanged();
        return this;
    }

    private boolean hasHeader() {
        return headerLayoutId != 0;
    }

    private boolean hasFooter() {
        return footerLayoutId != 0;
    }

    private int itemSize() {
        // A null list counts as empty, which leaves only the header and footer rows.
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemCount() {
        // For example, 3 items with both a header and a footer give 5 rows.
        return itemSize() + (hasHeader() ? 1 : 0) + (hasFooter() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // The header is checked first: with no items and both extras, position 0 is the header and
        // position 1 the footer.
        if (hasHeader() && position == 0) {
            return TYPE_HEADER;
        }
        // With 3 items, a header and a footer, position 4 is the footer.
        if (hasFooter() && position == getItemCount() - 1) {
            return TYPE_FOOTER;
        }
        return TYPE_ITEM;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layout = layoutId;
        View.OnClickListener listener = null;
        if (viewType == TYPE_HEADER) {
            layout = headerLayoutId;
            listener = headerListener;
        } else if (viewType == TYPE_FOOTER) {
            layout = footerLayoutId;
            listener = footerListener;
        }
        View view = LayoutInflater.from(context).inflate(layout, parent, false);
        if (listener != null) {
            // Only header and footer rows get a listener here; item rows need bindView to set
            // their own.
            view.setOnClickListener(listener);
        }
        // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass is created.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Header and footer rows are static layouts with nothing to bind.
        if (getItemViewType(position) != TYPE_ITEM) {
            return;
        }
        // For example, with a header, position 1 shows items.get(0).
        int index = position - (hasHeader() ? 1 : 0);
        bindView(holder.itemView, items.get(index));
    }
}
