// Stand-in for the SlidingMenu library's SlidingMenu view, written for this project.
package com.slidingmenu.lib;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Holds the page and two menus (no animation, no drag gestures).
 *
 * <p>Children: the page holder first (so findViewById finds the page's ids before any same id in
 * a menu layout), then the left and right menu holders, which are GONE while hidden. A shown menu
 * fills the whole width except the behind-offset strip on its far side; the page is moved over
 * so that its near edge shows in that strip. A tap on the strip calls {@link #showContent()}.
 *
 * <p>Mode, touch mode, shadow width and fade degree are only stored: they are looks and gestures
 * and are not drawn or acted on.
 */
public class SlidingMenu extends FrameLayout {

	public static final int LEFT = 0;
	public static final int RIGHT = 1;
	public static final int LEFT_RIGHT = 2;

	private static final int SHOWING_CONTENT = 0;
	private static final int SHOWING_LEFT = 1;
	private static final int SHOWING_RIGHT = 2;

	private final FrameLayout content;
	private final FrameLayout leftMenu;
	private final FrameLayout rightMenu;

	private int showing = SHOWING_CONTENT;
	private int behindOffset;
	private int mode = LEFT;
	private int touchModeAbove;
	private int shadowWidth;
	private float fadeDegree;
	private ChangeMainUiListener listener;
	private boolean downInStrip;

	public SlidingMenu(Context context) {
		super(context);
		content = new FrameLayout(context);
		leftMenu = new FrameLayout(context);
		rightMenu = new FrameLayout(context);
		leftMenu.setVisibility(GONE);
		rightMenu.setVisibility(GONE);
		addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(leftMenu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
				Gravity.LEFT | Gravity.TOP));
		addView(rightMenu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
				Gravity.RIGHT | Gravity.TOP));
		applyOffset();
	}

	/** Sets the page layout (used by SlidingActivity.setContentView). */
	public void setContent(int layoutRes) {
		inflateInto(content, layoutRes);
	}

	/** Sets the left menu layout (used by SlidingActivity.setBehindContentView). */
	public void setMenu(int layoutRes) {
		inflateInto(leftMenu, layoutRes);
	}

	/** Sets the right menu layout. */
	public void setSecondaryMenu(int layoutRes) {
		inflateInto(rightMenu, layoutRes);
	}

	private void inflateInto(FrameLayout holder, int layoutRes) {
		holder.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutRes, holder, true);
	}

	/**
	 * Any int is stored here; the library's setMode throws IllegalStateException for a value other
	 * than LEFT, RIGHT or LEFT_RIGHT.
	 */
	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setChangeMainUiListener(ChangeMainUiListener listener) {
		this.listener = listener;
	}

	/**
	 * Any int is stored here; the library's setTouchModeAbove throws IllegalStateException unless
	 * the value is one of its TOUCHMODE constants.
	 */
	public void setTouchModeAbove(int touchModeAbove) {
		this.touchModeAbove = touchModeAbove;
	}

	public void setShadowWidth(int shadowWidth) {
		this.shadowWidth = shadowWidth;
	}

	public void setFadeDegree(float fadeDegree) {
		this.fadeDegree = fadeDegree;
	}

	/** Pixels of the page that stay in view beside an open menu. */
	public void setBehindOffset(int behindOffset) {
		this.behindOffset = Math.max(0, behindOffset);
		applyOffset();
	}

	private void applyOffset() {
		((LayoutParams) leftMenu.getLayoutParams()).rightMargin = behindOffset;
		((LayoutParams) rightMenu.getLayoutParams()).leftMargin = behindOffset;
		requestLayout();
	}

	public void showMenu() {
		show(SHOWING_LEFT);
	}

	public void showSecondaryMenu() {
		show(SHOWING_RIGHT);
	}

	public void showContent() {
		show(SHOWING_CONTENT);
	}

	public boolean isMenuShowing() {
		return showing != SHOWING_CONTENT;
	}

	private void show(int which) {
		if (which == showing) {
			return;
		}
		showing = which;
		leftMenu.setVisibility(which == SHOWING_LEFT ? VISIBLE : GONE);
		rightMenu.setVisibility(which == SHOWING_RIGHT ? VISIBLE : GONE);
		requestLayout();
		invalidate();
		if (listener != null) {
			listener.changeTopButton(which == SHOWING_CONTENT);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Move the page aside so that only the behind-offset strip of it stays in view.
		int shift = 0;
		int width = right - left;
		if (showing == SHOWING_LEFT) {
			shift = width - behindOffset;
		} else if (showing == SHOWING_RIGHT) {
			shift = -(width - behindOffset);
		}
		int l = content.getLeft() + shift;
		content.layout(l, content.getTop(), l + content.getMeasuredWidth(),
				content.getTop() + content.getMeasuredHeight());
	}

	/** True when x is in the strip of the page left in view beside the open menu. */
	private boolean inStrip(float x) {
		if (showing == SHOWING_LEFT) {
			return x >= getWidth() - behindOffset;
		}
		if (showing == SHOWING_RIGHT) {
			return x < behindOffset;
		}
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Touches that start on the strip go to this view, not to the page under it.
		return ev.getActionMasked() == MotionEvent.ACTION_DOWN && inStrip(ev.getX());
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!isMenuShowing()) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downInStrip = inStrip(ev.getX());
			break;
		case MotionEvent.ACTION_UP:
			if (downInStrip && inStrip(ev.getX())) {
				showContent();
			}
			downInStrip = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			downInStrip = false;
			break;
		}
		return true;
	}
}
