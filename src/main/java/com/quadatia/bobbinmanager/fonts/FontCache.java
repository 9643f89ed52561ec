/*
 * Loads Typeface objects from app assets once per asset path and keeps them in a map on one shared
 * instance, so later requests for the same path reuse the loaded typeface.
 */
package com.quadatia.bobbinmanager.fonts;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

public class FontCache {

    /**
     * Created on the first getInstance call.
     */
    static FontCache instance = null;
    HashMap<String, Typeface> typefaces;

    public FontCache() {
        typefaces = new HashMap<String, Typeface>();
    }

    public static FontCache getInstance() {
        if (instance == null) {
            instance = new FontCache();
        }
        return instance;
    }

    public Typeface getTypeface(String name, Context context) {
        // The context is used only on a cache miss; the loaded typeface is stored under the same
        // name.
        Typeface result = typefaces.get(name);
        if (result == null) {
            result = Typeface.createFromAsset(context.getAssets(), name);
            typefaces.put(name, result);
        }
        return result;
    }
}
