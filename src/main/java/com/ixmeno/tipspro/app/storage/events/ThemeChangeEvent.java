/*
 * Empty event; BaseFragment subscribes to it with an empty handler that subclasses may override.
 */
package com.ixmeno.tipspro.app.storage.events;

public class ThemeChangeEvent {
}
