/*
 * Feeds a sectioned list with one section per DayTipContainer in data, where a section's row count
 * is that container's tip count. Each section header is inflated from the date-section layout
 * through the owning fragment's inflater and resources. The header text is the date part of the
 * section's first tip. Header view types alternate with the section's parity.
 */
package com.ixmeno.tipspro.app.ui.main;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ixmeno.tipspro.R;
import com.ixmeno.tipspro.app.storage.DayTipContainer;
import com.ixmeno.tipspro.app.storage.Tip;
import com.ixmeno.tipspro.app.utils.ui.SectionAdapter;

import java.util.ArrayList;

class SuperBonusSectionAdapter extends SectionAdapter {

    final SuperBonusTipsFragment fragment;

    /**
     * Every element is cast to DayTipContainer by numberOfRows and getSectionHeaderView, so any
     * other element type raises ClassCastException there.
     */
    final ArrayList data;
    SuperBonusSectionAdapter(SuperBonusTipsFragment fragment, ArrayList data){
        this.fragment = fragment;
        this.data = data;
    }

    @Override
    public int numberOfSections() {
        return this.data.size();
    }

    @Override
    public int numberOfRows(int section) {
        // Negative or past-the-end sections report zero rows instead of letting data.get throw an
        // index error.
        if(section < 0){
            return 0;
        }

        if(section >= this.data.size()){
            return 0;
        }

        return ((DayTipContainer)this.data.get(section)).getTips().size();
    }

    @Override
    public Object getRowItem(int section, int row) {
        return null;
    }

    @Override
    public View getRowView(int section, int row, View convertView, ViewGroup parent) {
        return null;
    }

    @Override
    public boolean hasSectionHeaderView(int section) {
        return true;
    }

    @Override
    public int getSectionHeaderViewTypeCount() {
        return 2;
    }

    @Override
    public int getSectionHeaderItemViewType(int section) {
        // Even sections get header type 0 and odd ones type 1, matching the two types declared
        // above, so recycled headers are only reused within the same parity.
        return section % 2;
    }

    @Override
    public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = this.fragment.getLayoutInflater().inflate(this.fragment.getResources().getLayout(R.layout.cell_date_section), null);
        }
        // The section's container must hold at least one tip. The header shows the first
        // space-separated token of that tip's time with hyphens turned into dots, so a dd-MM-yyyy
        // hh:mm value becomes dd.MM.yyyy.
        Tip tip_date = ((DayTipContainer)this.data.get(section)).getTips().get(0);
        ((TextView)convertView.findViewById(R.id.txt)).setText(tip_date.time.split(" ")[0].replace("-","."));
        return convertView;
    }

    @Override
    public void onRowItemClick(AdapterView<?> parent, View view, int section, int row, long id) {
        super.onRowItemClick(parent, view, section, row, id);
    }
}
