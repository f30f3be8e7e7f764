/*
 * Shows the about screen: a back button that finishes the activity, the about layout with a
 * clickable link text and a buy button that opens the vendor site, and a logo image sized to the
 * screen width.
 */
package com.velrotro.imit.activity.more;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrotro.base.BaseActivity;
import com.velrotro.imit.R;
import com.velrotro.imit.data.content.IMitConstant;
import com.velrotro.imit.util.AppUtil;

public class AboutActivity extends BaseActivity {

	ImageView iv_logo;
	/**
	 * Ratio of screen width to the about bitmap's width, set in initUI and used to scale the logo
	 * view's height.
	 */
	float rate = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initUI() {
		super.initUI();

		//计算图片的相关参数
		Bitmap aboutBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.imit_about_img);
		// The bitmap is decoded only to read its size; for example, screenW 1080 and width 720
		// give rate 1.5, so a 400-pixel-high image yields a 600-pixel view.
		int bitW = aboutBitmap.getWidth();
		rate = (float) IMitConstant.screenW / bitW;

		setLeftButton(R.drawable.button_back2_selector, 0,
				new View.OnClickListener() {
			
					@Override
					public void onClick(View v) {
						AboutActivity.this.finish();
					}
				});
		setRightButton(View.INVISIBLE);
		setTopText(R.string.about);
		setCenterView(R.layout.about_layout);
		setLogoVisable(View.INVISIBLE);
		iv_logo = (ImageView) findViewById(R.id.about_logo_iv);

		final Button button = (Button) findViewById(R.id.about_buy_button);
		button.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				AppUtil.openBrowser(AboutActivity.this,
						"http://www.meter-vendor.example");
			}
		});

		/*
		 * 设置超链接
		 */
		TextView tv;
		tv = (TextView) findViewById(R.id.about_cenLink_tv);
		// LinkMovementMethod makes the links in this text view respond to taps.
		tv.setMovementMethod(LinkMovementMethod.getInstance());
		
		//对底部图片的缩放处理
		iv_logo.setMinimumHeight((int)(aboutBitmap.getHeight()*rate));		
		// Setting the minimum and maximum to the same value pins the view's height to the scaled
		// value.
		iv_logo.setMaxHeight((int)(aboutBitmap.getHeight()*rate));
	}
}
