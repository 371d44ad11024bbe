/*
 * Caches typefaces keyed by asset path, so later calls for the same path return the Typeface
 * created the first time instead of reading the asset again.
 */
package com.ixmeno.tipspro.app.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * Typefaces from the assets, each loaded once.
 */
public class TTFaces {

    private static final HashMap<String, Typeface> cache = new HashMap<>();

    public static Typeface getFont(Context context, String assetPath) {
        Typeface typeface = cache.get(assetPath);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
            cache.put(assetPath, typeface);
        }
        return typeface;
    }
}
