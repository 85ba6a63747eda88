/*
 * items stays null until something sets it, which is what hasData reports; retainInstance keeps
 * this object and its items when the activity is recreated.
 */
package se.lanteno.dynapp.view.fragment

import android.os.Bundle
import androidx.fragment.app.Fragment
import org.json.JSONArray

/**
 * Retained fragment without a view that keeps a list's items across recreation.
 */
class ListDataFragment : Fragment() {
    var items: JSONArray? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        retainInstance = true
    }

    fun hasData() = items != null
}
