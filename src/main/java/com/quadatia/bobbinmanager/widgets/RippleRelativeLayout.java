/*
 * RelativeLayout that routes touch, background and click handling through a lazily created e
 * instance held in rippleManager. Every constructor passes its attributes and style arguments to
 * that instance's a method. Touch events reach it after the layout's own handling, and click
 * listeners are registered through it rather than directly.
 */
package com.quadatia.bobbinmanager.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.rey.material.widget.e;

public class RippleRelativeLayout extends RelativeLayout {

	public RippleRelativeLayout(Context context) {
		super(context);

		initRipple(context, null, 0, 0);
	}

	public RippleRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		initRipple(context, attrs, 0, 0);
	}

	public RippleRelativeLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);

		initRipple(context, attrs, defStyle, 0);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public RippleRelativeLayout(Context context, AttributeSet attrs,
			int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);

		initRipple(context, attrs, defStyle, defStyleRes);
	}

	public void addRipple() {

		e.a(this);
	}

	// *************************************** RIPPLE********************************************************************************************
	protected void initRipple(Context context, AttributeSet attrs,
			int defStyleAttr, int defStyleRes) {

		getRippleManager().a(this, context, attrs, defStyleAttr, defStyleRes);
	}

	private e rippleManager;

	/**
	 * The instance is created on first use under a lock on the e class and is reused by every
	 * later call.
	 */
	protected e getRippleManager() {

		if (rippleManager == null) synchronized (e.class) {
			if (rippleManager == null) rippleManager = new e();
		}
		return rippleManager;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// super runs first, so the layout's normal touch handling always happens. The result is
		// true if either the layout or the e instance consumed the event.
		boolean r = super.onTouchEvent(event);
		return getRippleManager().a(this, event) || r;
	}

	@Override
	public void setBackground(Drawable background) {

		// keep the ripple drawable and hand it the new background
		Drawable current = getBackground();
		// A new background that is itself a com.rey.material.b.e, or any background when the
		// current one is not of that type, replaces the current background through super.
		if (current instanceof com.rey.material.b.e && !(background instanceof com.rey.material.b.e))
			((com.rey.material.b.e) current).a(background);
		else
			super.setBackground(background);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void setBackgroundDrawable(Drawable background) {

		// keep the ripple drawable and hand it the new background
		Drawable current = getBackground();
		// Uses the same branching as setBackground, applied to the older setter.
		if (current instanceof com.rey.material.b.e && !(background instanceof com.rey.material.b.e))
			((com.rey.material.b.e) current).a(background);
		else
			super.setBackgroundDrawable(background);
	}

	@Override
	public void setOnClickListener(View.OnClickListener l) {

		e rippleManager = getRippleManager();
		// The identity check ends the recursion. Any other listener, null included, is passed to
		// the instance's a method, and this method is then called again with rippleManager, which
		// takes the super branch.
		if (l == rippleManager)
			super.setOnClickListener(l);
		else {
			rippleManager.a(l);
			setOnClickListener(rippleManager);
		}
	}
}
