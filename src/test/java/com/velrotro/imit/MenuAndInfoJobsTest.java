/*
 * Drives the main screen's sliding menus and the information screens under Robolectric. Each test
 * launches an activity, clicks or touches views, and then reads either the intents Robolectric
 * recorded or the state of the views. Helpers pop started intents, press Back through the
 * key-event path and idle the main looper, and check that image views hold decoded bitmaps.
 * Started intents queue per activity, so each click is followed by exactly one pop before the next
 * click; this keeps each target matched to its row.
 */
package com.velrotro.imit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrotro.imit.activity.main.MeterMainActivity;
import com.velrotro.imit.activity.more.AboutActivity;
import com.velrotro.imit.activity.more.BluetoothConectionHelpActivity;
import com.velrotro.imit.activity.more.ExportDataActivity;
import com.velrotro.imit.activity.more.GuideActivity;
import com.velrotro.imit.activity.more.HelpActivity;
import com.velrotro.imit.activity.more.MaintenanceCaseActivity;
import com.velrotro.imit.activity.more.ManualActivity;
import com.velrotro.imit.activity.more.MoreAppActivity;
import com.velrotro.imit.activity.more.SafetyTipsActivity;
import com.velrotro.imit.ui.fragment.LeftFragment;
import com.velrotro.imit.ui.fragment.RightFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashSet;
import java.util.Set;

/**
 * Jobs 11 (left menu and the sliding menus of the main screen), 12 (about), 13 (help and info)
 * and 18 (console sample screen).
 */
public class MenuAndInfoJobsTest extends AppTestCase {

	/**
	 * Sends a full down and up Back pair through dispatchKeyEvent, as a device would. It then
	 * idles the main looper so that posted menu work and any dialog settle before the caller
	 * asserts.
	 */
	static void pressBack(Activity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Fails with a message naming the source activity when a click started nothing, instead of
	 * failing later on a null intent.
	 */
	private static Intent started(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started from " + from, intent);
		return intent;
	}

	/**
	 * Relies on the picture view ids being consecutive, so firstId + i reaches the i-th picture.
	 * For example, a count of 5 checks firstId through firstId + 4. A drawable that is not a
	 * BitmapDrawable, or that has no bitmap, fails with its index.
	 */
	private static void assertPictures(Activity activity, int firstId, int count) {
		for (int i = 0; i < count; i++) {
			Drawable picture = ((ImageView) activity.findViewById(firstId + i)).getDrawable();
			assertTrue("picture " + i, picture instanceof BitmapDrawable
					&& ((BitmapDrawable) picture).getBitmap() != null);
		}
	}

	@Test
	public void leftMenuRowsOpenTheirScreens() {
		MeterMainActivity main = launch(MeterMainActivity.class, null).get();
		click(main, R.id.topview_bt_left);
		// The left top button opens the sliding menu. The left frame then holds a LeftFragment,
		// whose about row is on screen.
		assertTrue(main.getSlidingMenu().isMenuShowing());
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.left_flt) instanceof LeftFragment);
		assertTrue(main.findViewById(R.id.more_about_layout).isShown());

