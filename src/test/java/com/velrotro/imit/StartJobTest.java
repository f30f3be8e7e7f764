/*
 * Drives the welcome activity through its two start paths and checks where each leads. The first
 * test pages through the guide and checks the dots and the start button, then clicks through to
 * the main screen. The second sets the static IMitConstant.isFrist flag to false, seeds database
 * rows, and checks which rows survive and when the main screen opens. Both tests get the activity
 * through launcher().
 */
package com.velrotro.imit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.velrotro.imit.activity.WelcomeActivity;
import com.velrotro.imit.activity.main.MeterMainActivity;
import com.velrotro.imit.data.bean.MeasureData;
import com.velrotro.imit.data.bean.RecordData;
import com.velrotro.imit.data.content.IMitConstant;
import com.velrotro.imit.data.manager.MeasureDataDaoManager;
import com.velrotro.imit.data.manager.RecordDataDaoManager;

import org.junit.Test;

import java.time.Duration;

/** Job 1: the start from the launcher activity. */
public class StartJobTest extends AppTestCase {

	/**
	 * Resolves the launch intent as the system would, and fails if the manifest names no launcher
	 * or a different class, before any screen is checked.
	 */
	private WelcomeActivity launcher() {
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertNotNull("no launcher activity", intent);
		assertEquals(WelcomeActivity.class.getName(), intent.getComponent().getClassName());
		return launch(WelcomeActivity.class, intent).get();
	}

	/**
	 * Checks every dot, not only the selected one: the selected index must show
	 * visio_home_pages_down and all others visio_home_pages, so a dot left highlighted from the
	 * previous page also fails.
	 */
	private static void assertDot(ViewGroup dots, int selected) {
		for (int i = 0; i < dots.getChildCount(); i++) {
			assertTrue("dot " + i, shows(dots.getChildAt(i),
					i == selected ? R.drawable.visio_home_pages_down : R.drawable.visio_home_pages));
		}
	}

	@Test
	public void firstRunShowsFiveGuidePagesWithDotsAndTheStartButtonOnTheFifthOpensTheMainScreen() {
		WelcomeActivity welcome = launcher();
		ViewPager pager = (ViewPager) welcome.findViewById(R.id.main_viewPager);
		ViewGroup dots = (ViewGroup) welcome.findViewById(R.id.main_viewGroup);
		View start = welcome.findViewById(R.id.welcome_start_btn);
		assertEquals(5, pager.getAdapter().getCount());
		assertEquals(5, dots.getChildCount());
		assertDot(dots, 0);

		// On the first run a full second passes with guide_iv1 gone and no activity started, so
		// nothing here advances by timer.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.GONE, welcome.findViewById(R.id.guide_iv1).getVisibility());
		assertNull(shadowOf(welcome).getNextStartedActivity());

		// Each page is selected without smooth scrolling, and the looper is idled so page-change
		// callbacks run before the checks. The start button may show only on index 4, the fifth
		// page.
		for (int page = 1; page < 5; page++) {
			pager.setCurrentItem(page, false);
			shadowOf(Looper.getMainLooper()).idle();
			for (int i = 0; i < pager.getChildCount(); i++) {
				assertNotNull(((ImageView) pager.getChildAt(i)).getDrawable());
			}
			assertDot(dots, page);
			assertEquals(page == 4 ? View.VISIBLE : View.GONE, start.getVisibility());
		}
		// Going back one page hides the button again; index 4 brings it back before the click.
		pager.setCurrentItem(3, false);
		assertEquals(View.GONE, start.getVisibility());
		pager.setCurrentItem(4, false);

		click(welcome, R.id.welcome_start_btn);
		assertEquals(MeterMainActivity.class.getName(),
				shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
		assertTrue(welcome.isFinishing());
		// The start button clears the first-run flag, which the later-run test sets by hand.
		assertFalse(IMitConstant.isFrist);
	}

	@Test
	public void laterRunsDeleteUnsavedRowsAndOpenTheMainScreenAfterOneSecond() {
		IMitConstant.isFrist = false;
		// Seeds four rows: a record named P1 and an unnamed record, plus a measure row linked to
		// P1's id and one left at its defaults.
		RecordData saved = new RecordData();
		saved.setRecordName("P1");
		int savedId = (int) RecordDataDaoManager.getInstance().addRecordData(saved);
		RecordDataDaoManager.getInstance().addRecordData(new RecordData());
		MeasureData kept = new MeasureData();
		kept.setRecord_Id(savedId);
		MeasureDataDaoManager.getInstance().addMeasureData(kept);
		MeasureDataDaoManager.getInstance().addMeasureData(new MeasureData());

		WelcomeActivity welcome = launcher();
		shadowOf(Looper.getMainLooper()).idle();
		// After launch and one idle, only P1 and its linked measure row remain; the unnamed record
		// and the unlinked measure row are gone.
		assertEquals(1, RecordDataDaoManager.getInstance().getAllRecordDatas().size());
		assertEquals(1, MeasureDataDaoManager.getInstance().getMeasureDatas().size());
		assertEquals(savedId, MeasureDataDaoManager.getInstance().getMeasureDatas().get(0).getRecord_Id());

		// Nothing starts within 900 ms, and the next 100 ms, one second in all, opens
		// MeterMainActivity and finishes the welcome screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
		assertNull(shadowOf(welcome).getNextStartedActivity());
		assertFalse(welcome.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(MeterMainActivity.class.getName(),
				shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
		assertTrue(welcome.isFinishing());
	}
}
