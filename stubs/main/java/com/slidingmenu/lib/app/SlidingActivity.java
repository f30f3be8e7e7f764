// Stand-in for the SlidingMenu library's SlidingActivity, written for this project.
package com.slidingmenu.lib.app;

import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import com.slidingmenu.lib.SlidingMenu;

/**
 * A FragmentActivity whose window content is a {@link SlidingMenu} holding the page and the menus.
 *
 * <p>Nothing touches the window before {@link #setContentView(int)}, so subclasses may call
 * requestWindowFeature after super.onCreate. The menu containers are in the activity's view tree,
 * so fragment transactions can use ids from the menu layouts.
 *
 * <p>Back: while a menu is open, the Back key is taken in {@link #dispatchKeyEvent} (the press is
 * consumed and the menu closes when the key is released), so a subclass's onBackPressed override
 * is not reached. Only when no menu is open does the key go on to the normal Back handling.
 */
public class SlidingActivity extends FragmentActivity {

	private SlidingMenu slidingMenu;

	public SlidingMenu getSlidingMenu() {
		if (slidingMenu == null) {
			slidingMenu = new SlidingMenu(this);
		}
		return slidingMenu;
	}

	/** Inflates the page into the sliding menu and makes the sliding menu the window content. */
	@Override
	public void setContentView(int layoutResID) {
		getSlidingMenu().setContent(layoutResID);
		super.setContentView(getSlidingMenu());
	}

	/** Inflates the left menu. May be called before or after setContentView. */
	public void setBehindContentView(int layoutResID) {
		// Nothing here checks that both layouts were set, unlike the library's SlidingActivity,
		// which throws IllegalStateException in onPostCreate when setBehindContentView and
		// setContentView were not both called in onCreate.
		getSlidingMenu().setMenu(layoutResID);
	}

	public void showMenu() {
		getSlidingMenu().showMenu();
	}

	public void showSecondaryMenu() {
		getSlidingMenu().showSecondaryMenu();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && slidingMenu != null
				&& slidingMenu.isMenuShowing()) {
			if (event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled()) {
				slidingMenu.showContent();
			}
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	/** For subclasses that call super.onBackPressed(): closes an open menu first. */
	@Override
	public void onBackPressed() {
		if (slidingMenu != null && slidingMenu.isMenuShowing()) {
			slidingMenu.showContent();
		} else {
			super.onBackPressed();
		}
	}
}
