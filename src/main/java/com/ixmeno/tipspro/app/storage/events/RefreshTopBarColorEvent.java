/*
 * Empty event; a visible BaseFragment that receives it repaints the status bar with its colour.
 */
package com.ixmeno.tipspro.app.storage.events;

public class RefreshTopBarColorEvent {
}
