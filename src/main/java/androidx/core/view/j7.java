/*
 * Converts a length in dp to pixels using the context's display metrics, rounding to the nearest
 * whole pixel.
 */
package androidx.core.view;

import android.content.Context;
import android.util.TypedValue;

public final class j7 {
    /**
     * Converts dp to whole pixels.
     */
    public static int o(Context context, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }
}
