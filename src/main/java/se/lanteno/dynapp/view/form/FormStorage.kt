/*
 * Keeps each form's values as one string under its key, in a private preferences file of the
 * application context, so every caller shares one store. save writes in the background through
 * apply; load gives null for a key that was never saved.
 */
package se.lanteno.dynapp.view.form

import android.content.Context

/**
 * Form values saved on the device by key.
 */
object FormStorage {
    @JvmStatic
    fun preferences(context: Context) = context.applicationContext.getSharedPreferences("dynapp.forms", Context.MODE_PRIVATE)

    @JvmStatic
    fun save(context: Context, key: String, values: String) = preferences(context).edit().putString(key, values).apply()

    @JvmStatic
    fun load(context: Context, key: String) = preferences(context).getString(key, null)
}
