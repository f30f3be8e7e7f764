/*
 * Lists saved recordings as RecordData rows. A sideways swipe on a row reveals its delete button,
 * and a tap opens RecordHistoryActivity for that record. showDeleteBtnPosition is shared by all
 * rows: getView shows the button only at that position, and each handler updates it and calls
 * notifyDataSetChanged so visible rows are rebound. A delete removes the record through
 * RecordDataDaoManager first and drops it from the adapter only if that succeeds.
 */
package com.velrotro.imit.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrotro.imit.R;
import com.velrotro.imit.activity.main.RecordHistoryActivity;
import com.velrotro.imit.data.bean.RecordData;
import com.velrotro.imit.data.manager.RecordDataDaoManager;

import java.util.List;

public class RecordsAdapter extends ArrayAdapter<RecordData> {
	private String TAG = "RecordsAdapter";

	private int count;
	/**
	 * -1 means no row shows its delete button.
	 */
	private int showDeleteBtnPosition = -1;
	/**
	 * This is the same list given to ArrayAdapter, so setList and remove both change what getCount
	 * returns.
	 */
	private List<RecordData> datas;
	private LayoutInflater inflater;
	private RecordDataDaoManager daoManager;
	private Context context;

	@Override
	public int getCount() {
		return this.datas.size();
	}

	@Override
	public RecordData getItem(int position) {
		// Positions past the end fall back to the last record; for example, position 4 of 2
		// records gives index 1. An empty list throws.
		return datas.size() <= position ? datas.get(datas.size() - 1) : datas
				.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public RecordsAdapter(Context context, List<RecordData> recordDataList) {
		super(context, 0, recordDataList);
		this.daoManager = RecordDataDaoManager.getInstance();
		this.datas = recordDataList;
		inflater = LayoutInflater.from(context);
		this.context = context;
	}

	public void setList(RecordData rapidData) {
		datas.add(rapidData);
		notifyDataSetChanged();
	}

	private static class ViewHolder {
		TextView recordName_tv;
		TextView dataNum_tv;
		TextView recordDate_tv;
		TextView recordStartTime_tv;
		RelativeLayout history_itemView;
		Button deleteButton;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		try {
		final RecordData record = getItem(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.imitdatadetails_listitem, null);
			holder.recordName_tv = (TextView) convertView.findViewById(R.id.record_name_tv);
			holder.dataNum_tv = (TextView) convertView.findViewById(R.id.record_datasnum_tv);
			holder.recordDate_tv = (TextView) convertView.findViewById(R.id.record_date_tv);
			holder.recordStartTime_tv = (TextView) convertView.findViewById(R.id.record_starttime_tv);
			holder.deleteButton = (Button) convertView.findViewById(R.id.history_delete_btn);
			holder.history_itemView = (RelativeLayout) convertView
			.findViewById(R.id.history_item_layout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// This is set on every bind because rows are recycled and would otherwise keep the button
		// state of the record they showed before.
		if (position == getShowDeleteBtnPosition()) {
			holder.deleteButton.setVisibility(View.VISIBLE);
		} else {
			holder.deleteButton.setVisibility(View.INVISIBLE);
		}

		holder.recordName_tv.setText(record.getRecordName());
		// Appending an empty string turns the sample count into text, so setText is not given an
		// int, which TextView would read as a resource id.
		holder.dataNum_tv.setText(record.getSamples() + "");
		holder.recordDate_tv.setText(record.getDate());
		holder.recordStartTime_tv.setText(record.getStartTime());

		holder.history_itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		final ViewHolder itemHolder = holder;
		holder.history_itemView.setOnTouchListener(new View.OnTouchListener() {
			private float x = 0;
			private float ux = 0;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// Pressed colour is applied on touch down and cleared on release or cancel.
					itemHolder.history_itemView.setBackgroundResource(R.color.listview_press_color);
					x = event.getX();
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					itemHolder.history_itemView.setBackgroundResource(0);
					ux = event.getX();
					if (itemHolder.deleteButton != null) {
						// A release more than 20 units from the press in x is a swipe. For
						// example, down at 40 and up at 75 gives 35, which shows the button, or
						// hides it if it was showing.
						float distanceX = Math.abs(x - ux);
						Log.d(TAG, "dddd:" + distanceX);
						if (distanceX > 20) {
							if (itemHolder.deleteButton.getVisibility() == View.VISIBLE) {
								itemHolder.deleteButton.setVisibility(View.INVISIBLE);
								setShowDeleteBtnPosition(-1);
							} else {
								setShowDeleteBtnPosition(position);
								itemHolder.deleteButton.setVisibility(View.VISIBLE);
							}
						} else {
							// A short tap opens the history only while the button is hidden; with
							// the button showing, the tap just closes it.
							if (itemHolder.deleteButton.getVisibility() == View.INVISIBLE) {
								Log.d(TAG, "item selected,data id:" + record.getRecord_Id());
								Intent intent = new Intent(context, RecordHistoryActivity.class);
								Bundle bd = new Bundle();
								bd.putString("name", record.getRecordName());
								// The record goes in whole as a Serializable, with its name and id
								// also under their own keys.
								bd.putSerializable("record_object", record);
								bd.putInt("record_Id", record.getRecord_Id());

								intent.putExtras(bd);
								context.startActivity(intent);
							}
								itemHolder.deleteButton.setVisibility(View.INVISIBLE);
								setShowDeleteBtnPosition(-1);
							
						}
						// Rebinding clears the button from any other row, since the getView check
						// matches only the stored position.
						notifyDataSetChanged();
					}
				}else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					itemHolder.history_itemView.setBackgroundResource(0);
				}
				// Returning true consumes each event, so this listener gets the release that
				// follows its press.
				return true;
			}
		});

			holder.deleteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The position is reset before removal so the row that shifts into this slot
					// does not open its button.
					if (daoManager.deleteRecordData(record)) {
						setShowDeleteBtnPosition(-1);
						RecordsAdapter.this.remove(record);
					}
				}
			});
		} catch (Exception e) {

		}
		return convertView;
	}

	public int getShowDeleteBtnPosition() {
		return showDeleteBtnPosition;
	}

	public void setShowDeleteBtnPosition(int showDeleteBtnPosition) {
		this.showDeleteBtnPosition = showDeleteBtnPosition;
	}

	class DeleteClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
		}
	}
}
