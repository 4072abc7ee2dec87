/*
 * ListView adapter that shows Message entries as a time, an optional date and status text. The
 * dashboard flag, fixed at construction, selects a compact layout without the date for every row.
 * getView splits each message's date-time string on spaces to fill the date and time fields, and
 * turns its StatusEnum into localized text.
 */
package com.vallenor.ctpcontrolmobile.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.framework.base.BaseFragmentActivity;
import com.vallenor.ctpcontrolmobile.App;
import com.vallenor.ctpcontrolmobile.R;
import com.vallenor.ctpcontrolmobile.models.StatusEnum;
import com.vallenor.ctpcontrolmobile.modelsNew.Message;

import java.util.List;

public class MessageListAdapter extends BaseAdapter {

    protected BaseFragmentActivity mContext = null;
    protected List<Message> messageList = null;
    boolean fromDashboard = false;

    public MessageListAdapter(BaseFragmentActivity ctx, List<Message> list, boolean dashboard) {

        mContext = ctx;
        messageList = list;
        fromDashboard = dashboard;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        Message message = messageList.get(position);
        ViewHolder holder = null;

        if (view == null) {

            // The flag never changes for an adapter, so a recycled view always matches the layout
            // expected here.
            view = App.getInflater(mContext).inflate(fromDashboard ? R.layout.list_item_dashboard_message : R.layout.list_item_message, null);

            holder = new ViewHolder();

            // In dashboard mode holder.date stays null; every later use is guarded by the same
            // flag.
            if (!fromDashboard)
                holder.date = (TextView) view.findViewById(R.id.date);
            holder.time = (TextView) view.findViewById(R.id.time);
            holder.message = (TextView) view.findViewById(R.id.message);

            view.setTag(holder);

        } else
            holder = (ViewHolder) view.getTag();

        // "<date> <time>" gives the date from part 0 and the time from part 1. A value with no
        // space puts the whole string in both.
        String[] dateAndHour = message.getDateTime().split(" ");

        if (!fromDashboard)
            holder.date.setText(dateAndHour[0]);

        if (dateAndHour.length > 1)
            holder.time.setText(dateAndHour[1]);
        else
            holder.time.setText(dateAndHour[0]);

        StatusEnum statusEnum = message.getMessage();
        // A null status writes an empty string, which also clears text left over on a recycled
        // row.
        if(statusEnum != null) {
            holder.message.setText(statusEnum.getText(mContext));
        }else holder.message.setText("");

        return view;
    }

    @Override
    public int getCount() {

        return messageList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {

        return 0;
    }

    public class ViewHolder {

        TextView date;
        TextView time;
        TextView message;
    }
}
