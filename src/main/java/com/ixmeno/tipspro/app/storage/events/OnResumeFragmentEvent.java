/*
 * Empty event type that BaseFragment.onResume posts on the default EventBus on every resume.
 */
package com.ixmeno.tipspro.app.storage.events;

public class OnResumeFragmentEvent {
}
