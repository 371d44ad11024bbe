package com.ixmeno.tipspro.app.storage;

import java.util.ArrayList;

/**
 * The tips of one day, one section of a list.
 */
public class DayTipContainer {

    private ArrayList<Tip> tips = new ArrayList<>();

    public ArrayList<Tip> getTips() {
        return tips;
    }

    public void setTips(ArrayList<Tip> tips) {
        this.tips = tips;
    }

    public Tip getLastTip() {
        return tips.get(tips.size() - 1);
    }
}
