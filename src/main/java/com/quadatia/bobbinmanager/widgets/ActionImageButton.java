/*
 * Image button that shows a text glyph in a font named in layout attributes as its image. It reads
 * the same four attributes as ActionButton, fetches the typeface from FontCache and sets a
 * TextIconDrawable built from them.
 */
package com.quadatia.bobbinmanager.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.quadatia.bobbinmanager.R;
import com.quadatia.bobbinmanager.fonts.FontCache;
import com.rey.material.widget.d;

public class ActionImageButton extends d {

	public ActionImageButton(Context context) {
		super(context);
	}

	public ActionImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(attrs);
	}
	
	public ActionImageButton(Context context, AttributeSet attrs, int style) {
		super(context, attrs, style);
		readAttributes(attrs);
	}
	
	private void readAttributes(AttributeSet attrs)
	{
		// Uses the ActionButton styleable, so the four reads below take the same indices 0 to 3 in
		// the same order.
		TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ActionButton);
		int n = 0;
		String fontName = a.getString(n++);
		String title = a.getString(n++);
		float size = a.getDimension(n++, 0);
		int color = a.getColor(n++, 0xff005500);
		a.recycle();


		FontCache fontCache = FontCache.getInstance();
		Typeface tf = fontCache.getTypeface(fontName, getContext());
		
		TextIconDrawable icon = new TextIconDrawable(title, tf, size, color);
		
		// Sets the icon as the button's image rather than as a compound drawable beside text.
		setImageDrawable(icon);
	}
}
