/*
 * ListView adapter with the same rows as MessageListAdapter, but it reads LogEntity fields
 * directly. dateTime is split on spaces into date and time, and message is turned into text
 * through getText with the activity context. The dashboard flag chosen at construction picks the
 * compact layout, which has no date.
 */
package com.vallenor.ctpcontrolmobile.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.framework.base.BaseFragmentActivity;
import com.vallenor.ctpcontrolmobile.App;
import com.vallenor.ctpcontrolmobile.R;
import com.vallenor.ctpcontrolmobile.models.LogEntity;

import java.util.List;

public class MessagesListAdapter extends BaseAdapter {

    protected BaseFragmentActivity mContext = null;
    protected List<LogEntity> entityList = null;
    boolean fromDashboard = false;

    public MessagesListAdapter(BaseFragmentActivity ctx, List<LogEntity> list, boolean dashboard) {

        mContext = ctx;
        entityList = list;
        fromDashboard = dashboard;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        ViewHolder holder = null;
        LogEntity entity = entityList.get(position);

        if (view == null) {

            // The layout choice is fixed per adapter, so recycled views always have the fields
            // this method expects.
            view = App.getInflater(mContext).inflate(fromDashboard ? R.layout.list_item_dashboard_message : R.layout.list_item_message, null);

            holder = new ViewHolder();

            if (!fromDashboard)
                holder.date = (TextView) view.findViewById(R.id.date);
            holder.time = (TextView) view.findViewById(R.id.time);
            holder.message = (TextView) view.findViewById(R.id.message);

            view.setTag(holder);

        } else
            holder = (ViewHolder) view.getTag();

        // Splits on single spaces, so "a  b" gives ["a", "", "b"] and the time shown would be the
        // empty part.
        String[] arrDateTimes = entity.dateTime.split(" ");

        if (!fromDashboard)
            holder.date.setText(arrDateTimes[0]);

        if (arrDateTimes.length > 1)
            holder.time.setText(arrDateTimes[1]);
        else
            holder.time.setText(arrDateTimes[0]);

        // entity.message must be set; its text is resolved against mContext.
        holder.message.setText(entity.message.getText(mContext));

        return view;
    }

    @Override
    public int getCount() {

        return entityList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {

        return 0;
    }

    /**
     * Caches one row's views; date stays null for dashboard rows.
     */
    public class ViewHolder {

        TextView date;
        TextView time;
        TextView message;
    }
}
