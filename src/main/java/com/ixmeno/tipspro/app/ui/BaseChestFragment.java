/*
 * Smallest concrete BaseFragment: the only thing it adds is the screen name "BaseChest".
 */
package com.ixmeno.tipspro.app.ui;

public class BaseChestFragment extends BaseFragment {


    @Override
    public String getScreenName() {
        return "BaseChest";
    }

}
