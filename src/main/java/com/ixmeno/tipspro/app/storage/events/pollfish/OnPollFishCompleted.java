/*
 * Empty marker class with no fields; only its type is meaningful.
 */
package com.ixmeno.tipspro.app.storage.events.pollfish;

public class OnPollFishCompleted {
}
