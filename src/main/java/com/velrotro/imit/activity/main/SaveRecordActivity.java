/*
 * Collects project details for the current measurement session and stores them as a new record
 * with its measurements. Fields are prefilled from the "save" shared preferences once an earlier
 * save has stored them; the sample count and start time come from the launching intent. Saving
 * writes the entries back to preferences, then runs a one-shot AsyncTask that inserts the record
 * and links the shared measurement list to it while a progress dialog shows. When the task
 * completes, the screen closes, the shared list is emptied and a refresh flag is raised. Back asks
 * whether to save first.
 */
package com.velrotro.imit.activity.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velrotro.imit.R;
import com.velrotro.imit.app.IMitApplication;
import com.velrotro.imit.data.bean.MeasureData;
import com.velrotro.imit.data.bean.RecordData;
import com.velrotro.imit.data.content.IMitConstant;
import com.velrotro.imit.data.dao.DaoCenter;
import com.velrotro.imit.data.manager.MeasureDataDaoManager;
import com.velrotro.imit.data.manager.RecordDataDaoManager;
import com.velrotro.imit.ui.view.CustomProgressDialog;
import com.velrotro.imit.util.DateUtil;

import java.util.List;

public class SaveRecordActivity extends Activity implements View.OnClickListener {
	private static final int MSG_SAVE_RECORD = 1;
	private EditText save_pro_name;
	private EditText save_comp;
	private EditText save_add;
	private EditText save_oper;
	private EditText save_ser_num;
	private TextView save_samp;
	private TextView save_time;
	private Button save;
	/**
	 * Form values copied from the views in save() and read later on the worker thread by
	 * SaveRecord.
	 */
	private String samp, name, date_time, date, time, comp, add, oper, number;
	private RecordDataDaoManager mDaoManager;
	private RecordData recordData;
	private MeasureData measureData;
	private MeasureDataDaoManager dataDaoManager;
	Intent intent;
	Bundle bd;
	DaoCenter daoCenter;
	private List<MeasureData> list;
	private ProgressBar progressBar;

	private IMitApplication application;
	private CustomProgressDialog progressDialog = null;
	private SaveTask saveTask = null;

	private static final String TAG = "SaveRecordActivity";

	SharedPreferences preferences;
	SharedPreferences.Editor editor;

	/**
	 * Stays true until the first save stores false under the isfirst key; it decides whether the
	 * form is prefilled.
	 */
	boolean isfirst;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		application = (IMitApplication) getApplication();
		setContentView(R.layout.save_layout);
		// Created once per activity; save() runs it only while it is still pending.
		saveTask = new SaveTask(this);
		mDaoManager = RecordDataDaoManager.getInstance();
		dataDaoManager = MeasureDataDaoManager.getInstance();
		intent = this.getIntent();
		bd = intent.getExtras();

