/*
 * Scales a dp length by the display density: 16 dp at density 2.0 gives 32 px.
 */
package com.framework.helpers;

import android.content.Context;

public class DpToPixelConverter {

    public static float convertDpToPixel(float dp, Context context) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
