/*
 * Button that can show a text glyph, drawn in a font named in layout attributes, as its left icon.
 * The constructors that take attributes read the font name, text, size and color, then fetch the
 * typeface from FontCache and attach a TextIconDrawable built from them.
 */
package com.quadatia.bobbinmanager.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.quadatia.bobbinmanager.R;
import com.quadatia.bobbinmanager.fonts.FontCache;
import com.rey.material.widget.Button;

public class ActionButton extends Button {

	public ActionButton(Context context) {
		super(context);
	}

	public ActionButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(attrs);
	}
	
	public ActionButton(Context context, AttributeSet attrs, int style) {
		super(context, attrs, style);
		readAttributes(attrs);
	}
	
	private void readAttributes(AttributeSet attrs)
	{
		TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ActionButton);
		// Each n++ read takes the next styleable index from 0 to 3, so the order of these reads
		// must match the attribute order in R.styleable.ActionButton.
		int n = 0;
		String fontName = a.getString(n++);
		String title = a.getString(n++);
		float size = a.getDimension(n++, 0);
		int color = a.getColor(n++, 0xff005500);
		a.recycle();

		// When the font name or text is missing or empty, the method returns before any drawable
		// is set, leaving a plain button.
		if ( fontName == null || title == null || fontName.isEmpty() || title.isEmpty() )
			return;
		
		FontCache fontCache = FontCache.getInstance();
		Typeface tf = fontCache.getTypeface(fontName, getContext());
		
		TextIconDrawable icon = new TextIconDrawable(title, tf, size, color);
		
		// setCompoundDrawables uses the drawable's own bounds, which the TextIconDrawable
		// constructor has already set to a size-by-size square.
		setCompoundDrawables(icon, null, null, null);
		setCompoundDrawablePadding(0);
	}
}
