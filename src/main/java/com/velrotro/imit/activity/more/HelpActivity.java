/*
 * Shows a help menu of three rows that open the Bluetooth help, guide and safety tips screens.
 * initUI inflates the layout and looks up the rows. initListener then attaches one shared touch
 * listener, which waits for the finger to lift and picks the target screen from the touched view's
 * id.
 */
package com.velrotro.imit.activity.more;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.velrotro.base.BaseActivity;
import com.velrotro.imit.R;

/**
 * 帮助界面
 *
 */
public class HelpActivity extends BaseActivity {
	/**
	 * 引导界面控件
	 */
	private RelativeLayout bluetoothHelpLayout, manueLayout, safetyLayout;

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
				HelpActivity.this.finish();
			}
		});
		setRightButton(View.INVISIBLE);
		setLogoVisable(View.INVISIBLE);
		
		setTopText(R.string.help);
		setCenterView(R.layout.help_layout);
		

		bluetoothHelpLayout = (RelativeLayout) findViewById(R.id.help_bluetoothHelp_layout);
		manueLayout = (RelativeLayout) findViewById(R.id.help_userManual_layout);
		safetyLayout = (RelativeLayout) findViewById(R.id.help_safety_layout);
	}

	@Override
	protected void initListener() {
		super.initListener();
		bluetoothHelpLayout.setOnTouchListener(touchListener);
		manueLayout.setOnTouchListener(touchListener);
		safetyLayout.setOnTouchListener(touchListener);
	}

	/**
	 * Created along with the activity, so it exists before initListener uses it. It returns true
	 * for every event so the row keeps receiving the gesture up to ACTION_UP; other actions are
	 * consumed without effect.
	 */
	private final View.OnTouchListener touchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {

			case MotionEvent.ACTION_UP:
				handleTouchEvent(v);
				break;
			}

			return true;
		}
	};

	/**
	 * An id other than the three rows falls to default and starts nothing.
	 */
	private void handleTouchEvent(View v) {

		switch (v.getId()) {
		case R.id.help_bluetoothHelp_layout:
			startActivity(new Intent(HelpActivity.this, BluetoothConectionHelpActivity.class));
			break;
		case R.id.help_userManual_layout:
			startActivity(new Intent(HelpActivity.this, GuideActivity.class));
			break;
		case R.id.help_safety_layout:
			startActivity(new Intent(HelpActivity.this, SafetyTipsActivity.class));
			break;
		default:
			break;
		}

	}
    /**
     * Twenty floats laid out as four rows of five; BUTTON_RELEASED has ones on its diagonal and
     * zeros elsewhere.
     */
    private static final float[] BUTTON_PRESSED = new float[] { 
    	    2.0f, 0.0f, 0.0f, 0.0f, -50.0f,
    	    0.0f, 2.0f, 0.0f, 0.0f, -50.0f,
    	    0.0f, 0.0f, 2.0f, 0.0f, -50.0f,
    	    0.0f, 0.0f, 0.0f, 5.0f, 0.0f };
    	private static final float[] BUTTON_RELEASED = new float[] { 
    	    1.0f, 0.0f, 0.0f, 0.0f, 0.0f,
    	    0.0f, 1.0f, 0.0f, 0.0f, 0.0f,
    	    0.0f, 0.0f, 1.0f, 0.0f, 0.0f,
    	    0.0f, 0.0f, 0.0f, 1.0f, 0.0f };

}
