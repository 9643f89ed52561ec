/*
 * Layout subclass that sizes its actions area as a fraction of its own width. It captures the
 * width during measure and layout, and the spacing overrides derive their values from that width
 * and a content-to-action ratio that every constructor sets to 0.4.
 */
package com.quadatia.bobbinmanager.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import shared.ui.actionscontentview.ActionsContentView;

public class ActionsContentViewFb extends ActionsContentView {

	/**
	 * Updated by onMeasure and onLayout, and zero until the first measure pass.
	 */
	int width;
	float contentToActionRatio;
	
	public ActionsContentViewFb(Context context) {
		super(context);
		this.applyDefaults();
	}

	public ActionsContentViewFb(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.applyDefaults();
	}

	public ActionsContentViewFb(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.applyDefaults();
	}

	public ActionsContentViewFb(Context context, AttributeSet attrs,
			int defStyle, int defStyleR) {
		super(context, attrs, defStyle);
		this.applyDefaults();
	}

	private void applyDefaults() {
		setContentToActionRatio(0.4f);
		setSwipingType(1);
	}
	
    @Override
	protected int getActionsSpacingInternal() {
		// Equals width times (1 - ratio). For example, at 1000 px wide with ratio 0.4 this gives
		// 1000 - 400 = 600.
		return (int) (width - contentToActionRatio * width);
	}

	@Override
	protected int getSpacingInternal() {
		return getActionsSpacingWidth();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		width = right - left;
		// The width is stored before super runs, so any spacing the parent computes during this
		// pass sees the new value.
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		width = View.MeasureSpec.getSize(widthMeasureSpec);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public void setContentToActionRatio(float ratio)
	{
		this.contentToActionRatio = ratio;
		// f() is called after the assignment, so it runs with the new ratio.
		f();
	}
}
