/*
 * Only a container for the item-click callback interface; it has no state or behaviour of its own.
 */
package pager;

import android.view.View;

/**
 * Callbacks shared by the paged gift lists.
 */
public class PageSelectHelper {

    /**
     * Reports a tap on an item; position is its index in the whole list, not in the page.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
