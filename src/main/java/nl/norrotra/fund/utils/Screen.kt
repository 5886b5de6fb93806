/*
 * Reads display size from the window manager and converts dp to pixels using the resource density.
 */
package nl.norrotra.fund.utils

import android.content.Context
import android.util.DisplayMetrics
import android.view.WindowManager

object Screen {

    fun width(ctx: Context): Int {
        return displayMetrics(ctx).widthPixels
    }

    fun height(ctx: Context): Int {
        return displayMetrics(ctx).heightPixels
    }

    fun dpToPx(ctx: Context, dp: Int): Int {
        val displayMetrics = ctx.resources.displayMetrics
        val scale = displayMetrics.density
        // Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5
        // + 0.5 = 5 px.
        return (dp * scale + 0.5).toInt()
    }

    fun displayMetrics(ctx: Context): DisplayMetrics {
        val windowManager = ctx.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val metrics = DisplayMetrics()
        val display = windowManager.defaultDisplay
                ?: throw IllegalArgumentException("Default display must not be null!")
        display.getMetrics(metrics)
        return metrics
    }
}
