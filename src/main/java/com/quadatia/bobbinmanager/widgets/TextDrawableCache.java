/*
 * Process-wide cache that hands out one TextIconDrawable for each combination of typeface, text,
 * dimension resource and color. getDrawable builds a lookup key and creates and stores a drawable
 * only on a miss, resolving the dimension resource at that point.
 */
package com.quadatia.bobbinmanager.widgets;

import android.content.Context;
import android.graphics.Typeface;

import com.quadatia.bobbinmanager.util.HashUtils;

import java.util.HashMap;

public class TextDrawableCache {

	private static TextDrawableCache sInstance = null;
	private HashMap<CacheKey, TextIconDrawable> cache = new HashMap<CacheKey, TextIconDrawable>();

	public static TextDrawableCache getInstance() {
		if (sInstance == null) {
			sInstance = new TextDrawableCache();
		}

		return sInstance;
	}

	private TextDrawableCache() {

	}

	public TextIconDrawable getDrawable(Context context, Typeface typeface, String text, int dimenRes, int color) {

		// A fresh key is built on each call only as a probe. Equality and hashing cover all four
		// fields, so equal values find the stored entry.
		CacheKey key = new CacheKey();
		key.typeface = typeface;
		key.text = text;
		key.dimenRes = dimenRes;
		key.color = color;

		TextIconDrawable drawable = cache.get(key);

		if (drawable == null) {
			drawable = new TextIconDrawable(text, typeface, context.getResources().getDimension(dimenRes), color);
			cache.put(key, drawable);
		}

		// Callers passing equal arguments share one instance, so bounds or other state changed by
		// one caller is seen by all of them.
		return drawable;
	}

	private static class CacheKey {
		Typeface typeface;
		String text;
		int dimenRes;
		int color;

		@Override
		public boolean equals(Object o) {
			CacheKey other = (CacheKey) o;
			return HashUtils.equal(typeface, other.typeface)
					&& HashUtils.equal(text, other.text)
					&& dimenRes == other.dimenRes && color == other.color;
		}

		@Override
		public int hashCode() {
			// Hashes the same four fields that equals compares, so keys that are equal always land
			// in the same bucket.
			return HashUtils.hash(typeface, text, dimenRes, color);
		}
	}

}
