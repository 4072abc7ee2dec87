/*
 * Builds the app's dialogs in two styles. Custom layouts sit on a bare Dialog with no title bar
 * and a transparent window background, and AlertDialog.Builder dialogs use the Holo dark theme.
 * The create methods return the dialog without showing it, so the caller must call show();
 * showLanguageDialog and showLangDialog show theirs at once. On custom layouts, a positive button
 * first passes its result to one of the listener interfaces at the end of the class and then
 * dismisses. The two single-choice builders record the checked row in static fields, which the
 * caller reads back through the getters inside its OK listener.
 */
package com.framework.helpers;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.framework.base.BaseFragmentActivity;
import com.vallenor.ctpcontrolmobile.App;
import com.vallenor.ctpcontrolmobile.R;
import com.vallenor.ctpcontrolmobile.adapters.CassettesListAdapter;
import com.vallenor.ctpcontrolmobile.models.PreferencesEntity;
import com.vallenor.ctpcontrolmobile.modelsNew.CTPMedia;
import com.vallenor.ctpcontrolmobile.modelsNew.CheckBoxesState;
import com.vallenor.ctpcontrolmobile.modelsNew.LanguageEnum;

import java.lang.reflect.Field;
import java.util.List;

public class DialogHelper {

    /**
     * yearChoice and choice are shared by every dialog this class builds. Each holds the index of
     * the row checked in the last single-choice dialog of its kind.
     */
    private static int yearChoice;
    private static int choice;

