/*
 * Menu fragment that inflates main_left and sends clicks on its five rows to one shared listener.
 * The listener maps the clicked row's id to an activity class and starts that activity from the
 * host activity.
 */
package com.velrotro.imit.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velrotro.imit.R;
import com.velrotro.imit.activity.more.AboutActivity;
import com.velrotro.imit.activity.more.ExportDataActivity;
import com.velrotro.imit.activity.more.HelpActivity;
import com.velrotro.imit.activity.more.MaintenanceCaseActivity;
import com.velrotro.imit.activity.more.MoreAppActivity;

/**
 * Left sliding menu: each row of main_left opens one of the "more" screens.
 */
public class LeftFragment extends Fragment {
	private View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With a null parent the root's layout params are dropped, and the returned view is
		// attached by the fragment manager.
		view = inflater.inflate(R.layout.main_left, null);
		// The listener field is set at construction, before onCreateView runs, so it is non-null
		// here.
		initListener();
		return view;
	}

	private void initListener() {
		view.findViewById(R.id.more_about_layout).setOnClickListener(clickListener);
		view.findViewById(R.id.more_exportData_layout).setOnClickListener(clickListener);
		view.findViewById(R.id.more_help_layout).setOnClickListener(clickListener);
		view.findViewById(R.id.more_mCase_layout).setOnClickListener(clickListener);
		view.findViewById(R.id.more_moreApp_layout).setOnClickListener(clickListener);
	}

	/**
	 * One instance serves every row, and the clicked view's id picks the target screen.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Class<?> target;
			switch (v.getId()) {
			case R.id.more_about_layout:
				target = AboutActivity.class;
				break;
			case R.id.more_exportData_layout:
				target = ExportDataActivity.class;
				break;
			case R.id.more_help_layout:
				target = HelpActivity.class;
				break;
			case R.id.more_mCase_layout:
				target = MaintenanceCaseActivity.class;
				break;
			case R.id.more_moreApp_layout:
				target = MoreAppActivity.class;
				break;
			default:
				// An unknown id starts nothing, so a row wired up without a matching case does
				// nothing.
				return;
			}
			// getActivity() supplies the context for the Intent and is null while the fragment is
			// detached.
			startActivity(new Intent(getActivity(), target));
		}
	};
}
