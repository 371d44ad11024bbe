/*
 * Stand-in for the parallaxlistview library's ParallaxScrollEvent (the library is not served here).
 * Here: told on each scroll how far the parallax header has scrolled away (0 at rest, 1 when the
 * scroll equals the header's height or more), with the screen density and the header view.
 */
package com.poliveira.apps.parallaxlistview;

import android.view.View;

public interface ParallaxScrollEvent {

    void onScroll(double scrollPercentage, double density, View parallaxView);
}
