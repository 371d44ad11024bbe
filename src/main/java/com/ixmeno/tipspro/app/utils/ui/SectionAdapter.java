/*
 * Flattens sections into the single position space a ListView uses, then maps each flat position
 * back to a section and row before handing off to the subclass's abstract per-section methods.
 * Every lookup walks the sections from the start. So numberOfSections, numberOfRows and
 * hasSectionHeaderView must answer the same way for getCount as for the later calls. Headers are
 * reported as disabled and never reach onRowItemClick.
 */
package com.ixmeno.tipspro.app.utils.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

/**
 * A list of sections, each an optional header view followed by its rows. The flat list position
 * is mapped to (section, row); row -1 is the section's header.
 */
public abstract class SectionAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    public abstract int numberOfSections();

    public abstract int numberOfRows(int section);

    public abstract Object getRowItem(int section, int row);

    public abstract View getRowView(int section, int row, View convertView, ViewGroup parent);

    public abstract boolean hasSectionHeaderView(int section);

    public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);

    public abstract int getSectionHeaderViewTypeCount();

    public abstract int getSectionHeaderItemViewType(int section);

    public void onRowItemClick(AdapterView<?> parent, View view, int section, int row, long id) {
    }

    /**
     * {section, row} of a flat position, row -1 for a header.
     */
    private int[] getSectionAndRow(int position) {
        // Example: section 0 has a header and 2 rows, and section 1 has no header and 3 rows.
        // Position 3 passes the header (3 becomes 2), then 2 rows (2 becomes 0), and lands on {1,
        // 0}. Position 0 gives {0, -1}.
        int sections = numberOfSections();
        for (int section = 0; section < sections; section++) {
            if (hasSectionHeaderView(section)) {
                if (position == 0) {
                    return new int[]{section, -1};
                }
                position--;
            }
            int rows = numberOfRows(section);
            if (position < rows) {
                return new int[]{section, position};
            }
            position -= rows;
        }
        // Positions at or past getCount fall through every section and end here.
        return new int[]{-1, -1};
    }

    @Override
    public int getCount() {
        // Each header takes one position; for the example above the total is 1 + 2 + 3 = 6.
        int count = 0;
        int sections = numberOfSections();
        for (int section = 0; section < sections; section++) {
            if (hasSectionHeaderView(section)) {
                count++;
            }
            count += numberOfRows(section);
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        int[] sectionAndRow = getSectionAndRow(position);
        if (sectionAndRow[1] < 0) {
            return null;
        }
        return getRowItem(sectionAndRow[0], sectionAndRow[1]);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    // header types come first, the rows take the type after them
    @Override
    public int getViewTypeCount() {
        return getSectionHeaderViewTypeCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        int[] sectionAndRow = getSectionAndRow(position);
        if (sectionAndRow[1] < 0) {
            return getSectionHeaderItemViewType(sectionAndRow[0]);
        }
        // All rows share the type equal to the header type count, so header types must run from 0
        // to that count minus one to stay below getViewTypeCount.
        return getSectionHeaderViewTypeCount();
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Header positions are disabled through isEnabled, so not every item is enabled.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return getSectionAndRow(position)[1] >= 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int[] sectionAndRow = getSectionAndRow(position);
        if (sectionAndRow[1] < 0) {
            return getSectionHeaderView(sectionAndRow[0], convertView, parent);
        }
        return getRowView(sectionAndRow[0], sectionAndRow[1], convertView, parent);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int[] sectionAndRow = getSectionAndRow(position);
        // Repeats isEnabled's rule here, so a header position never reaches onRowItemClick.
        if (sectionAndRow[1] >= 0) {
            onRowItemClick(parent, view, sectionAndRow[0], sectionAndRow[1], id);
        }
    }
}
