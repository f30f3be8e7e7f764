/*
 * Shows the stored records in a list and keeps that list in step with the record store.
 * onActivityCreated runs the setup in a fixed order: initData fetches the store, the adapter is
 * built over dataList, the list view is bound, and dataList is filled. When the shared refresh
 * flag is set, onStart reloads on a worker thread, and updateHandle applies the result on its own
 * thread. The adapter always reads the same dataList object, so every refresh clears and refills
 * it rather than replacing it.
 */
package com.velrotro.imit.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velrotro.imit.R;
import com.velrotro.imit.app.IMitApplication;
import com.velrotro.imit.data.bean.RecordData;
import com.velrotro.imit.data.content.IMitConstant;
import com.velrotro.imit.data.content.IMitHistoryContent;
import com.velrotro.imit.data.manager.RecordDataDaoManager;
import com.velrotro.imit.ui.adapter.RecordsAdapter;

import java.util.ArrayList;
import java.util.List;

public class RightFragment extends Fragment{
	private   static final String TAG = "RightFragment";
	private RecordsAdapter recordsAdapter;
	/**
	 * The adapter keeps this exact list, so it must only be changed in place with clear and
	 * addAll.
	 */
	private List<RecordData> dataList = new ArrayList<RecordData>();
	private ListView measListView;
	private View view;
	private IMitApplication application ;
	private TextView historyTopText_tv;
	private LinearLayout rapidDataLayout;
	private RecordDataDaoManager recordDataDaoManager;



	@Override
	public void onAttach(Activity activity) {

		super.onAttach(activity);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// The hosting activity's Application must be an IMitApplication, or this cast throws
		// ClassCastException.
		application = (IMitApplication)getActivity().getApplication();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With a null parent, the layout_* attributes on the layout's root are not applied.
		view=inflater.inflate(R.layout.history_main, null);
		return view;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
		// This must come first, because it assigns recordDataDaoManager, which reloaDatas and the
		// reload in onStart both use.
		initData();
		// The adapter is created before initView so that setAdapter gets a non-null adapter.
		recordsAdapter = new RecordsAdapter(getActivity(), dataList);
		initView(getView());
		initListener();


		List<RecordData> qds = reloaDatas();
		dataList.clear();
		dataList.addAll(qds);
	}
	@Override
	public void onStart() {
		
		// The flag is shared and static. It is cleared as soon as the thread starts, so each time
		// it is set gives one reload. onStart runs after onActivityCreated, so
		// recordDataDaoManager is already assigned here.
		if(IMitConstant.refreshRecord){
			new Thread(){
				public void run() {
					// The worker thread touches neither the adapter nor its list; 233 carries
					// the records to updateHandle, which refills dataList and redraws.
					updateHandle.obtainMessage(233, recordDataDaoManager.getAllRecordDatas()).sendToTarget();
				};
			}.start();
			IMitConstant.refreshRecord=false;
		}

		super.onStart();
	}
	
	@Override
	public void onResume() {
	
		super.onResume();
		// On every resume, the delete-button position is reset to -1 and the list is redrawn.
		clearDeleteBtn();
	}
	@Override
	public void onPause() {

		super.onPause();
	}

	@Override
	public void onStop() {

		super.onStop();
	}

	@Override
	public void onDestroyView() {

		super.onDestroyView();
	}
	@Override
	public void onDestroy() {
	
		super.onDestroy();
	}
	@Override
	public void onDetach() {
		super.onDetach();
	}

	private void initListener() {		
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			v.getId();
			// Empties the shared collection of item ids, whichever view was clicked.
			IMitHistoryContent.getDataItemIds().clear();
		}
	};
	

	private List<RecordData> reloaDatas() {

		return  recordDataDaoManager.getAllRecordDatas();
	}

	/**
	 * Built when the fragment is constructed, so it is bound to that thread's Looper, and
	 * handleMessage runs there.
	 */
	private Handler updateHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 233: the record list was reloaded; msg.obj holds the records
			case 233:
				dataList.clear();
				dataList.addAll((List<RecordData>) msg.obj);
				recordsAdapter.notifyDataSetChanged();
				break;
			default:
				// Any other what value, such as the 234 sent by update, resets the delete-button
				// position without calling notifyDataSetChanged.
				recordsAdapter.setShowDeleteBtnPosition(-1);
				break;
			}
		};
	};
	public void initData(){
		recordDataDaoManager = RecordDataDaoManager.getInstance();
		// This also queries every record once; the result stays local.
		List<RecordData> list=recordDataDaoManager.getAllRecordDatas();

	}
	public void initView(View view){
		measListView = (ListView) view.findViewById(R.id.history_listview);
		measListView.setAdapter(recordsAdapter);
		
	}
	public void clearDeleteBtn() {
		recordsAdapter.setShowDeleteBtnPosition(-1);
		recordsAdapter.notifyDataSetChanged();
	}
	/**
	 * A false argument does nothing. A true argument queues 234, which handleMessage sends to its
	 * default branch.
	 */
	public void update(boolean isUpdate){
		if(isUpdate){
			Message message=Message.obtain();
			message.what = 234;
			updateHandle.sendMessage(message);
		}
	}
}
