/*
 * ListView adapter that draws one row per CTPMedia cassette from the list passed at construction.
 * getView inflates list_item_cassette only for new rows and caches its child views in a ViewHolder
 * tag, so recycled rows are just refilled. Each row shows the cassette number, media name,
 * dimensions and a status icon. It also shows media and paper-bin counters, whose icons and text
 * colours come from App helpers keyed on each counter's status. The list reference is kept as
 * given, so the owner's later changes appear after notifyDataSetChanged.
 */
package com.vallenor.ctpcontrolmobile.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.framework.base.BaseFragmentActivity;
import com.vallenor.ctpcontrolmobile.App;
import com.vallenor.ctpcontrolmobile.R;
import com.vallenor.ctpcontrolmobile.modelsNew.CTPMedia;

import java.util.List;

public class CassettesListAdapter extends BaseAdapter {

    protected BaseFragmentActivity mContext = null;
    protected List<CTPMedia> entityList = null;

    public CassettesListAdapter(BaseFragmentActivity ctx, List<CTPMedia> list) {

        mContext = ctx;
        entityList = list;
    }

    @Override
    public int getCount() {

        // The list must be non-null; the row count is simply its size.
        return entityList.size();

    }

    @Override
    public Object getItem(int position) {

        // Always null, and getItemId always 0, so neither can be used to fetch or tell apart rows.
        return null;
    }

    @Override
    public long getItemId(int position) {

        return 0;
    }

    @Override
    public View getView(int position, View view, final ViewGroup parent) {

        ViewHolder holder = null;

        if (view == null) {

            // Inflated with a null parent, so the XML root's layout params are not resolved
            // against the ListView.
            view = App.getInflater(mContext).inflate(R.layout.list_item_cassette, null);
            holder = new ViewHolder();

            holder.cassetteStatus = (ImageView) view.findViewById(R.id.cassette_status);
            holder.textCassetteLine1Nb = (TextView) view.findViewById(R.id.text_cassette_line_1_nb);
            holder.textCassetteLine1Text = (TextView) view.findViewById(R.id.text_cassette_line_1_text);
            holder.textCassetteLine2 = (TextView) view.findViewById(R.id.text_cassette_line_2);

            holder.mediaCounterStatus = (ImageView) view.findViewById(R.id.media_counter_status);
            holder.textMediaAmount = (TextView) view.findViewById(R.id.text_cassette_media_amount);

            holder.paperBinCounterStatus = (ImageView) view.findViewById(R.id.paper_bin_counter_status);
            holder.textPaperBinAmount = (TextView) view.findViewById(R.id.text_paper_bin_amount);

            // Storing the holder as the tag lets recycled rows skip every findViewById call.
            view.setTag(holder);

        } else {

            holder = (ViewHolder) view.getTag();
        }

        CTPMedia entity = entityList.get(position);


        // The cassette number is followed by the colons string resource, e.g. number 2 shows as
        // "2" plus that text.
        holder.textCassetteLine1Nb.setText(entity.getCassetteNumber() + mContext.getString(R.string.colons));
        holder.textCassetteLine1Text.setText(entity.getMediaName());
        holder.textCassetteLine2.setText(entity.getMediaDimensions());

        // "InUse" maps to the active icon, "Available" to the not-active icon, and any other value
        // to the error icon.
        holder.cassetteStatus.setBackgroundResource(entity.getCassetteStatus().equals("InUse") ? R.drawable.cassette_active : entity.getCassetteStatus().equals("Available") ? R.drawable.cassette_not_active : R.drawable.cassette_error);


        // The App helper chooses among the three drawables using the media counter status; the
        // same status sets the amount's text colour below.
        App.setBackgroundResourceNew(holder.mediaCounterStatus, entity.getMediaCounterStatus(),
                R.drawable.small_media_counter_status_0, R.drawable.small_media_counter_status_1, R.drawable.small_media_counter_status_2);

        // String.valueOf makes the amount display as text instead of being passed to setText as a
        // resource id.
        holder.textPaperBinAmount.setText(String.valueOf(entity.getPaperBinAmount()));
        App.setTextColorNew(holder.textPaperBinAmount, entity.getPaperBinCounterStatus());

        App.setBackgroundResourceNew(holder.paperBinCounterStatus, entity.getPaperBinCounterStatus(),
                R.drawable.small_paper_bin_counter_status_0, R.drawable.small_paper_bin_counter_status_1,
                R.drawable.small_paper_bin_counter_status_2);

        holder.textMediaAmount.setText(String.valueOf(entity.getMediaAmount()));
        App.setTextColorNew(holder.textMediaAmount, entity.getMediaCounterStatus());

        return view;
    }

    /**
     * Holds one inflated row's child views; fields are filled once when the row is created.
     */
    public class ViewHolder {

        ImageView cassetteStatus;
        TextView textCassetteLine1Nb;
        TextView textCassetteLine1Text;
        TextView textCassetteLine2;

        ImageView mediaCounterStatus;
        TextView textMediaAmount;

        ImageView paperBinCounterStatus;
        TextView textPaperBinAmount;
    }
}
