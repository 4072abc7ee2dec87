/*
 * A TimePicker whose own listener type receives the picker as a MyTimePicker, so callers need no
 * cast.
 */
package com.vallenor.ctpcontrolmobile;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TimePicker;

/**
 * A TimePicker whose change listener is told the picker as a MyTimePicker.
 */
public class MyTimePicker extends TimePicker {

    public interface OnTimeChangedListener {
        void onTimeChanged(MyTimePicker view, int hourOfDay, int minute);
    }

    /**
     * The (Context, AttributeSet) constructor is the one layout inflation calls when the picker is
     * declared in XML.
     */
    public MyTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTimeChangedListener(final OnTimeChangedListener listener) {
        // Wraps the listener in a platform listener. It replaces any listener set before.
        super.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                // Passes this picker rather than the TimePicker argument, with hour and minute
                // unchanged.
                listener.onTimeChanged(MyTimePicker.this, hourOfDay, minute);
            }
        });
    }
}
