// Stands in for the SectionedRecyclerViewAdapter library's
// io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter (not served
// anywhere).
package io.github.luizgrp.sectionedrecyclerviewadapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over a list of sections: each section's header, then its items, section
 * after section in the order they were added. Every section has its own view types, so its rows
 * are inflated from its own layouts and held by its own holders.
 */
public class SectionedRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int VIEW_TYPE_HEADER = 0;
    public static final int VIEW_TYPE_ITEM_LOADED = 1;
    /** Number of view types per section: view type = section index * this + type in section. */
    private static final int VIEW_TYPE_QTY = 2;

    private final List<StatelessSection> mSections = new ArrayList<>();

    public void addSection(StatelessSection section) {
        mSections.add(section);
    }

    public void removeAllSections() {
        mSections.clear();
    }

    /** VIEW_TYPE_HEADER or VIEW_TYPE_ITEM_LOADED for the row at the adapter position. */
    public int getSectionItemViewType(int position) {
        return getItemViewType(position) % VIEW_TYPE_QTY;
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (StatelessSection section : mSections) {
            count += section.getSectionItemsTotal();
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        int start = 0;
        for (int i = 0; i < mSections.size(); i++) {
            StatelessSection section = mSections.get(i);
            int total = section.getSectionItemsTotal();
            if (position < start + total) {
                boolean header = section.hasHeader() && position == start;
                return i * VIEW_TYPE_QTY + (header ? VIEW_TYPE_HEADER : VIEW_TYPE_ITEM_LOADED);
            }
            start += total;
        }
        throw new IndexOutOfBoundsException("Invalid position " + position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        StatelessSection section = mSections.get(viewType / VIEW_TYPE_QTY);
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType % VIEW_TYPE_QTY == VIEW_TYPE_HEADER) {
            View view = inflater.inflate(section.getHeaderResourceId(), parent, false);
            return section.getHeaderViewHolder(view);
        }
        View view = inflater.inflate(section.getItemResourceId(), parent, false);
        return section.getItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int start = 0;
        for (StatelessSection section : mSections) {
            int total = section.getSectionItemsTotal();
            if (position < start + total) {
                int positionInSection = position - start;
                if (section.hasHeader()) {
                    if (positionInSection == 0) {
                        section.onBindHeaderViewHolder(holder);
                        return;
                    }
                    positionInSection--;
                }
                section.onBindItemViewHolder(holder, positionInSection);
                return;
            }
            start += total;
        }
        throw new IndexOutOfBoundsException("Invalid position " + position);
    }
}
