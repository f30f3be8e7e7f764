/*
 * Shows a list of three other apps; each row opens its store page in a browser through AppUtil.
 */
package com.velrotro.imit.activity.more;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.velrotro.base.BaseActivity;
import com.velrotro.imit.R;
import com.velrotro.imit.util.AppUtil;

public class MoreAppActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initUI() {
		super.initUI();

		setLeftButton(R.drawable.button_back2_selector, 0, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MoreAppActivity.this.finish();
			}
		});
		setRightButton(View.INVISIBLE);
		
		setTopText(R.string.moreApp);
		setCenterView(R.layout.more_app_layout);
		setLogoVisable(View.INVISIBLE);
		
		// rows and strings are parallel arrays: row i opens strings[i], so both must keep the same
		// length and order.
		final int[] rows = {R.id.firstRow, R.id.secondRow, R.id.thirdRow};
		final String[] strings = {"https://play.google.com/store/apps/details?id=com.cem.iDMM",
				"https://play.google.com/store/apps/details?id=com.cem.iCare",
				"https://play.google.com/store/apps/details?id=com.cem.client.Meterbox.iLDM"};
		for(int i=0;i<rows.length;i++){
			RelativeLayout row = (RelativeLayout) findViewById(rows[i]);
			// Copied to a final local because the anonymous listener can capture only final
			// variables; for example, tapping secondRow gives index 1 and the second URL.
			final int index = i;
			row.setOnClickListener(new RelativeLayout.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					AppUtil.openBrowser(MoreAppActivity.this, strings[index]);
				}
			});
		}
	}
	
}
