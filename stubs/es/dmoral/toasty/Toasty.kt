// Replacement for the Toasty library: plain android.widget.Toast with the message, no icon or tint.
package es.dmoral.toasty

import android.content.Context
import android.widget.Toast

object Toasty {
    fun success(context: Context, message: CharSequence, duration: Int, withIcon: Boolean): Toast =
        Toast.makeText(context, message, duration)

    fun normal(context: Context, message: CharSequence): Toast =
        Toast.makeText(context, message, Toast.LENGTH_SHORT)
}