		preferences = getSharedPreferences("save", MODE_PRIVATE);
		editor = preferences.edit();
		isfirst = preferences.getBoolean("isfirst", true);
		initView();

	}

	private void initView() {
		save = (Button) findViewById(R.id.save_btn);
		save.setOnClickListener(this);
		save_pro_name = (EditText) findViewById(R.id.save_project_name);
		save_comp = (EditText) findViewById(R.id.save_company);
		save_add = (EditText) findViewById(R.id.save_address);
		save_oper = (EditText) findViewById(R.id.save_operator);
		save_ser_num = (EditText) findViewById(R.id.save_serial_number);
		save_samp = (TextView) findViewById(R.id.save_samples);
		save_time = (TextView) findViewById(R.id.save_time);
		// start_time must be at least 11 characters long. date takes characters 0 to 9, and time
		// takes everything from index 11, skipping the separator at index 10; for a 19-character
		// value, time gets characters 11 to 18.
		if (bd != null) {
			samp = "" + bd.getString("measure_size");
			date_time = bd.getString("start_time") + "";
			date = date_time.substring(0, 10);
			time = date_time.substring(11, date_time.length());
			// Refers to the same list object as MeterMainActivity.measureDatasList, so the clear
			// after saving empties this one too.
			list = MeterMainActivity.measureDatasList;
			Log.w("measureDatasList.size", "size=222==" + list.size());
		}

		progressBar = (ProgressBar) findViewById(R.id.save_progress);

		save_samp.setText(samp);
		save_time.setText(date_time);

		// After an earlier save, each field is refilled with its last stored value, or with the
		// given default text where a key is absent.
		if (!isfirst) {
			save_pro_name.setText(preferences
					.getString("name", "Project Name"));
			save_comp.setText(preferences.getString("comp", "Company"));
			save_add.setText(preferences.getString("add", "Address"));
			save_oper.setText(preferences.getString("oper", "Operator"));
			save_ser_num.setText(preferences.getString("number", "12"));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.save_btn:
			Log.e("====================saverecord", "bbb");
			save();
			break;

		default:
			break;
		}
	}

	/**
	 * Stores the raw entries, empty ones included, with a synchronous commit before any record is
	 * written.
	 */
	public void save() {
		name = save_pro_name.getText() + "";
		comp = save_comp.getText() + "";
		add = save_add.getText() + "";
		oper = save_oper.getText() + "";
		number = save_ser_num.getText() + "";

		// 保存到本地
		editor.putString("name", name);
		editor.putString("comp", comp);
		editor.putString("add", add);
		editor.putString("oper", oper);
		editor.putString("number", number);
		editor.putBoolean("isfirst", false);
		editor.commit();

		// An AsyncTask runs once, so a second save, by a double tap or from the back dialog, does
		// not execute it again.
		if (saveTask.getStatus() == AsyncTask.Status.PENDING) {
			saveTask.execute();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Either choice leads to the screen closing: No finishes at once, and Yes saves and
			// finishes when the task completes.
			AlertDialog dlg = new AlertDialog.Builder(this).setTitle("Info")
					.setMessage(R.string.save)
					.setPositiveButton(R.string.save_yes, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							save();
							Log.v(TAG, "\ufffd\ufffd\ufffd\u0631\ufffd\ufffd\ufffd");
						}
					}).setNegativeButton(R.string.save_no, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					}).create();
			dlg.show();
			// The dialog's choice saves or finishes; Back itself does not leave.
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	boolean isadd = false;

	/**
	 * Runs on the worker thread. Empty text fields get default names, an empty sample count or
	 * date is left unset, and an empty time falls back to the current time.
	 */
	protected void SaveRecord() {
		recordData = new RecordData();
		if (name == null || name.equals("")) {
			recordData.setRecordName("My Project");
		} else {
			recordData.setRecordName(name);
		}

		if (comp == null || comp.equals("")) {
			recordData.setCompany("My Company");
		} else {
			recordData.setCompany(comp);
		}
		if (add == null || add.equals("")) {
			recordData.setAddress("My Address");
		} else {
			recordData.setAddress(add);
		}

		if (oper == null || oper.equals("")) {
			recordData.setOperator("My Operator");
		} else {
			recordData.setOperator(oper);
		}

		if (number == null || number.equals("")) {
			recordData.setSerial("My Serial Number");
		} else {
			recordData.setSerial(number);
		}

		if (samp == null || samp.equals("")) {
		} else {
			recordData.setSamples(Integer.parseInt(samp));
		}
		if (time == null || time.equals("")) {
			recordData.setStartTime(DateUtil.now());
		} else {
			recordData.setStartTime(time);
		}

		if (date == null || date.equals("")) {
		} else {
			recordData.setDate(date);
		}
		// Inserting the record first yields the id that the measurements are linked to; the
		// measurements receive the entered name as is, not the default.
		long recordId = mDaoManager.addRecordData(recordData);
		dataDaoManager.addMeasureData(list, recordId, name);
		isadd = true;
	}

	public class SaveTask extends AsyncTask<Integer, String, Integer> {
		private SaveRecordActivity mainFrame = null;

		public SaveTask(SaveRecordActivity mainFrame) {
			this.mainFrame = mainFrame;
		}

		@Override
		protected void onCancelled() {
			stopProgressDialog();
			super.onCancelled();
		}

		@Override
		protected Integer doInBackground(Integer... params) {

			try {
				SaveRecord();
				// The two-second sleep after saving keeps the progress dialog on screen;
				// cancel(true) from onDestroy interrupts it, and the exception is printed.
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			startProgressDialog();
		}

		/**
		 * Runs on the UI thread when the task ends normally. A cancelled task gets onCancelled
		 * instead, so the list is cleared and the refresh flag raised only on completion.
		 */
		@Override
		protected void onPostExecute(Integer result) {
			stopProgressDialog();
			finish();
			MeterMainActivity.measureDatasList.clear();
			IMitConstant.refreshRecord = true;
		}
	}

	/**
	 * Creates the dialog lazily; because stop sets it to null, each start after a stop builds a
	 * fresh dialog.
	 */
	private void startProgressDialog() {
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage("Saving...");
		}

		progressDialog.show();
	}

	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;

		}
	}

	@Override
	protected void onDestroy() {
		stopProgressDialog();
		// Cancelling here keeps onPostExecute from finishing a destroyed activity; onCancelled
		// then dismisses any dialog left showing.
		if (saveTask != null && !saveTask.isCancelled()) {
			saveTask.cancel(true);
		}

		super.onDestroy();

	}

}
