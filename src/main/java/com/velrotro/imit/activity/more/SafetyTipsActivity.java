/*
 * Shows five safety tip pictures, decoding each drawable with memory-saving options and placing it
 * in its image view after the header and layout are set.
 */
package com.velrotro.imit.activity.more;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.velrotro.base.BaseActivity;
import com.velrotro.imit.R;

public class SafetyTipsActivity extends BaseActivity {

	ImageView safe_iv[] = new ImageView[5];
	Bitmap safe_bit[] = new Bitmap[5];
	BitmapFactory.Options options1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initUI() {
		super.initUI();

		// 图片优化技术
		options1 = new BitmapFactory.Options();
		// Each pixel takes two bytes with no alpha, and the purgeable flags allow the pixel memory
		// to be reclaimed where the platform supports it.
		options1.inPreferredConfig = Bitmap.Config.RGB_565;
		options1.inPurgeable = true;
		options1.inInputShareable = true;
		setTopText(R.string.safetyTips);
		setLeftButton(R.drawable.button_back2_selector, 0,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						SafetyTipsActivity.this.onBackPressed();
					}
				});
		setRightButton(View.INVISIBLE);
		setCenterView(R.layout.safety_tips_layout);
		setLogoVisable(View.INVISIBLE);

		// setCenterView above must run first, since the views are looked up in that layout; a
		// decode that fails returns null, which leaves the view empty.
		for (int i = 0; i < 5; i++) {
			// Relies on safet_iv1..5 and help_safety1..5 being consecutive ids in order.
			safe_iv[i] = (ImageView) findViewById(R.id.safet_iv1 + i);
			safe_bit[i] = BitmapFactory.decodeStream(
					getResources().openRawResource(R.drawable.help_safety1 + i),
					null, options1);
			safe_iv[i].setImageBitmap(safe_bit[i]);
		}

	}
}
