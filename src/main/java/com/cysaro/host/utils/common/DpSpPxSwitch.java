/*
 * Converts density-independent pixels to physical pixels for the current display.
 */
package com.cysaro.host.utils.common;

import android.content.Context;

public final class DpSpPxSwitch {
    private DpSpPxSwitch() {
    }

    public static int dp2px(Context context, int dp) {
        // Adding 0.5 before the int cast rounds to the nearest value. For example, 1 dp at density
        // 1.5 gives 2.0, so the result is 2, not 1.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
