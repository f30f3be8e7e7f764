// Stand-in for the HiPermission library, written for this project.
package me.weyye.hipermission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks the camera, fine location and external storage permissions (no dialog is shown).
 *
 * <p>checkMutiPermission reports onGuarantee(permission, index) for each granted one. If all are
 * granted it calls onFinish(). Otherwise it calls onDeny(permission, index) for each missing one
 * and, when the context is an Activity on API 23 or later, asks the system for the missing ones.
 * The result of that request is not awaited and not reported; onClose() is never called.
 */
public class HiPermission {

	/** Request code used for Activity.requestPermissions. */
	public static final int REQUEST_CODE = 0x4850;

	private static final String[] PERMISSIONS = {
			Manifest.permission.CAMERA,
			Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.WRITE_EXTERNAL_STORAGE };

	private final Context context;
	private int animStyle;

	private HiPermission(Context context) {
		this.context = context;
	}

	public static HiPermission create(Context context) {
		return new HiPermission(context);
	}

	/** Stored only: there is no dialog to animate. */
	public HiPermission animStyle(int style) {
		this.animStyle = style;
		return this;
	}

	public void checkMutiPermission(PermissionCallback callback) {
		List<String> missing = new ArrayList<String>();
		List<Integer> missingIndex = new ArrayList<Integer>();
		for (int i = 0; i < PERMISSIONS.length; i++) {
			if (context.checkCallingOrSelfPermission(PERMISSIONS[i]) == PackageManager.PERMISSION_GRANTED) {
				if (callback != null) {
					callback.onGuarantee(PERMISSIONS[i], i);
				}
			} else {
				missing.add(PERMISSIONS[i]);
				missingIndex.add(i);
			}
		}
		if (missing.isEmpty()) {
			if (callback != null) {
				callback.onFinish();
			}
			return;
		}
		if (callback != null) {
			for (int i = 0; i < missing.size(); i++) {
				callback.onDeny(missing.get(i), missingIndex.get(i));
			}
		}
		requestFromActivity(missing.toArray(new String[missing.size()]));
	}

	/** Activity.requestPermissions exists from API 23 on; the result is not awaited. */
	private void requestFromActivity(String[] permissions) {
		if (context instanceof Activity && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			((Activity) context).requestPermissions(permissions, REQUEST_CODE);
		}
	}
}
