/*
 * Builds cassette records from parsed JSON maps and picks the one in use. Each map is read field
 * by field through App helpers, each with its own default. createListFromJsonArray maps a raw list
 * of such maps in input order. getActiveCassette scans the result for the first cassette whose
 * status is "InUse".
 */
package com.vallenor.ctpcontrolmobile.models;

import com.vallenor.ctpcontrolmobile.App;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/*
   cassette_number: 0,
   media_name: "Cassette X",
   cassette_status: “InUse”,
   media_dimensions: "14.21",
   media_amount: 350,
   media_counter_status: “Information”,
   media_counter_display_type: “LowMediaAmount”,
   paper_bin_amount: 50,
   paper_bin_counter_status: “Information”,
   paper_bin_counter_display_type: “HighBinAmount”,
 */

public class CassetteEntity {
    public int cassette_number;
    public String media_name;
    public String cassette_status;
    public String media_dimensions;
    public int media_amount;
    public DeviceStatusEntity.StatusType media_counter_status;
    public DeviceStatusEntity.DisplayType media_counter_display_type;
    public int paper_bin_amount;
    public DeviceStatusEntity.StatusType paper_bin_counter_status;
    public DeviceStatusEntity.DisplayType paper_bin_counter_display_type;

    /**
     * If a helper throws, the exception is printed and the partly filled cassette is still
     * returned. The field that failed and every later field keep their Java defaults (0 or null).
     */
    public static CassetteEntity withObject(Map<String, Object> jsonObject) {
        CassetteEntity cassette = new CassetteEntity();
        try {
            cassette.cassette_number = App.getJsonInteger(jsonObject, "cassette_number", 0);
            cassette.media_name = App.getJsonString(jsonObject, "media_name", null);
            cassette.cassette_status = App.getJsonString(jsonObject, "cassette_status", null);
            cassette.media_dimensions = App.getJsonString(jsonObject, "media_dimensions", null);
            cassette.media_amount = App.getJsonInteger(jsonObject, "media_amount", 0);
            cassette.media_counter_status = App.getJsonStatus(jsonObject, "media_counter_status");
            cassette.media_counter_display_type = DeviceStatusEntity.getDisplayType(jsonObject, "media_counter_display_type");
            // A missing paper_bin_amount becomes -1 rather than 0, so an absent bin count can be
            // told apart from an empty bin.
            cassette.paper_bin_amount = App.getJsonInteger(jsonObject, "paper_bin_amount", -1);
            cassette.paper_bin_counter_status = App.getJsonStatus(jsonObject, "paper_bin_counter_status");
            cassette.paper_bin_counter_display_type = DeviceStatusEntity.getDisplayType(jsonObject, "paper_bin_counter_display_type");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cassette;
    }

    public static List<CassetteEntity> createListFromJsonArray(ArrayList list) {
        if (list == null) return null;
        List<CassetteEntity> cassettesStatus = new ArrayList<>();
        // The unchecked cast needs every element to be a Map<String, Object>, or a
        // ClassCastException is thrown while iterating. A null input returns null, not an empty
        // list.
        for (Map<String, Object> cassetteStatus : (ArrayList<Map<String, Object>>) list) {
            CassetteEntity cassette = withObject(cassetteStatus);
            if (cassette != null) {
                cassettesStatus.add(cassette);
            }
        }
        return cassettesStatus;
    }

    /**
     * Returns the first match in list order, or null when the list is empty or no cassette is
     * "InUse". The list itself must not be null. Putting the literal on the left of equals keeps a
     * null status from throwing.
     */
    public static CassetteEntity getActiveCassette(List<CassetteEntity> cassettes){
        for (CassetteEntity cassette: cassettes) {
            if("InUse".equals(cassette.cassette_status))
            {
                return cassette;
            }
        }
        return null;
    }
}
