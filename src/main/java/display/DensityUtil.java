/*
 * Multiplies a dp value by the display density and rounds to the nearest int, so 3 dp at density
 * 1.5 gives 5 px.
 */
package display;

import android.content.Context;

/**
 * Converts dp to pixels with the display density.
 */
public class DensityUtil {

    public static int dp(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
