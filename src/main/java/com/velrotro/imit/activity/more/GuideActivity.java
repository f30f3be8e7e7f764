/*
 * Shows the how-to-use guide layout under the BaseActivity header, with the right button and logo
 * hidden and a back button that goes through the normal back-press handling.
 */
package com.velrotro.imit.activity.more;

import android.os.Bundle;
import android.view.View;

import com.velrotro.base.BaseActivity;
import com.velrotro.imit.R;

public class GuideActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initUI() {
		super.initUI();
		setCenterView(R.layout.guidelayout);
		setTopText(R.string.howToUse);
		setRightButton(View.INVISIBLE);
		setLogoVisable(View.INVISIBLE);

		setLeftButton(R.drawable.button_back2_selector, 0, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GuideActivity.this.onBackPressed();
			}
		});
	}
}
