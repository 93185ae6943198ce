package com.dornetia.mupscan.Activity;

import android.content.Context;

public class CommonUtils {
    /**
     * Converts density-independent pixels to whole screen pixels, rounded to the nearest pixel.
     */
    public static int dp2px(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
