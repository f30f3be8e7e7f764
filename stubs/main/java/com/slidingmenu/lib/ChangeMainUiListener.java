// Stand-in for the SlidingMenu library's ChangeMainUiListener, written for this project.
package com.slidingmenu.lib;

/** Told when the page is hidden by a menu (false) and when it shows again (true). */
public interface ChangeMainUiListener {
	void changeTopButton(boolean isShowMainPage);
}
