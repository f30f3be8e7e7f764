/*
 * Gives subclasses a screen with a top bar: onCreate removes the window title, installs
 * base_layout, then calls the initUI and initListener hooks that subclasses override. The setters
 * reach into base_layout's top bar by view id, and setCenterView appends a subclass layout into
 * its centre area. Because of this, all of them work only after onCreate has set the content view.
 */
package com.velrotro.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrotro.imit.R;

/**
 * Base of the screens built on base_layout: a top bar (left button, logo, title, right button)
 * above centerlayout, which setCenterView fills.
 */
public class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before setContentView, because Android rejects window feature requests
		// once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.base_layout);
		// The hooks run only after the layout is set, so overrides can look up its views.
		initUI();
		initListener();
	}

	protected void initUI() {
	}

	protected void initListener() {
	}

	/**
	 * A secondRes of 0 leaves the button without an image.
	 */
	public void setLeftButton(int backgroundRes, int secondRes, View.OnClickListener listener) {
		setButton((ImageView) findViewById(R.id.topview_bt_left), backgroundRes, secondRes, listener);
	}

	public void setRightButton(int backgroundRes, int secondRes, View.OnClickListener listener) {
		setButton((ImageView) findViewById(R.id.topview_bt_right), backgroundRes, secondRes, listener);
	}

	public void setRightButton(int visibility) {
		findViewById(R.id.topview_bt_right).setVisibility(visibility);
	}

	/**
	 * Both top-bar buttons share this. It sets the background, and sets the image only when
	 * secondRes is nonzero, so a 0 keeps any image set earlier. It then shows the button and
	 * replaces its listener.
	 */
	private void setButton(ImageView button, int backgroundRes, int secondRes, View.OnClickListener listener) {
		button.setBackgroundResource(backgroundRes);
		if (secondRes != 0) {
			button.setImageResource(secondRes);
		}
		button.setVisibility(View.VISIBLE);
		button.setOnClickListener(listener);
	}

	public void setTopText(int resId) {
		((TextView) findViewById(R.id.topview_tv_center)).setText(resId);
	}

	public void setTopText(String text) {
		((TextView) findViewById(R.id.topview_tv_center)).setText(text);
	}

	/**
	 * Inflates the layout into centerlayout, so findViewById finds its views afterwards.
	 */
	public void setCenterView(int layoutRes) {
		LinearLayout center = (LinearLayout) findViewById(R.id.centerlayout);
		// With attachToRoot true the layout is appended to centerlayout, so calling this twice
		// stacks both layouts instead of replacing the first.
		LayoutInflater.from(this).inflate(layoutRes, center, true);
	}

	public void setLogoVisable(int visibility) {
		findViewById(R.id.topview_main_logo_iv).setVisibility(visibility);
	}
}
