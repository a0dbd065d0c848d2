package app.utils

import android.os.SystemClock
import android.view.View

/**
 * A click listener that passes a click on only when the last one passed was at least
 * [intervalMs] ago, so a double tap starts one action.
 */
class ClickDebouncer(
    private val onSafeClick: (View) -> Any?,
    private val intervalMs: Long = 1000L
) : View.OnClickListener {

    private var lastClick = 0L

    override fun onClick(view: View) {
        val now = SystemClock.elapsedRealtime()
        if (lastClick != 0L && now - lastClick < intervalMs) {
            return
        }
        lastClick = now
        onSafeClick(view)
    }
}
