/*
 * ListView adapter for the user's CTP devices, with one row per CTP showing its serial number, a
 * nickname line and a connect/disconnect button. getView recycles rows through a ViewHolder, then
 * refresh styles the button from isConnected and forwards clicks to the AddRemoveRowListener
 * supplied by the owner. Tapping a row makes a new MyDevicesFragment the root of the activity
 * returned by App.getContext(). loadListAgain reloads the CTP status list into session storage and
 * re-styles a row. isDeviceRegistered checks a serial against that stored list.
 */
package com.vallenor.ctpcontrolmobile.adapters;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.framework.base.BaseFragmentActivity;
import com.vallenor.ctpcontrolmobile.App;
import com.vallenor.ctpcontrolmobile.R;
import com.vallenor.ctpcontrolmobile.api.ErrorCodes;
import com.vallenor.ctpcontrolmobile.fragments.MyDevicesFragment;
import com.vallenor.ctpcontrolmobile.models.DeviceSettingsEntity;
import com.vallenor.ctpcontrolmobile.modelsNew.CTP;
import com.vallenor.ctpcontrolmobile.modelsNew.CTPCapabilities;
import com.vallenor.ctpcontrolmobile.modelsNew.CTPStatusDetail;
import com.vallenor.ctpcontrolmobile.serverApi.KodakApi;
import com.vallenor.ctpcontrolmobile.util.KodakSession;

import java.util.List;

public class DevicesListAdapter extends BaseAdapter {

    // region Declaration
    protected BaseFragmentActivity mContext = null;
    protected List<CTP> entityList = null;
    private AddRemoveRowListener listener;

    // endregion Declaration

    // region Constructor
    public DevicesListAdapter(BaseFragmentActivity ctx, List<CTP> list, AddRemoveRowListener listener) {
        mContext = ctx;
        entityList = list;
        this.listener = listener;
    }

    @Override
    public int getCount() {

        // A null list counts as empty, so the adapter can exist before any devices are loaded.
        return (entityList == null) ? 0 : entityList.size();

    }

    @Override
    public Object getItem(int position) {

        // Always null, and getItemId always 0, so rows are only reachable by position in
        // entityList.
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

            view = App.getInflater(mContext).inflate(R.layout.list_item_manage_devices, null);
            holder = new ViewHolder();

            holder.device_name = (TextView) view.findViewById(R.id.text_device_name);
            holder.device_nick = (TextView) view.findViewById(R.id.text_device_nick);
            holder.button_connect = (Button) view.findViewById(R.id.button_connect);

            view.setTag(holder);

        } else {
            holder = (ViewHolder) view.getTag();
        }

        final CTP entity = entityList.get(position);
        holder.device_name.setText(entity.getSerialNumber());

        // The nickname is looked up by serial number from stored device settings.
        String deviceNick = DeviceSettingsEntity.getNameById(mContext, entity.getSerialNumber());
        String deviceModel = entity.getModel();

        // An empty nickname falls back to the model name; a null nickname leaves the field as it
        // was.
        if (deviceNick != null) {
            if (deviceNick.isEmpty())
                holder.device_nick.setText(deviceModel);
            else
                holder.device_nick.setText(deviceNick);
        }
        // The click casts App.getContext(), not mContext, to BaseFragmentActivity to switch
        // fragments.
        view.setOnClickListener(v -> ((BaseFragmentActivity) App.getContext()).setFragmentAsRoot(new MyDevicesFragment()));

        // Rebinds the button on every call, because a recycled row may now show a device in a
        // different state.
        refresh(holder, entity);

        return view;
    }

    private void refresh(ViewHolder holder, CTP entity) {

        boolean isConnected = entity.isConnected();

        // Connected: disconnect background, "disconnect" label, yellow text. Otherwise: connect
        // background, "connect" label, black text.
        holder.button_connect.setBackgroundResource(isConnected ? R.xml.button_disconnect : R.xml.button_connect);
        holder.button_connect.setText(mContext.getString(isConnected ? R.string.disconnect : R.string.connect));
        holder.button_connect.setTextColor(mContext.getResources().getColor(isConnected ? R.color.text_color_yellow : R.color.black));

        // The listener is replaced on each bind, so a click always passes this row's current
        // entity.
        holder.button_connect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onConnectBtnClicked(entity);
            }
        });
    }

    /**
     * On success it hides the app's wait dialog, saves the fetched status list, and re-styles the
     * row on the UI thread. For any type other than "remove", it also saves entity_dc and restores
     * the nickname.
     */
    private void loadListAgain(final ViewHolder holder, final CTP entity, final String type, final CTPCapabilities entity_dc) {

        KodakApi.getInstance().ctpStatusList(mContext, new KodakApi.CtpStatusListResponse() {
            @Override
            public void onSuccess(List<CTPStatusDetail> cTpStatusList) {
                App.getContext().hideWait();
                KodakSession.saveCtpStatusList(mContext, cTpStatusList);
                // The view change is posted with runOnUiThread rather than made directly in this
                // callback.
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refresh(holder, entity);
                    }
                });

                if(!type.equals("remove")){
                    // Read before entity_dc.save and written back after it. An empty nickname is
                    // stored as the model name; a null one is not written.
                    String deviceNickBeforeRefreshing = DeviceSettingsEntity.getNameById(mContext, entity.getSerialNumber());

                    entity_dc.save(mContext);

                    if (deviceNickBeforeRefreshing != null)
                        DeviceSettingsEntity.setNameForId(mContext, entity.getSerialNumber(), deviceNickBeforeRefreshing.equals("") ? entity.getModel() : deviceNickBeforeRefreshing);
                }
            }

            @Override
            public void onError(ErrorCodes code) {
                // Errors are only logged with their description.
                Log.e("Kodak", ErrorCodes.getErrorDescription(code));
            }
        });
    }

    /**
     * Linear scan of the stored status list; returns true at the first matching serial, and false
     * for an empty list.
     */
    boolean isDeviceRegistered(String serialNo) {

        List<CTPStatusDetail> cTpStatusList = KodakSession.loadCTPStatusList(mContext);

        for (int i = 0; i < cTpStatusList.size(); i++) {
            CTPStatusDetail entity = cTpStatusList.get(i);
            if (entity.getSerialNumber().equals(serialNo))
                return true;
        }
        return false;

    }

    public class ViewHolder {

        public TextView device_name;
        public TextView device_nick;
        private Button button_connect;
    }

    /**
     * Implemented by the owner to handle taps on each row's connect/disconnect button.
     */
    public interface AddRemoveRowListener {
        void onConnectBtnClicked(CTP entity);
    }
}
