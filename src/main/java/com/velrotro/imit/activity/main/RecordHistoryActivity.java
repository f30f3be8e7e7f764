/*
 * Shows the stored measurements of one saved record and lets the user share them. init reads the
 * record id, name and record object from the launching intent, loads that record's measurements
 * into a list adapter, and wires the back and share buttons. On share, the helper methods turn the
 * record and its measurements into string-array rows for CSV and PDF output. Those rows, the title
 * text and the row count go into static fields of the share screen, which is then started.
 */
package com.velrotro.imit.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.velrotro.base.BaseActivity;
import com.velrotro.imit.R;
import com.velrotro.imit.activity.share.SharePicPopupWindowForEdit;
import com.velrotro.imit.data.bean.MeasureData;
import com.velrotro.imit.data.bean.RecordData;
import com.velrotro.imit.data.manager.MeasureDataDaoManager;
import com.velrotro.imit.ui.adapter.MeasureAdapter;

import java.util.ArrayList;
import java.util.List;

public class RecordHistoryActivity extends BaseActivity {
	private ListView listView;

	private MeasureDataDaoManager manager;

	private Intent intent;
	private int id = 0;
	private String name = "";
	private RecordData data;
	private MeasureAdapter adapter;

	private List<MeasureData> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCenterView(R.layout.measuredata_layout);

		init();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * The launching intent must carry extras. record_Id selects the measurements and keys every
	 * share table; name becomes the title bar text and the mail content.
	 */
	private void init() {
		manager = MeasureDataDaoManager.getInstance();
		listView = (ListView) findViewById(R.id.measure_content);
		intent = this.getIntent();
		Bundle bd = intent.getExtras();
		id = bd.getInt("record_Id");
		name = bd.getString("name");
		data = (RecordData) bd.getSerializable("record_object");
		list = manager.getMeasureDatas(id);
		setLeftButton(R.drawable.button_back2_selector, 0, new MyListener());
		setRightButton(R.drawable.button_share_selector, 0, new ShareListener());
		setTopText(name);
		setLogoVisable(View.INVISIBLE);
		adapter = new MeasureAdapter(this, list);
		listView.setAdapter(adapter);
	}

	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			default:
				break;
			}
		}
	};

	/**
	 * PDF header labels: titles matches the seven cells of the record row, and columns matches the
	 * six cells of each measurement row.
	 */
	String[] titles = { "Name", "Company", "Address", "Operator", "Date",
			"Serial Number", "Samples" };
	String[] columns = { "NO.", "Name", "Function", "Parameters", "Result",
			"Time" };
	/**
	 * CSV headers as a single tab-joined cell each, ending in a trailing tab.
	 */
	String[] title = { "Name\tCompany\tAddress\tOperator\tDate\t"
			+ "Serial_Number\tSamples\t" };
	String[] column = { "NO.\tName\tFunction\tParameters\tResult\tTime\t" };

	/**
	 * Wraps one array as a one-row list, used for the PDF header tables.
	 */
	private List<String[]> shareToPdf(String[] content) {

		List<String[]> list = new ArrayList<String[]>();
		list.add(content);
		return list;

	}

	/**
	 * Builds the single record row; date and start time are joined with a space into the fifth
	 * cell, and the sample count becomes text by appending an empty string.
	 */
	private List<String[]> shareUserToPdf(int id, RecordData recordData) {
		List<String[]> list = new ArrayList<String[]>();

		String[] recordStr = { recordData.getRecordName(),
				recordData.getCompany(), recordData.getAddress(),
				recordData.getOperator(),
				recordData.getDate() + " " + recordData.getStartTime(),
				recordData.getSerial(), recordData.getSamples() + "" };
		list.add(recordStr);

		return list;
	}

	/**
	 * Queries the record's measurements again and numbers the rows from 1; for example, three
	 * stored measurements give rows 1, 2 and 3 with six cells each.
	 */
	private List<String[]> shareMeasureToPdf(int id, RecordData recordData) {
		List<String[]> list = new ArrayList<String[]>();
		List<MeasureData> measureDatas = MeasureDataDaoManager.getInstance()
				.getMeasureDatas(id);
		for (int i = 0; i < measureDatas.size(); i++) {
			int j = i + 1;
			MeasureData measure = measureDatas.get(i);
			String[] strarr = { j + "", measure.getData_Name(),
					measure.getFunction(), measure.getParameters(),
					measure.getResult(), measure.getDateTime() };
			list.add(strarr);
		}
		return list;
	}

	/**
	 * Row order is title header, record row, column header, then one row per measurement, so three
	 * measurements give six rows. Measurement rows here carry a seventh cell holding a single
	 * space.
	 */
	private List<String[]> shareToCSV(int id, RecordData recordData) {
		List<String[]> list = new ArrayList<String[]>();
		List<MeasureData> measureDatas = MeasureDataDaoManager.getInstance()
				.getMeasureDatas(id);

		String[] recordStr = { recordData.getRecordName(),
				recordData.getCompany(), recordData.getAddress(),
				recordData.getOperator(),
				recordData.getDate() + " " + recordData.getStartTime(),
				recordData.getSerial(), recordData.getSamples() + "" };

		list.add(title);
		list.add(recordStr);
		list.add(column);

		for (int i = 0; i < measureDatas.size(); i++) {
			int j = i + 1;
			MeasureData measure = measureDatas.get(i);
			String[] strarr = { j + "", measure.getData_Name(),
					measure.getFunction(), measure.getParameters(),
					measure.getResult(), measure.getDateTime(), " " };
			list.add(strarr);
		}
		return list;
	}

	class MyListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			finish();
		}

	}

	class ShareListener implements View.OnClickListener {

		// 分享查看历史的数据
		@Override
		public void onClick(View v) {
			Intent share_intent = new Intent();
			// SHARE_FLAG and all the data fields are assigned before the share screen is started.
			SharePicPopupWindowForEdit.SHARE_FLAG = 2;
			SharePicPopupWindowForEdit.mailContent = name;
			SharePicPopupWindowForEdit.csvDataList = shareToCSV(id,
					data);
			SharePicPopupWindowForEdit.pdfDataList_titles = shareToPdf(titles);
			SharePicPopupWindowForEdit.pdfDataList_columns = shareToPdf(columns);
			SharePicPopupWindowForEdit.pdfDataList_userinfo = shareUserToPdf(
					id, data);
			SharePicPopupWindowForEdit.pdfDataList_measure = shareMeasureToPdf(
					id, data);
			// The row count comes from a fresh query, not from the list built above.
			SharePicPopupWindowForEdit.size = MeasureDataDaoManager
					.getInstance().getMeasureDatas(id).size();

			share_intent.setClass(RecordHistoryActivity.this,
					SharePicPopupWindowForEdit.class);
			startActivity(share_intent);
		}

	}

}