		int[] rows = { R.id.more_about_layout, R.id.more_exportData_layout, R.id.more_help_layout,
				R.id.more_mCase_layout, R.id.more_moreApp_layout };
		Class<?>[] screens = { AboutActivity.class, ExportDataActivity.class, HelpActivity.class,
				MaintenanceCaseActivity.class, MoreAppActivity.class };
		// Rows and screens are parallel arrays: the i-th row must open the i-th screen, and each
		// click's intent is popped before the next click.
		for (int i = 0; i < rows.length; i++) {
			click(main, rows[i]);
			assertEquals(screens[i].getName(), started(main).getComponent().getClassName());
		}
	}

	@Test
	public void openMenusTurnTheTopButtonsIntoBackIconsAndBackClosesThemFirst() {
		MeterMainActivity main = launch(MeterMainActivity.class, null).get();
		View left = main.findViewById(R.id.topview_bt_left);
		View right = main.findViewById(R.id.topview_bt_right);
		// The history fragment's root view is taken before any menu opens, so its visibility can
		// be checked as the menus change.
		View history = main.getSupportFragmentManager().findFragmentById(R.id.right_flt).getView();

		click(main, R.id.topview_bt_left);
		assertTrue(shows(left, R.drawable.imit_home_button_back1));
		assertTrue(shows(right, R.drawable.imit_home_button_back2));
		// Back with a menu open closes the menu first and raises no dialog, and both top buttons
		// return to their normal selectors.
		pressBack(main);
		assertFalse(main.getSlidingMenu().isMenuShowing());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(shows(left, R.drawable.button_information_selector));
		assertTrue(shows(right, R.drawable.button_history_selector));

		click(main, R.id.topview_bt_right);
		assertTrue(main.getSlidingMenu().isMenuShowing());
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.right_flt) instanceof RightFragment);
		// Opening the right menu shows the history list while the rows of the left menu are
		// hidden.
		assertTrue(history.isShown());
		assertFalse(main.findViewById(R.id.more_about_layout).isShown());
		assertTrue(shows(left, R.drawable.imit_home_button_back1));
		pressBack(main);
		assertFalse(history.isShown());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(shows(right, R.drawable.button_history_selector));
	}

	@Test
	public void aboutScalesTheLogoToTheScreenWidthAndOpensTheVendorSite() {
		AboutActivity about = launch(AboutActivity.class, null).get();
		ImageView logo = (ImageView) about.findViewById(R.id.about_logo_iv);
		// The expected logo height is the screen width scaled by 48/64. For example, a width of
		// 320 pixels gives 320 * 48 / 64 = 240. Integer arithmetic multiplies first, so truncation
		// happens only once, at the division.
		int height = about.getResources().getDisplayMetrics().widthPixels * 48 / 64;
		assertEquals(height, logo.getMinimumHeight());
		assertEquals(height, logo.getMaxHeight());

		click(about, R.id.about_buy_button);
		Intent site = started(about);
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		assertEquals("http://www.meter-vendor.example", site.getDataString());

		TextView link = (TextView) about.findViewById(R.id.about_cenLink_tv);
		// The link text needs LinkMovementMethod so that its single URL span responds to taps.
		assertTrue(link.getMovementMethod() instanceof LinkMovementMethod);
		assertEquals(1, link.getUrls().length);

		click(about, R.id.topview_bt_left);
		assertTrue(about.isFinishing());
	}

	@Test
	public void helpRowsOpenTheirPagesOnTouchUpAndThePicturePagesShowTheirPictures() {
		HelpActivity help = launch(HelpActivity.class, null).get();
		int[] rows = { R.id.help_bluetoothHelp_layout, R.id.help_userManual_layout, R.id.help_safety_layout };
		Class<?>[] pages = { BluetoothConectionHelpActivity.class, GuideActivity.class, SafetyTipsActivity.class };
		for (int i = 0; i < rows.length; i++) {
			View row = help.findViewById(rows[i]);
			// Down and up share one timestamp and one point. The row acts only on the up event, so
			// nothing may have started after the down.
			long now = SystemClock.uptimeMillis();
			row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
			assertNull(shadowOf(help).getNextStartedActivity());
			row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
			assertEquals(pages[i].getName(), started(help).getComponent().getClassName());
		}

		GuideActivity guide = launch(GuideActivity.class, null).get();
		assertEquals(guide.getString(R.string.howToUse),
				((TextView) guide.findViewById(R.id.topview_tv_center)).getText().toString());
		// The guide page holds a single child in its center layout.
		assertEquals(1, ((ViewGroup) guide.findViewById(R.id.centerlayout)).getChildCount());
		// Five safety pictures and eight manual pictures are checked, each reached through
		// consecutive ids.
		assertPictures(launch(SafetyTipsActivity.class, null).get(), R.id.safet_iv1, 5);
		assertPictures(launch(ManualActivity.class, null).get(), R.id.how_to_use1, 8);
	}

	@Test
	public void moreAppsRowsOpenStorePagesAndExportAndMaintenanceShowOnlyTheTopBar() {
		MoreAppActivity more = launch(MoreAppActivity.class, null).get();
		// A set collects the store addresses, so the final size shows that the three rows open
		// three different pages rather than one page three times.
		Set<String> pages = new HashSet<String>();
		for (int row : new int[] { R.id.firstRow, R.id.secondRow, R.id.thirdRow }) {
			click(more, row);
			Intent store = started(more);
			assertEquals(Intent.ACTION_VIEW, store.getAction());
			assertTrue(store.getDataString(), store.getDataString().startsWith("https://play.google.com/store/apps/details?id="));
			pages.add(store.getDataString());
		}
		assertEquals(3, pages.size());

		// The export and maintenance screens keep their top bar visible but leave the center
		// layout empty.
		for (Class<? extends Activity> type : new Class[] { ExportDataActivity.class, MaintenanceCaseActivity.class }) {
			Activity screen = launch(type, null).get();
			assertTrue(screen.findViewById(R.id.topview).isShown());
			assertEquals(0, ((ViewGroup) screen.findViewById(R.id.centerlayout)).getChildCount());
		}
	}

	@Test
	public void consoleSampleScreenOpensWithItsLayout() {
		// This is the console library's own sample activity. The first child of its content root
		// is expected to be a text view showing the hello_world string.
		Activity sample = launch(com.velrotro.library.console.MainActivity.class, null).get();
		View content = ((ViewGroup) sample.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(sample.getString(com.velrotro.library.console.R.string.hello_world),
				((TextView) content).getText().toString());
		assertNotEquals(View.GONE, content.getVisibility());
	}
}
