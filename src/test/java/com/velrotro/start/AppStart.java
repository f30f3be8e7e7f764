/*
 * Sets up Bluetooth, storage and permissions before the first activity is built, then follows the
 * launcher to the screen it hands over to, and prints that screen's visible views with their ids
 * and texts.
 */
package com.velrotro.start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velrotro.stub.Dt6650Tester;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;

/**
 * The start: runs the app in its host, Robolectric, as a phone would. It sets up what the phone
 * gives, launches the manifest's launcher activity, runs the main looper past the splash and
 * prints the screen shown. Run it with: mvn -B -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The adapter is enabled and a device named DT6650 is added to its bonded set. The three
		// permissions granted below are the ones the HiPermission stub checks.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		Dt6650Tester.bond("00:11:22:33:44:55", "DT6650");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);

		// The class comes from the manifest's launch intent rather than being named here, so the
		// printout follows whatever launcher the manifest declares.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity shown = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
				.setup().get();
		// 1100 ms passes the one-second timer. Only if the launcher is then finishing and has
		// started another activity is that activity built and printed; otherwise the launcher
		// itself is printed, as on the first-run guide.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		Intent next = shadowOf(shown).getNextStartedActivity();
		if (shown.isFinishing() && next != null) {
			shown = Robolectric.buildActivity(
					Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
					.setup().get();
			shadowOf(Looper.getMainLooper()).idle();
		}
		System.out.println("Screen: " + shown.getClass().getName());
		print(shown.getWindow().getDecorView(), "");
	}

	/**
	 * Walks the tree depth first with two spaces per level, skipping an invisible view together
	 * with all its children.
	 */
	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Names only ids in the 0x7f package space, the app's own resources; framework ids and
		// View.NO_ID, which is not above zero, print no name.
		String id = view.getId() > 0 && (view.getId() >>> 24) == 0x7f
				? view.getResources().getResourceEntryName(view.getId()) : "";
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		// A group with no id and no text prints no line, but its children are still printed one
		// level deeper.
		if (!id.isEmpty() || !text.isEmpty() || !(view instanceof ViewGroup)) {
			System.out.println(indent + view.getClass().getSimpleName() + " " + id + text);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), indent + "  ");
			}
		}
	}
}
