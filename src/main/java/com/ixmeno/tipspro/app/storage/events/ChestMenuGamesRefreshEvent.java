/*
 * Event that holds a JSON response string set by its constructor and read back through
 * getJsonResponse.
 */
package com.ixmeno.tipspro.app.storage.events;

public class ChestMenuGamesRefreshEvent {
    String jsonResponse;

    public String getJsonResponse() {
        return this.jsonResponse;
    }

    public ChestMenuGamesRefreshEvent(String jsonResponse) {
        this.jsonResponse = jsonResponse;
    }
}
