/*
 * Gives a resource id for use as a dialog theme; if the theme lacks the attribute, the TypedValue
 * stays untouched and the id is 0.
 */
package se.lanteno.dynapp.view.fragment

import android.content.Context
import android.util.TypedValue

object AuthDialogTheme {
    // the alert dialog theme of the context's theme
    @JvmStatic
    fun get(context: Context) = TypedValue().also {
        context.theme.resolveAttribute(androidx.appcompat.R.attr.alertDialogTheme, it, true)
    }.resourceId
}
