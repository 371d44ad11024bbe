/*
 * Empty marker class with no fields; its type alone is the signal.
 */
package com.ixmeno.tipspro.app.storage.events.serial;

public class SerialUnavailableEvent {
}
