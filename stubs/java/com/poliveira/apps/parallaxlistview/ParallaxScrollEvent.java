/*
 * Stand-in for the parallaxlistview library's ParallaxScrollEvent (the library is not served here):
 * told how far the header has scrolled away (0 at rest, 1 at its height or more).
 */
package com.poliveira.apps.parallaxlistview;

import android.view.View;

public interface ParallaxScrollEvent {

    void onScroll(double scrollPercentage, double density, View parallaxView);
}