    public static void showLanguageDialog(Context context)
    {
        String[] items = {"Red", "Green", "Blue", "Purple", "Olive"};

        final boolean[] checkedItems = {false, true, false, true, false};
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Lang");
        builder.setMultiChoiceItems(items, checkedItems, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {

            }
        });
        builder.setPositiveButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Shows a radio-button list with the saved language preselected. Picking a different button
     * saves it, applies it, notifies dialogListener and closes the dialog, while the cancel button
     * only closes it.
     */
    public static void showLangDialog(final Context context, final LangDialogListener dialogListener)
    {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Replaces the window's default background so only what the layout itself draws is
        // visible.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.lang_dialog_layout);

        RadioGroup rg = (RadioGroup)dialog.findViewById(R.id.lang_popup_rg);
        // This one preferences object is captured by the change listener below, which mutates and
        // saves it, so the dialog works on the values loaded here.
        final PreferencesEntity pref = PreferencesEntity.load(App.getContext());
        LanguageEnum langEnum = pref.getAppLanguage();
        switch (langEnum)
        {
            case german:
                rg.check(R.id.rb2);
                break;
            case italian:
                rg.check(R.id.rb3);
                break;
            case spanish:
                rg.check(R.id.rb4);
                break;
            case french:
                rg.check(R.id.rb5);
                break;
            case japanese:
                rg.check(R.id.rb6);
                break;
            case chinese:
                rg.check(R.id.rb7);
                break;
            case portuguese:
                rg.check(R.id.rb8);
                break;
            case russian:
                rg.check(R.id.rb9);
                break;
            case dutch:
                rg.check(R.id.rb10);
                break;
            // english and any value not listed above all land on rb1, which the listener below
            // maps back to english.
            default:
                rg.check(R.id.rb1);
                break;
        }
        // The callback fires only when the checked id changes, so tapping the already selected
        // button neither saves nor closes the dialog.
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                switch (id)
                {
                    case R.id.rb2:
                        pref.setAppLanguage(LanguageEnum.german);
                        break;
                    case R.id.rb3:
                        pref.setAppLanguage(LanguageEnum.italian );
                        break;
                    case R.id.rb4:
                        pref.setAppLanguage(LanguageEnum.spanish);
                        break;
                    case R.id.rb5:
                        pref.setAppLanguage(LanguageEnum.french);
                        break;
                    case R.id.rb6:
                        pref.setAppLanguage(LanguageEnum.japanese);
                        break;
                    case R.id.rb7:
                        pref.setAppLanguage(LanguageEnum.chinese);
                        break;
                    case R.id.rb8:
                        pref.setAppLanguage(LanguageEnum.portuguese);
                        break;
                    case R.id.rb9:
                        pref.setAppLanguage(LanguageEnum.russian);
                        break;
                    case R.id.rb10:
                        pref.setAppLanguage(LanguageEnum.dutch);
                        break;
                    // Mirrors the default above: rb1, or any id not matched, is stored as english.
                    default:
                        pref.setAppLanguage(LanguageEnum.english);
                        break;
                }
                // Saving comes first so the stored preference and the language code handed to
                // LanguageHelper.change agree. The listener runs only after both, then the dialog
                // closes.
                pref.save(context);
                LanguageHelper.change(context, pref.getAppLanguage().getLangCode());
                dialogListener.onLangChanged();
                dialog.dismiss();
            }
        });
        Button cancelButton = (Button) dialog.findViewById(R.id.cancel_btn);
        cancelButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Lists items through CassettesListAdapter in a centered, untitled dialog. setCancelable(true)
     * lets the back key close it, and no button or listener is wired here.
     */
    public static Dialog createCassetteListDialog(final BaseFragmentActivity context, List<CTPMedia> items)
    {
        final Dialog dialog = new Dialog(context);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.fragment_cassettes);
        ListView listview = (ListView) dialog.findViewById(R.id.list);
        listview.setAdapter(new CassettesListAdapter(context, items));
        dialog.setCancelable(true);
        return dialog;
    }

    /**
     * Shows seven checkboxes seeded from oldState, checkbox1 to checkbox7. Confirming hands
     * callback a new CheckBoxesState, and the negative button closes without calling it, so the
     * caller keeps its old state.
     */
    public static Dialog createSelectColumnsDialog(final Context context, final SelectColumnsDialogListener callback, CheckBoxesState oldState)
    {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.select_columns_dialog_layout);

        Button negativeButton = (Button) dialog.findViewById(R.id.negative_btn);
        Button positiveButton = (Button) dialog.findViewById(R.id.positive_btn);
        CheckBox check1 = (CheckBox) dialog.findViewById(R.id.checkbox1);
        CheckBox check2 = (CheckBox) dialog.findViewById(R.id.checkbox2);
        CheckBox check3 = (CheckBox) dialog.findViewById(R.id.checkbox3);
        CheckBox check4 = (CheckBox) dialog.findViewById(R.id.checkbox4);
        CheckBox check5 = (CheckBox) dialog.findViewById(R.id.checkbox5);
        CheckBox check6 = (CheckBox) dialog.findViewById(R.id.checkbox6);
        CheckBox check7 = (CheckBox) dialog.findViewById(R.id.checkbox7);
        check1.setChecked(oldState.isCheckBox1Checked());
        check2.setChecked(oldState.isCheckBox2Checked());
        check3.setChecked(oldState.isCheckBox3Checked());
        check4.setChecked(oldState.isCheckBox4Checked());
        check5.setChecked(oldState.isCheckBox5Checked());
        check6.setChecked(oldState.isCheckBox6Checked());
        check7.setChecked(oldState.isCheckBox7Checked());

        negativeButton.setOnClickListener(view -> {
                dialog.dismiss();
            });
        positiveButton.setOnClickListener(view -> {
              CheckBoxesState newState = new CheckBoxesState(check1.isChecked(),
                      check2.isChecked(), check3.isChecked(),
                      check4.isChecked(), check5.isChecked(),
                      check6.isChecked(), check7.isChecked());
              callback.onSelectColumns(newState);
              dialog.dismiss();
            });
        return dialog;
    }

    /**
     * The single button only dismisses the dialog; no callback is taken, so the caller learns
     * nothing about the click.
     */
    public static Dialog createOneBtnDialog(Context context, String title,
                                            String msg, String buttonText)
    {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.title_msg_one_btn_dialog_layout);

        Button positiveButton = (Button) dialog.findViewById(R.id.positive_btn);
        TextView dialogTitle = (TextView) dialog.findViewById(R.id.dialog_title);
        TextView dialogMsg = (TextView) dialog.findViewById(R.id.dialog_msg);
        dialogTitle.setText(title);
        dialogMsg.setText(msg);
        positiveButton.setText(buttonText);

        positiveButton.setOnClickListener(view -> {
            dialog.dismiss();
        });
        return dialog;
    }
    /**
     * rightButtonText labels the positive button and leftButtonText the negative one, in the
     * reverse of their parameter order. Only the positive button calls listener, before
     * dismissing.
     */
    public static Dialog createTwoChoiceDialog(Context context, String title,
                                         String msg, String rightButtonText,
                                         String leftButtonText, BaseDialogListener listener)
    {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.title_msg_two_btn_dialog_layout);

        Button negativeButton = (Button) dialog.findViewById(R.id.negative_btn);
        Button positiveButton = (Button) dialog.findViewById(R.id.positive_btn);
        TextView dialogTitle = (TextView) dialog.findViewById(R.id.dialog_title);
        TextView dialogMsg = (TextView) dialog.findViewById(R.id.dialog_msg);
        dialogTitle.setText(title);
        dialogMsg.setText(msg);
        negativeButton.setText(leftButtonText);
        positiveButton.setText(rightButtonText);

        negativeButton.setOnClickListener(view -> {
            dialog.dismiss();
        });
        positiveButton.setOnClickListener(view -> {
            listener.onClickPositiveBtn();
            dialog.dismiss();
        });
        return dialog;
    }

    /**
     * setCancelable(false) blocks the back key, so the neutral OK button, which calls listener and
     * then dismisses, is the only way out.
     */
    public static Dialog createErrorDialog(Context context, DialogInterface.OnClickListener listener, String title, String msg)
    {
        Dialog dialog = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_DARK)
                .setTitle(title)
                .setMessage(msg)
                .setIcon(R.drawable.ic_launcher)
                .setNeutralButton(R.string.ok, listener)
                .setCancelable(false)
                .create();
        return dialog;
    }

    /**
     * Same as the five-argument overload, with the localized OK string as the button text.
     */
    public static Dialog createMessageDialog(Context context, DialogInterface.OnClickListener listener, String title, String msg)
    {
        return createMessageDialog(context, listener, title, msg, context.getString(R.string.ok));
    }

    /**
     * Unlike createErrorDialog this stays cancelable, so the back key can close it without
     * listener ever being called.
     */
    public static Dialog createMessageDialog(Context context, DialogInterface.OnClickListener listener, String title, String msg, String button)
    {
        Dialog dialog = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_DARK)
                .setTitle(title)
                .setMessage(msg)
                .setIcon(R.drawable.ic_launcher)
                .setNeutralButton(button, listener)
                .create();
        return dialog;
    }

    /**
     * Same as the overload above, except that the icon comes from iconRes instead of the launcher
     * icon.
     */
    public static Dialog createMessageDialog(Context context, DialogInterface.OnClickListener listener, String title, String msg, int iconRes, String button)
    {
        Dialog dialog = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_DARK)
                .setTitle(title)
                .setMessage(msg)
                .setIcon(iconRes)
                .setNeutralButton(button, listener)
                .create();
        return dialog;
    }

    /**
     * Takes its OK and cancel labels from string resources and sets no icon. okListener and
     * cancelListener are attached to the positive and negative buttons.
     */
    public static Dialog createQueryDialog(Context context, DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener, String title, String msg)
    {
        Dialog dialog = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_DARK)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(R.string.ok, okListener)
                .setNegativeButton(R.string.cancel, cancelListener)
                .create();
        return dialog;
    }

    /**
     * buttonOne labels the positive button tied to okListener, and buttonTwo the negative button
     * tied to cancelListener. Unlike the overload above, it shows the launcher icon.
     */
    public static Dialog createQueryDialog(Context context, DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener, String title, String msg, String buttonOne, String buttonTwo)
    {
        Dialog dialog = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_DARK)
                .setTitle(title)
                .setMessage(msg)
                .setIcon(R.drawable.ic_launcher)
                .setPositiveButton(buttonOne, okListener)
                .setNegativeButton(buttonTwo, cancelListener)
                .create();
        return dialog;
    }

    /**
     * Creating the dialog copies checkedItem into yearChoice, and each row click updates it,
     * so read it in okListener.
     */
    public static Dialog createYearChoiceDialog(Context context, DialogInterface.OnClickListener okListener,
                                            DialogInterface.OnClickListener cancelListener, String title,
                                            String[] items, int checkedItem)
    {
        // Stored before the dialog exists, so pressing OK without touching a row still reads
        // checkedItem: with checkedItem 2, getYearChoice() returns 2, and tapping row 0 then
        // changes it to 0.
        setYearChoice(checkedItem);
        Dialog dialog = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_DARK)
                .setTitle(title)
                .setSingleChoiceItems(items,checkedItem, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        setYearChoice(i);
                    }
                })
                .setIcon(R.drawable.ic_launcher)
                .setPositiveButton(R.string.ok, okListener)
                .setNegativeButton(R.string.cancel, cancelListener)
                .create();
        return dialog;
    }

    /**
     * Same as createYearChoiceDialog but records into choice. Read getChoice() in okListener, and
     * because the field is static, building another choice dialog resets it to that dialog's
     * checkedItem.
     */
    public static Dialog createChoiceDialog(Context context, DialogInterface.OnClickListener okListener,
                                            DialogInterface.OnClickListener cancelListener, String title,
                                            String[] items, int checkedItem)
    {
        // Seeding here means OK with no tap reports checkedItem, including -1 if the caller passed
        // no checked row.
        setChoice(checkedItem);
        Dialog dialog = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_DARK)
                .setTitle(title)
                .setSingleChoiceItems(items,checkedItem, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Row taps only update the index; the dialog stays open until a button is
                        // pressed.
                        setChoice(i);
                    }
                })
                .setIcon(R.drawable.ic_launcher)
                .setPositiveButton(R.string.ok, okListener)
                .setNegativeButton(R.string.cancel, cancelListener)
                .create();
        return dialog;
    }

    public static Dialog createDatePickerDialog(Context context, DatePickerDialog.OnDateSetListener listener, int year, int monthOfYear, int dayOfMonth, boolean enableDay)
    {
        Dialog tempDialog = new DatePickerDialog(context, listener, year, monthOfYear, dayOfMonth);
        // Hide the day spinner, and the month spinner too unless enableDay is set, via reflection
        try {
            // getDeclaredFields lists only fields declared on the dialog's own runtime class,
            // matched by exact name. If none is named mDatePicker, the dialog is returned with
            // every spinner visible.
            Field[] fields = tempDialog.getClass().getDeclaredFields();
            for (Field f : fields) {
                if (f.getName().equals("mDatePicker")) {
                    f.setAccessible(true);
                    DatePicker datePicker = (DatePicker) f.get(tempDialog);
                    // Searches the fields declared on mDatePicker's declared type, not on the
                    // runtime class of the stored picker.
                    Field datePickerFields[] = f.getType().getDeclaredFields();
                    for (Field datePickerField : datePickerFields) {
                        // contains() matches any field name holding the substring, so several
                        // fields can be hidden. A null value is skipped, and a non-null one is
                        // cast to View.
                        if (datePickerField.getName().contains("mDay") || (datePickerField.getName().contains("mMonth") && !enableDay)) {
                            datePickerField.setAccessible(true);
                            Object dayPicker = datePickerField.get(datePicker);
                            if (dayPicker != null)
                                ((View) dayPicker).setVisibility(View.GONE);
                        }
                    }
                }
            }
            return tempDialog;
        }
        catch (Exception e)
        {

        }
        // Any exception during the reflection ends the loop here. The dialog still comes back,
        // with whatever spinners were hidden before the throw.
        return tempDialog;
    }

    /**
     * Holds the last value set by createChoiceDialog or a row tap, and is 0 before any such dialog
     * has been built.
     */
    public static int getChoice() {
        return choice;
    }

    public static void setChoice(int choice) {
        DialogHelper.choice = choice;
    }

    /**
     * Holds the last value set by createYearChoiceDialog or a row tap, and is 0 before any such
     * dialog has been built.
     */
    public static int getYearChoice() {
        return yearChoice;
    }

    public static void setYearChoice(int yearChoice) {
        DialogHelper.yearChoice = yearChoice;
    }


    /**
     * Called by createTwoChoiceDialog's positive button before the dialog is dismissed.
     */
    public interface BaseDialogListener
    {
        void onClickPositiveBtn();
    }

    /**
     * Receives a newly built CheckBoxesState each time the positive button of
     * createSelectColumnsDialog is pressed.
     */
    public interface SelectColumnsDialogListener
    {
        void onSelectColumns(CheckBoxesState checkBoxesState);
    }

    /**
     * Called after the new language is saved and applied, and before the dialog is dismissed.
     */
    public interface LangDialogListener{
        void onLangChanged();
    }
}
