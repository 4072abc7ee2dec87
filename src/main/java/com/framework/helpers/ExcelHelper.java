package com.framework.helpers;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.vallenor.ctpcontrolmobile.modelsNew.CTPStatusDetail;
import com.vallenor.ctpcontrolmobile.modelsNew.PushLogEvent;
import com.vallenor.ctpcontrolmobile.pushy.PushEventLogger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;

public class ExcelHelper
{
    /**
     * Writes all saved push logs to Push_logs.xls under Kodak_CTP_Control on external storage.
     * Returns false when there are no logs or the file cannot be written. The name is fixed, so
     * each export replaces the previous file.
     */
    public static boolean exportLogsToExcelFile(Context context)
    {
        List<PushLogEvent> pushLogs = PushEventLogger.getSavedLogs(context);

        if (pushLogs == null || pushLogs.isEmpty())
            return false;

        /* Current time, written below the title of the sheet
         */
        Calendar calendar = Calendar.getInstance();
        File dirPath = new File(Environment.getExternalStorageDirectory() + "/" + "Kodak_CTP_Control", "");
        // The result of mkdirs is not checked. If the folder cannot be made, opening the output
        // stream fails and the method returns false.
        if (!dirPath.exists())
            dirPath.mkdirs();
        /* declare a new HSSFWorkbook, this is used to create
         * excel workbooks and allow us to create and style our
         * cell content
         */
        HSSFWorkbook wb = new HSSFWorkbook();
        /* Declare a cell object reference that will be used to
         * reference each cell of the spread sheet
         */
        Cell cell = null;
        /* Create the sheet holding the push logs
         */
        HSSFSheet sheet1 = wb.createSheet("Push logs");

        /* Create a cell style to format a particular cell or
         * row or column
         */
        HSSFCellStyle cellStyleBold = wb.createCellStyle();
        HSSFFont hwb = wb.createFont();
        hwb.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
        cellStyleBold.setFont(hwb);
        cellStyleBold.setAlignment(HSSFCellStyle.ALIGN_CENTER);

        HSSFCellStyle cellStyleNormal = wb.createCellStyle();
        cellStyleNormal.setAlignment(HSSFCellStyle.ALIGN_CENTER);


        /*
         We are going to create an arraylist of arrays that we can
         loop and create cells
          */
         ArrayList<Object[]> logDatas = new ArrayList<Object[]>();



        /*
         We can use a string array instead and if we want we can
         define the cell type
         */
        logDatas.add(new String[] { "PushId", "Push received", "Content received",
                "CTPsn", "Content dateTime", "CTPStatus", "ctpDisplayType", "processorStatus",
                "processorDisplayType", "humidityStatus",
                "humidityDisplayType", "temperatureStatus",
                "temperatureDisplayType", "airPressureStatus",
                "airPressureDisplayType", "paperBinCounterStatus",
                "paperBinCounterDisplayType"});

        // Prepare data to export to excel
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yy HH:mm:ss");
        for (int i = 0; i < pushLogs.size(); i++)
        {
            PushLogEvent pushLog = pushLogs.get(i);
            String pushReceivedStr, contentReceivedStr;
            String serialNumber, contentDateTime,statusName, ctpDisplayTypeName, procStatus,
                    procDisplayType, humidStatus, humidDisplayType, tempStatus,
                    tempDisplayType, airPressureStatus, airPressureDisplayType,
                    icsStatus, icsDisplayType;


            pushReceivedStr = (pushLog.getDatePushReceived() != null) ? sdf.format(pushLog.getDatePushReceived()) : "";
            contentReceivedStr = (pushLog.getDatePushContentReceived() != null) ? sdf.format(pushLog.getDatePushContentReceived()) : "";

            // Without a status detail, every column after the two timestamps is left empty.
            CTPStatusDetail statusDetail = pushLog.getCtpStatusDetail();
            if (statusDetail != null)
            {
                serialNumber = statusDetail.getSerialNumber();
                // Status values are read as non-null here. Display types may be null and are then
                // written as the text "null".
                statusName = statusDetail.getCtpStatus().name();
                ctpDisplayTypeName = (statusDetail.getCtpDisplayType() != null) ? statusDetail.getCtpDisplayType().name() : "null";
                contentDateTime = statusDetail.getDateTime() != null ? statusDetail.getDateTime() : "";
                procStatus = statusDetail.getProcessorStatus().name();
                procDisplayType = (statusDetail.getProcessorDisplayType() != null) ? statusDetail.getProcessorDisplayType().name() : "null";
                humidStatus = statusDetail.getHumidityStatus().name();
                humidDisplayType = (statusDetail.getHumidityDisplayType() != null) ? statusDetail.getHumidityDisplayType().name() : "null";
                tempStatus = statusDetail.getTemperatureStatus().name();
                tempDisplayType = (statusDetail.getTemperatureDisplayType() != null) ? statusDetail.getTemperatureDisplayType().name() : "null";
                airPressureStatus = statusDetail.getAirPressureStatus().name();
                airPressureDisplayType = (statusDetail.getAirPressureDisplayType() != null) ? statusDetail.getAirPressureDisplayType().name() : "null";
                icsStatus = statusDetail.getPaperBinCounterStatus().name();
                icsDisplayType = (statusDetail.getPaperBinCounterDisplayType() != null) ? statusDetail.getPaperBinCounterDisplayType().name() : "null";
            }
            else
            {
                serialNumber = contentDateTime = statusName = ctpDisplayTypeName = procStatus
                        = procDisplayType = humidStatus = humidDisplayType = tempStatus
                        = tempDisplayType = airPressureStatus = airPressureDisplayType
                        = icsStatus = icsDisplayType = "";
            }

            // Each row must list its 17 values in header order, or values land under the wrong
            // headings.
            logDatas.add(new Object[]{pushLog.getPushId(), pushReceivedStr, contentReceivedStr,
                    serialNumber,contentDateTime, statusName, ctpDisplayTypeName, procStatus, procDisplayType, humidStatus,
                        humidDisplayType, tempStatus,
                        tempDisplayType, airPressureStatus,
                        airPressureDisplayType, icsStatus, icsDisplayType});
        }

        // Setting Title
        Row row = sheet1.createRow(0);
        cell = row.createCell(2);
        cell.setCellStyle(cellStyleBold);
        cell.setCellValue("Push logs");

        Row rowt = sheet1.createRow(1);

        Cell tcell = rowt.createCell(2);

        tcell.setCellStyle(cellStyleBold);
        // This uses the same instant captured at the start, so the sheet shows when the export
        // began.
        String curDate = sdf.format(calendar.getTime());
        tcell.setCellValue(curDate);



         /* We are going to loop thru the datastructure and continue
          * to put data into the sheet
          *
          */
        int ridx = 3;
        // Layout: row 0 is the title, row 1 the export time, row 2 blank, row 3 the header, and
        // data starts at row 4. For example, the third log lands on row 6.
        for (Object[] rowValues : logDatas) {
            Row r = sheet1.createRow(ridx++);/*
                 * we are going to loop thru the array and add
                 * each item
                 */
            int c = 0;
            for (Object value : rowValues) {
                // ridx was already incremented when this row was created. So ridx == 4 below means
                // row index 3, the header row.
                cell = r.createCell(c++);
                // The header row is bold
                if(ridx == 4)
                {
                    cell.setCellStyle(cellStyleBold);
                }
                else
                {
                    cell.setCellStyle(cellStyleNormal);
                }




                // Only these five value types are written. A value of any other type leaves a
                // styled but empty cell.
                if (value instanceof Date) {
                    cell.setCellValue((Date) value);
                } else if (value instanceof Boolean) {
                    cell.setCellValue((Boolean) value);
                } else if (value instanceof String) {
                    cell.setCellValue((String) value);
                } else if (value instanceof Double) {
                    cell.setCellValue((Double) value);
                } else if (value instanceof Integer) {
                    cell.setCellValue((Integer) value);
                }
            }
        }

        // In POI this width is counted in characters and applies to every column without its own
        // width.
        sheet1.setDefaultColumnWidth(23);

        try
        {
            /* Open a output stream and write the excel file to external
             * storage, then close the stream
             */
            // Write the Workbook in file system
            String path = dirPath.toString();

            FileOutputStream fileOut = new FileOutputStream(path + "/" +
                    "Push_logs" + ".xls");

            wb.write(fileOut);

            fileOut.close();
            return true;

        } catch (FileNotFoundException e) {
            Log.d("FileNotFoundException", e.getLocalizedMessage());
        } catch (IOException e) {
            Log.d("IOException", e.getLocalizedMessage());
        }
        return false;
    }
}
