// Stands in for the SectionedRecyclerViewAdapter library's
// io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection (not served anywhere).
package io.github.luizgrp.sectionedrecyclerviewadapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * One section of a SectionedRecyclerViewAdapter: an optional header followed by its items, each
 * inflated from the layouts of its SectionParameters.
 */
public abstract class StatelessSection {
    private final int mItemResourceId;
    private final int mHeaderResourceId;

    public StatelessSection(SectionParameters sectionParameters) {
        mItemResourceId = sectionParameters.itemResourceId;
        mHeaderResourceId = sectionParameters.headerResourceId;
    }

    final int getItemResourceId() {
        return mItemResourceId;
    }

    final int getHeaderResourceId() {
        return mHeaderResourceId;
    }

    /** Whether a header layout was given. */
    final boolean hasHeader() {
        return mHeaderResourceId != 0;
    }

    /** Number of rows the section takes in the adapter: its header and its items. */
    final int getSectionItemsTotal() {
        return (hasHeader() ? 1 : 0) + getContentItemsTotal();
    }

    /** Number of items, not counting the header. */
    public abstract int getContentItemsTotal();

    public abstract RecyclerView.ViewHolder getItemViewHolder(View view);

    /** Binds the item at {@code position} within the section (0 is its first item). */
    public abstract void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position);

    /** Holder of the header view; sections with a header bind it in onBindHeaderViewHolder. */
    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        return new RecyclerView.ViewHolder(view) {
        };
    }

    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
    }
}
