/*
 * Shows a message with one OK button that only closes the dialog. The text travels in the
 * fragment's arguments, so newInstance must be used, and the message survives the dialog being
 * recreated.
 */
package se.lanteno.dynapp.dialog

import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment

class MessageDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?) = AlertDialog.Builder(requireContext())
        .setMessage(requireArguments().getString("message"))
        .setPositiveButton(android.R.string.ok, null)
        .create()

    companion object {
        @JvmStatic
        fun newInstance(message: String) = MessageDialog().apply { arguments = bundleOf("message" to message) }
    }
}
