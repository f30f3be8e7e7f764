/*
 * Shows eight how-to-use pictures: after the header and layout are set, each picture is decoded
 * from resources with memory-saving options and put into its matching image view.
 */
package com.velrotro.imit.activity.more;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.velrotro.base.BaseActivity;
import com.velrotro.imit.R;

public class ManualActivity extends BaseActivity {

	ImageView how_iv[] = new ImageView[8];
	Bitmap how_bit[] = new Bitmap[8];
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
		// RGB_565 stores two bytes per pixel instead of four and drops alpha; the purgeable flags
		// let the system free pixel data under memory pressure where supported.
		options1.inPreferredConfig = Bitmap.Config.RGB_565;
		options1.inPurgeable = true;
		options1.inInputShareable = true;
		setCenterView(R.layout.manual_layout);
		setTopText(R.string.howToUse);
		setRightButton(View.INVISIBLE);
		setLogoVisable(View.INVISIBLE);
		setLeftButton(R.drawable.button_back2_selector, 0, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ManualActivity.this.onBackPressed();
			}
		});
		// The layout must already be set, or findViewById returns null and setImageBitmap throws.
		// The bitmaps stay referenced in how_bit for the activity's life.
		for (int i = 0; i < 8; i++) {
			// The id + i and drawable + i steps only work if how_to_use1..8 and help_how1..8 are
			// consecutive generated ints in that order.
			how_iv[i] = (ImageView) findViewById(R.id.how_to_use1 + i);
			how_bit[i] = BitmapFactory.decodeStream(
					getResources().openRawResource(R.drawable.help_how1 + i),
					null, options1);
			how_iv[i].setImageBitmap(how_bit[i]);
		}

	}
}
