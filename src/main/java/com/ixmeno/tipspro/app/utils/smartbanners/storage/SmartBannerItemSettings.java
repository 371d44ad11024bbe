/*
 * Plain holder for one banner content item's settings; its public fields start at Java defaults
 * because the constructor sets nothing.
 */
package com.ixmeno.tipspro.app.utils.smartbanners.storage;

public class SmartBannerItemSettings {

    public String type;
    public String action;
    public String content;
    public int percent;
    public float ratio;
    public int percent_click;
    public int percent_apps;
    public String app_to_track;
    public int track;
    public String[] apps;

    public SmartBannerItemSettings() {

    }
}
