/*
 * Holds one banner's id, its four margins (each zero unless set) and its list of content items.
 */
package com.ixmeno.tipspro.app.utils.smartbanners.storage;

import java.util.List;

public class SmartBannerData {

    public int id;

    public int margin_top = 0;
    public int margin_left = 0;
    public int margin_right = 0;
    public int margin_bottom = 0;

    public List<SmartBannerItemSettings> content = null;

}
