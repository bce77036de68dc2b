/*
 * Puts a small red label over a corner of another view. The constructor takes the target's place
 * in its parent, with the same index and layout params, inside a new FrameLayout. The target fills
 * that frame and the badge is added after it, so it draws on top. The badge stays hidden until
 * show.
 */
package com.zalrara.base.util;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/** A small badge drawn over a corner of a target view (the target is wrapped in a FrameLayout). */
public class BadgeView extends TextView {
	public static final int POSITION_TOP_LEFT = 1, POSITION_TOP_RIGHT = 2, POSITION_BOTTOM_LEFT = 3, POSITION_BOTTOM_RIGHT = 4;
	/**
	 * Top right unless setBadgePosition changes it.
	 */
	private int position = POSITION_TOP_RIGHT;

	public BadgeView(Context context, View target) {
		super(context);
		setTextColor(Color.WHITE);
		setTextSize(10);
		setGravity(Gravity.CENTER);
		setBackgroundColor(Color.RED);
		setVisibility(View.GONE);
		// A null target or one without a ViewGroup parent leaves the badge unattached, and the
		// position is not applied.
		if (target != null && target.getParent() instanceof ViewGroup) {
			ViewGroup parent = (ViewGroup) target.getParent();
			int index = parent.indexOfChild(target);
			ViewGroup.LayoutParams lp = target.getLayoutParams();
			parent.removeView(target);
			FrameLayout box = new FrameLayout(context);
			parent.addView(box, index, lp);
			box.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			box.addView(this);
			applyPosition();
		}
	}

	public void setBadgePosition(int position) {
		this.position = position;
		applyPosition();
	}

	private void applyPosition() {
		// Does nothing until the badge sits in a FrameLayout; a position set earlier is used on
		// the next call here.
		if (!(getParent() instanceof FrameLayout)) return;
		int g;
		switch (position) {
		case POSITION_TOP_LEFT: g = Gravity.TOP | Gravity.LEFT; break;
		case POSITION_BOTTOM_LEFT: g = Gravity.BOTTOM | Gravity.LEFT; break;
		case POSITION_BOTTOM_RIGHT: g = Gravity.BOTTOM | Gravity.RIGHT; break;
		// Any value other than the four constants falls back to top right.
		default: g = Gravity.TOP | Gravity.RIGHT;
		}
		setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, g));
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}
}
