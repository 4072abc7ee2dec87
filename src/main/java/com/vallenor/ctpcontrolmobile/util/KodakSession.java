/*
 * Holds process-wide static state: the serial number of the CTP shown on the dashboard, the cached
 * status list in private preferences, and a refresh of the capability list from the server.
 */
package com.vallenor.ctpcontrolmobile.util;

import android.content.Context;
import android.util.Log;

import com.framework.helpers.ComplexPreferences;
import com.vallenor.ctpcontrolmobile.DB;
import com.vallenor.ctpcontrolmobile.api.ErrorCodes;
import com.vallenor.ctpcontrolmobile.modelsNew.CTPCapabilities;
import com.vallenor.ctpcontrolmobile.modelsNew.CTPStatusDetail;
import com.vallenor.ctpcontrolmobile.serverApi.KodakApi;

import java.util.ArrayList;
import java.util.List;

/**
 * Keep needed global variables
 */
public class KodakSession {
	/**
	 * Empty means no dashboard is shown; keep it non-null, since isDashboardVisible calls isEmpty
	 * on it.
	 */
	private static String dashboardCtpSerialNumber = "";

	public static String getDashboardCtpSerialNumber() {
		return dashboardCtpSerialNumber;
	}

	public static void setDashboardCtpSerialNumber(String dashboardCtpSerialNumber) {
		KodakSession.dashboardCtpSerialNumber = dashboardCtpSerialNumber;
	}

	public static boolean isDashboardVisible() {
		return !dashboardCtpSerialNumber.isEmpty();
	}

	public static List<CTPStatusDetail> loadCTPStatusList(Context context) {
		List<CTPStatusDetail> statusList;
		// Reads the same preferences file and key that saveCtpStatusList writes; when nothing is
		// stored an empty mutable list is returned, never null.
		ComplexPreferences pref = ComplexPreferences.getComplexPreferences(context, "My_Devices", Context.MODE_PRIVATE);
		Object obj = pref.getObject("Device_Status_List", CTPStatusDetail.listType);
		if (obj != null) {
			statusList = (List<CTPStatusDetail>) obj;
		} else {
			statusList = new ArrayList<>();
		}

		return statusList;
	}

	public static void saveCtpStatusList(Context context, List<CTPStatusDetail> deviceStatusList){
		DB.saveObject(context, "My_Devices", "Device_Status_List", deviceStatusList);
	}

	public static void updateCapabilitiesList(final Context context,final CapabilitiesUpdateListener listener){
		KodakApi.getInstance().getUserCapabilityList(context, new KodakApi.CapabilityListResponse() {
			@Override
			public void onSuccess(List<CTPCapabilities> result) {
				// updateList runs before the listener is told, so the listener fires only after it
				// finishes.
				CTPCapabilities.updateList(context, result);
				listener.onCapabilitiesUpdated();
			}

			@Override
			public void onError(ErrorCodes errorStatus) {
				// On failure the error is only logged; the listener is never called.
				Log.e("TAG", ErrorCodes.getErrorDescription(errorStatus));
			}
		});
	}

	public interface CapabilitiesUpdateListener{
		void onCapabilitiesUpdated();
	}
}
