/*
 * Binds each CTPStatusDetail in the list to a row with the device's saved name, a mute marker and
 * status icons for the device, queue, processor, counters and environment readings. The processor
 * and reading icons are gated by per-device CTPCapabilities loaded by serial number. Rows are
 * recycled through a ViewHolder kept in the view tag, so each branch resets the visibility and
 * image it touches. Tapping the settings button refreshes app and CTP settings before opening
 * DeviceSettingsFragment. Tapping a connected row fetches live status and opens DashboardFragment.
 * A missing saved name starts one capabilities reload per adapter, which then redraws the list.
 */
package com.vallenor.ctpcontrolmobile.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.framework.base.BaseFragmentActivity;
import com.framework.helpers.Callback;
import com.framework.helpers.DpToPixelConverter;
import com.vallenor.ctpcontrolmobile.App;
import com.vallenor.ctpcontrolmobile.R;
import com.vallenor.ctpcontrolmobile.api.ErrorCodes;
import com.vallenor.ctpcontrolmobile.fragments.DashboardFragment;
import com.vallenor.ctpcontrolmobile.fragments.DeviceSettingsFragment;
import com.vallenor.ctpcontrolmobile.models.DeviceSettingsEntity;
import com.vallenor.ctpcontrolmobile.modelsNew.CTPCapabilities;
import com.vallenor.ctpcontrolmobile.modelsNew.CTPStatusDetail;
import com.vallenor.ctpcontrolmobile.serverApi.KodakApi;
import com.vallenor.ctpcontrolmobile.util.KodakSession;

import java.util.List;

public class MyDevicesListAdapter extends BaseAdapter {

	protected BaseFragmentActivity mContext;
	protected List<CTPStatusDetail> entityList;
	/**
	 * Set once and never cleared, so at most one capabilities reload runs for the life of this
	 * adapter, however many rows lack a name.
	 */
	private boolean capabilitiesReloaded;

	public MyDevicesListAdapter(BaseFragmentActivity context, List<CTPStatusDetail> list) {
		mContext = context;
		this.entityList = list;
	}

	@Override
	public int getCount() {
		// The list is held by reference, so callers that change it must call notifyDataSetChanged
		// for the count to be read again.
		return entityList.size();
	}

