/*
 * Event that holds a serial string given to its public constructor; toString returns that string
 * unchanged, including null.
 */
package com.ixmeno.tipspro.app.storage.events.serial;

public class SerialReturnedEvent {

    String serial;

    private SerialReturnedEvent() {
    }


    public SerialReturnedEvent(String serial) {
        this.serial = serial;
    }

    @Override
    public String toString() {
        return serial;
    }
}
