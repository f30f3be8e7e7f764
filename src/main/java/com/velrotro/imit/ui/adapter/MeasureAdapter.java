/*
 * Shows MeasureData rows in a list and lets a sideways swipe reveal a delete button on one row.
 * showDeleteBtnPosition is the only state shared between rows. getView shows the button only on
 * the row at that position, and the touch and click handlers change it and then call
 * notifyDataSetChanged so every visible row is rebound. A delete removes the row from the database
 * through MeasureDataDaoManager and then from the adapter.
 */
package com.velrotro.imit.ui.adapter;

import android.content.Context;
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
import com.velrotro.imit.data.bean.MeasureData;
import com.velrotro.imit.data.manager.MeasureDataDaoManager;

import java.util.List;

public class MeasureAdapter extends ArrayAdapter<MeasureData> {
	private String TAG = "MeasureAdapter";

	private int count;
	/**
	 * -1 means no row shows its delete button.
	 */
	private int showDeleteBtnPosition = -1;
	/**
	 * This is the same list handed to ArrayAdapter, so setList and remove both change what
	 * getCount reports.
	 */
	private List<MeasureData> datas;
	private LayoutInflater inflater;
	private MeasureDataDaoManager daoManager;
	private Context context;

	@Override
	public int getCount() {
		return this.datas.size();
	}

	@Override
	public MeasureData getItem(int position) {
		// Positions past the end map to the last item: with 3 items, position 5 gives index 2. An
		// empty list throws.
		return datas.size() <= position ? datas.get(datas.size() - 1) : datas
				.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public MeasureAdapter(Context context, List<MeasureData> recordDataList) {
		super(context, 0, recordDataList);
		this.daoManager = MeasureDataDaoManager.getInstance();
		this.datas = recordDataList;
		inflater = LayoutInflater.from(context);
		this.context = context;
	}

	public void setList(MeasureData rapidData) {
		datas.add(rapidData);
		notifyDataSetChanged();
	}

	private static class ViewHolder {
		TextView data_name;
		TextView function;
		TextView parameters;
		TextView result;
		TextView dataTime;
		RelativeLayout measure_itemView;
		Button deleteButton;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		try {
		final MeasureData measure = getItem(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.dataview_item, null);
			holder.data_name = (TextView) convertView.findViewById(R.id.show_name_tv);
			holder.function = (TextView) convertView.findViewById(R.id.show_function_tv);
			holder.parameters = (TextView) convertView.findViewById(R.id.show_parameters_tv);
			holder.result = (TextView) convertView.findViewById(R.id.show_result_tv);
			holder.dataTime = (TextView) convertView.findViewById(R.id.show_datetime_tv);
			holder.deleteButton = (Button) convertView.findViewById(R.id.item_del_button);
			holder.measure_itemView = (RelativeLayout) convertView
			.findViewById(R.id.dataview_item_rel);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Rows are recycled, so visibility is set on every bind; otherwise a reused row could keep
		// another row's button.
		if (position == getShowDeleteBtnPosition()) {
			holder.deleteButton.setVisibility(View.VISIBLE);
		} else {
			holder.deleteButton.setVisibility(View.INVISIBLE);
		}

		holder.data_name.setText(measure.getData_Name());
		holder.function.setText(measure.getFunction());
		holder.parameters.setText(measure.getParameters());
		holder.result.setText(measure.getResult());
		holder.dataTime.setText(measure.getDateTime());

		// The final copy lets the listener reach this row's views.
		final ViewHolder itemHolder = holder;

		holder.measure_itemView.setOnTouchListener(new View.OnTouchListener() {
			private float x = 0;
			private float ux = 0;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					x = event.getX();
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					ux = event.getX();
					if (itemHolder.deleteButton != null) {
						// A release more than 20 units sideways from the press counts as a swipe
						// and toggles the button; for example, down at 100 and up at 130 gives 30.
						// Anything shorter is a tap, which hides the button.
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
							if (itemHolder.deleteButton.getVisibility() == View.INVISIBLE) {
							}
								itemHolder.deleteButton.setVisibility(View.INVISIBLE);
								setShowDeleteBtnPosition(-1);
							
						}
						// Rebinding here hides the button on any other row that showed it, since
						// only one position is kept.
						notifyDataSetChanged();
					}
				}else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
				}
				// Returning true takes every event, so the row keeps receiving the release after a
				// press.
				return true;
			}
		});

			holder.deleteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The row leaves the list only when the database delete reports success. The
					// position is reset first so no row inherits the open button.
					if (daoManager.deleteMeasureData(measure)) {
						setShowDeleteBtnPosition(-1);
						MeasureAdapter.this.remove(measure);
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

}