	@Override  
	public Object getItem(int position) {
		// Rows are not exposed through getItem; getView and the click handlers read entityList by
		// position directly.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		ViewHolder holder;
		if (rowView == null) {
			// Inflation happens only when there is no recycled view; the child lookups below then
			// run once per row view instead of on every bind.
			rowView = App.getInflater(mContext).inflate(R.layout.list_item_my_devices, null);
			holder = new ViewHolder();
			holder.deviceName = (TextView) rowView.findViewById(R.id.text_device_name);
			holder.isMute = (ImageView) rowView.findViewById(R.id.mute_img);
			holder.deviceStatus = (ImageView) rowView.findViewById(R.id.device_status);
			holder.queueStatus = (ImageView) rowView.findViewById(R.id.queue_status);
			holder.processorStatus = (ImageView) rowView.findViewById(R.id.processor_status);
			holder.paperBinCounterStatus = (ImageView) rowView.findViewById(R.id.paper_bin_counter_status);
			holder.mediaCounterStatus = (ImageView) rowView.findViewById(R.id.media_counter_status);
			holder.temperatureStatus = (ImageView) rowView.findViewById(R.id.temperature_status);
			holder.humidityStatus = (ImageView) rowView.findViewById(R.id.humidity_status);
			holder.airPressureStatus = (ImageView) rowView.findViewById(R.id.air_pressure_status);
			rowView.setTag(holder);
		} else {
			holder = (ViewHolder) rowView.getTag();
		}
		// Declared final so the click listeners created below can capture this row's device.
		final CTPStatusDetail entity = entityList.get(position);

		// The display name comes from locally saved device settings keyed by serial number, not
		// from the status entity.
		String name = DeviceSettingsEntity.getNameById(mContext,  entity.getSerialNumber());

		// An empty saved name clears the text, so a recycled row never shows the previous device's
		// name. The first one also asks for a capabilities reload, which redraws the list when it
		// completes. getNameById must not return null here.
		if (!name.isEmpty()) {
			holder.deviceName.setText(name);
		} else {
			holder.deviceName.setText("");
			if (!capabilitiesReloaded) {
				capabilitiesReloaded = true;
				updateCapabilitiesList();
			}
		}

		// A muted device caps the name at 170 dp instead of 190 dp and shows the mute icon; the
		// other branch restores both, because a recycled row may have been muted.
		if(DeviceSettingsEntity.getMuteForId(mContext, entity.getSerialNumber())) {
			holder.deviceName.setMaxWidth((int) DpToPixelConverter.convertDpToPixel(170, mContext));
			holder.isMute.setVisibility(View.VISIBLE);
		} else {
			holder.deviceName.setMaxWidth((int) DpToPixelConverter.convertDpToPixel(190, mContext));
			holder.isMute.setVisibility(View.GONE);
		}

		// Capabilities are loaded per serial number on every bind and decide which optional
		// indicators may appear.
		CTPCapabilities capabilities = CTPCapabilities.load(mContext, entity.getSerialNumber());

		// Both known states set visibility and image; any other queue state hides the icon so a
		// recycled row shows no stale queue image.
		switch (entity.getLockUnlockQueueStatus()) {
		case Locked:
			holder.queueStatus.setVisibility(View.VISIBLE);
			holder.queueStatus.setBackgroundResource(R.drawable.small_queue_status_locked);
			break;
		case Unlocked:
			holder.queueStatus.setVisibility(View.VISIBLE);
			holder.queueStatus.setBackgroundResource(R.drawable.small_queue_status_unlocked);
			break;
		default:
			holder.queueStatus.setVisibility(View.GONE);
		}

		// When the device does not support a processor, the icon is hidden whatever the reported
		// processor status is.
		if (capabilities.getProcessorSupported()) {
			switch (entity.getProcessorStatus()) {
			case Ready:
				holder.processorStatus.setVisibility(View.VISIBLE);
				holder.processorStatus.setBackgroundResource(R.drawable.small_processor_status_ready);
				break;
			case Error:
				holder.processorStatus.setVisibility(View.VISIBLE);
				holder.processorStatus.setBackgroundResource(R.drawable.small_processor_status_error);
				break;
			default:
				holder.processorStatus.setVisibility(View.GONE);
			}
		} else {
			holder.processorStatus.setVisibility(View.GONE);
		}

		// Each indicator passes its status, three drawables in _0, _1, _2 order and the matching
		// capability flag to the same helper, which handles the image and the unsupported case.
		App.setBackgroundResourceNew(holder.paperBinCounterStatus, entity.getPaperBinCounterStatus(), R.drawable.medium_paper_bin_counter_status_0,
				R.drawable.medium_paper_bin_counter_status_1, R.drawable.medium_paper_bin_counter_status_2, capabilities.getPaperDisposalCounterSupported());
		App.setBackgroundResourceNew(holder.mediaCounterStatus, entity.getMediaCounterStatus(), R.drawable.medium_media_counter_status_0,
				R.drawable.medium_media_counter_status_1, R.drawable.medium_media_counter_status_2, capabilities.getMediaCounterSupported());
		App.setBackgroundResourceNew(holder.temperatureStatus, entity.getTemperatureStatus(), R.drawable.small_temperature_status_0,
				R.drawable.small_temperature_status_1, R.drawable.small_temperature_status_2, capabilities.getTemperatureSupported());
		App.setBackgroundResourceNew(holder.humidityStatus, entity.getHumidityStatus(), R.drawable.small_humidity_status_0,
				R.drawable.small_humidity_status_1, R.drawable.small_humidity_status_2, capabilities.getHumiditySupported());
		App.setBackgroundResourceNew(holder.airPressureStatus, entity.getAirPressureStatus(), R.drawable.small_air_pressure_status_0,
				R.drawable.small_air_pressure_status_1, R.drawable.small_air_pressure_status_2, capabilities.getAirPressureSupported());

		// The device icon is never hidden; any status not listed, including Disconnect, falls to
		// the disconnected image.
		switch (entity.getCtpStatus()) {
		case Ready:
			holder.deviceStatus.setBackgroundResource(R.drawable.small_status_ready);
			break;
		case Working:
			holder.deviceStatus.setBackgroundResource(R.drawable.small_status_working);
			break;
		case Attention:
			holder.deviceStatus.setBackgroundResource(R.drawable.small_status_attention);
			break;
		case WaitForUser:
			holder.deviceStatus.setBackgroundResource(R.drawable.small_status_wait_for_user);
			break;
		case ReadyQueueLocked:
			holder.deviceStatus.setBackgroundResource(R.drawable.small_status_ready_queue_lock);
			break;
		case BridgeDisconnected:
			holder.deviceStatus.setBackgroundResource(R.drawable.small_status_disconnected_bridge);
			break;
		default:
			holder.deviceStatus.setBackgroundResource(R.drawable.small_status_disconnected);
		}  

		// Listeners are set again on every bind so that a recycled row's handlers use the device
		// now shown, not the one it was first inflated for.
		rowView.findViewById(R.id.button_settings).setOnClickListener(new View.OnClickListener() {

			@Override 
			public void onClick(View v) {
				// The wait indicator stays up until the settings refresh finishes or fails; only
				// success opens the settings screen for this row's device.
				mContext.showWait();
				App.updateAppAndCtpsSettings(new App.UpdateSettingsCallback() {

					@Override
					public void onFinish() {
						DeviceSettingsFragment fragment = new DeviceSettingsFragment();
						fragment.entity = entity;
						mContext.pushFragment(fragment);
						mContext.hideWait();
					}

					@Override
					public void onError(ErrorCodes errorCode) {
						mContext.hideWait();
					}

				});
			}
		});

		// The whole row opens the dashboard, but only for devices that are neither disconnected
		// nor bridge-disconnected; for those two states the tap does nothing.
		rowView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (entity.getCtpStatus() != CTPStatusDetail.CtpStatusEnum.Disconnect
						&& entity.getCtpStatus() != CTPStatusDetail.CtpStatusEnum.BridgeDisconnected) {
					App.getContext().showWait();
					// The timestamp is taken at tap time, before the request, and is later stamped
					// onto the fetched status.
					final String dateTime = App.getDateTime();
					KodakApi.getInstance().ctpStatus(mContext, entity.getSerialNumber(), new KodakApi.CtpStatusResponse() {

						@Override
						public void onSuccess(CTPStatusDetail entity) {
							// This entity is the fresh status returned by the request and shadows
							// the row's one; it is pushed with skipReloadData set, then analyzed
							// and saved after the fragment is added.
							mContext.hideWait();
							DashboardFragment fragment = new DashboardFragment();
							fragment.entity = entity;
							fragment.entity.dateTime = dateTime;
							fragment.skipReloadData = true;
							mContext.pushFragment(fragment);
							fragment.entity.analyze(mContext, false, false);
							fragment.entity.save(mContext);
						}

						@Override  
						public void onError(ErrorCodes errorCode) {
							// Here entity refers to the row's device again, so the message is its
							// saved name joined by " - " to the error description; the dialog
							// callback does nothing.
							mContext.showError(DeviceSettingsEntity.getNameById(mContext,  entity.getSerialNumber()) + " - " + ErrorCodes.getErrorDescription(errorCode), new Callback() {

								@Override
								public void run() {
								}
							});
						}
					});
				}
			}
		});

		return rowView;
	}

	// Reloads capabilities and redraws the list on the UI thread once they arrive
	private void updateCapabilitiesList() {
		// The listener may be called off the UI thread, so notifyDataSetChanged is posted through
		// runOnUiThread.
		KodakSession.updateCapabilitiesList(mContext, new KodakSession.CapabilitiesUpdateListener() {
			@Override
			public void onCapabilitiesUpdated() {
				mContext.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						notifyDataSetChanged();
					}
				});
			}
		});
	}

	/**
	 * Caches one row's child views; an instance is created per inflated row and stored as its tag.
	 */
	public class ViewHolder {
		public TextView deviceName;
		public ImageView isMute;
		public ImageView deviceStatus;
		public ImageView queueStatus;
		public ImageView processorStatus;
		public ImageView paperBinCounterStatus;
		public ImageView mediaCounterStatus;
		public ImageView temperatureStatus;
		public ImageView humidityStatus;
		public ImageView airPressureStatus;
	}
}
