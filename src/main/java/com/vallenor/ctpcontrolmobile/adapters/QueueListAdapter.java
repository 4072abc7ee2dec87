/*
 * Renders a list of Job queue entries as rows with a status icon and up to seven text columns: id,
 * name, percent done, media, sep name, start time and end time. Which columns show follows seven
 * flags of a CheckBoxesState that setColumnsVisibility can replace, after which every visible row
 * is rebound. Rows are recycled through a ViewHolder in the view tag, so each bind resets text,
 * typeface, visibility, background and icon.
 */
package com.vallenor.ctpcontrolmobile.adapters;

import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.framework.base.BaseFragmentActivity;
import com.vallenor.ctpcontrolmobile.App;
import com.vallenor.ctpcontrolmobile.R;
import com.vallenor.ctpcontrolmobile.modelsNew.CheckBoxesState;
import com.vallenor.ctpcontrolmobile.modelsNew.Job;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class QueueListAdapter extends BaseAdapter {

	protected BaseFragmentActivity mContext;
	protected List<Job> entityList;
	private CheckBoxesState checkBoxesState;

	public QueueListAdapter(BaseFragmentActivity context, List<Job> list, CheckBoxesState checkBoxesState) {
		this.mContext = context;
		this.entityList = list;
		this.checkBoxesState = checkBoxesState;
	}

	// updates column visibility
	public void setColumnsVisibility(CheckBoxesState checkBoxesState) {
		this.checkBoxesState = checkBoxesState;
	    // Rebinding every visible row is what applies the new flags, since getView reads
	    // checkBoxesState on each call.
	    notifyDataSetChanged(); // Notify the ListView to redraw
	}
	
	@Override
	public int getCount() {
		Log.e("Queue adapter", "Count:" + entityList.size());
		return entityList.size();
	}

	@Override
	public Object getItem(int position) {
		// Jobs are not exposed through getItem; getView reads entityList by position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position,  View view,  ViewGroup parent) {
		Log.w("Queue adapter", "getView, position: " + position);
		ViewHolder holder;
		if (view == null) {
			view = App.getInflater(mContext).inflate(R.layout.list_item_queue, null);
			holder = new ViewHolder();
			holder.status = (ImageView) view.findViewById(R.id.status); 
			holder.queue_entry_id = (TextView) view.findViewById(R.id.queue_entry_id);
			holder.job_name = (TextView) view.findViewById(R.id.job_name); 
			holder.percent_completed = (TextView) view.findViewById(R.id.percent_completed);
			holder.media_name = (TextView) view.findViewById(R.id.media_name);
			holder.sep_name = (TextView) view.findViewById(R.id.sep_name);
			holder.start_time = (TextView) view.findViewById(R.id.start_time);
			holder.end_time = (TextView) view.findViewById(R.id.end_time);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		final Job entity = entityList.get(position);	

		holder.queue_entry_id.setText(String.valueOf(entity.getJobId()));
		// A left-to-right mark is put before the job and media names so that text starting with
		// right-to-left or neutral characters is laid out left to right.
		holder.job_name.setText("\u200E" + entity.getJobName());
		holder.percent_completed.setText(entity.getPercentCompleted() + mContext.getString(R.string.percent));
		holder.media_name.setText("\u200E" + entity.getMediaName());
		holder.sep_name.setText(entity.getSepName());
		holder.start_time.setText(getDateString(entity.getStartTime()));
		holder.end_time.setText(getDateString(entity.getEndTime()));

		// The typeface is set back to normal on every bind so no styling left on a recycled row
		// carries over.
		holder.queue_entry_id.setTypeface(null, Typeface.NORMAL);
		holder.job_name.setTypeface(null, Typeface.NORMAL);
		holder.percent_completed.setTypeface(null, Typeface.NORMAL);
		holder.media_name.setTypeface(null, Typeface.NORMAL);
		holder.sep_name.setTypeface(null, Typeface.NORMAL);
		holder.start_time.setTypeface(null, Typeface.NORMAL);
		holder.end_time.setTypeface(null, Typeface.NORMAL);

		// Flags one to seven map in order to the id, name, percent, media, sep, start and end
		// columns.
		setColumnVisibility(holder.queue_entry_id, checkBoxesState.isCheckBox1Checked());
		setColumnVisibility(holder.job_name, checkBoxesState.isCheckBox2Checked());
		setColumnVisibility(holder.percent_completed, checkBoxesState.isCheckBox3Checked());
		setColumnVisibility(holder.media_name, checkBoxesState.isCheckBox4Checked());
		setColumnVisibility(holder.sep_name, checkBoxesState.isCheckBox5Checked());
		setColumnVisibility(holder.start_time, checkBoxesState.isCheckBox6Checked());
		setColumnVisibility(holder.end_time, checkBoxesState.isCheckBox7Checked());

		view.setBackgroundResource(R.color.background_light_gray);
		holder.status.setVisibility(View.VISIBLE);
		// Each known exposure status picks its icon; any other value clears the image with
		// resource 0 while the view itself stays visible.
		switch (entity.getExposureStatus()) {
		case Running:
			holder.status.setBackgroundResource(R.drawable.job_running_black_2);
			break;
		case Waiting:
			holder.status.setBackgroundResource(R.drawable.job_waiting_black_2);
			break;
		case Hold:
			holder.status.setBackgroundResource(R.drawable.job_on_hold_black_2);
			break;
		case Completed:
			holder.status.setBackgroundResource(R.drawable.job_success_black_2);
			break;
		case Failed:
			holder.status.setBackgroundResource(R.drawable.job_failed_black_2);
			break;
		default:
			holder.status.setBackgroundResource(0);
		}

		return view;
	}  

	/**
	 * GONE rather than INVISIBLE is used, so hidden columns give up their width to the visible
	 * ones.
	 */
	private void setColumnVisibility(View v, boolean show) {
		if (show) {
			v.setVisibility(View.VISIBLE);
		}
		else {
			v.setVisibility(View.GONE);
		}
	}

	public static String getDateString(Date date) {
		// A missing start or end time shows as an empty cell.
		if (date == null) {
			return "";
		}
		// A new formatter is made on each call, so no formatter instance is shared; the pattern
		// gives a 24-hour time with seconds in the default time zone.
		SimpleDateFormat formatter = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );
		String dateString = formatter.format(date);
		return dateString;
	}

	/**
	 * Fields are package-private and are filled once when a row is inflated.
	 */
	public class ViewHolder {
		ImageView status;
		TextView queue_entry_id;
		TextView job_name;
		TextView percent_completed;
		TextView media_name;
		TextView sep_name;
		TextView start_time;
		TextView end_time;
	}
}
