package com.ixmeno.tipspro.app.storage;

/**
 * One credits package of the store, as the checkin answer lists it in settings.store:
 * {"text": "...", "value": "<credits>", "store_id": "<Play product id>"}.
 */
public class StorePrice {

    public String text;

    // number of credits the package gives
    public int value;

    // product id in the Play store
    public String store_id;
}
