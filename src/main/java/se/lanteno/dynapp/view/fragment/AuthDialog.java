/*
 * A sign-in dialog whose texts and backend name come from a JSON config stored as text in the
 * arguments, so they survive recreation. The positive button passes the typed username and
 * password to the backend manager for the configured backend. It then reloads every BaseFragment
 * of the parent fragment manager so that they load again with the new credentials. The negative
 * button only closes the dialog.
 */
package se.lanteno.dynapp.view.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import org.json.JSONObject;

import se.lanteno.dynapp.R;
import se.lanteno.dynapp.backend.BackendManager;
import se.lanteno.dynapp.util.JsonUtils;
import se.lanteno.dynapp.view.BaseFragment;

public class AuthDialog extends DialogFragment {

    public static AuthDialog newInstance(int theme, JSONObject authConfig) {
        Bundle args = new Bundle();
        args.putInt("theme", theme);
        args.putString("config", authConfig.toString());
        AuthDialog dialog = new AuthDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Missing title, cancel or signin entries fall back to the English defaults given below.
        JSONObject config = JsonUtils.parse(requireArguments().getString("config"));
        // Inflated with no parent because the AlertDialog supplies the container.
        View view = getLayoutInflater().inflate(R.layout.dialog_auth, null);
        return new AlertDialog.Builder(requireContext(), requireArguments().getInt("theme"))
                .setTitle(config.optString("title", "Sign in"))
                .setView(view)
                .setNegativeButton(config.optString("cancel", "Cancel"), null)
                .setPositiveButton(config.optString("signin", "Sign in"), (dialog, which) -> {
                    BackendManager.getInstance(requireContext()).setCredentials(config.optString("backend"),
                            ((EditText) view.findViewById(R.id.username)).getText().toString(),
                            ((EditText) view.findViewById(R.id.password)).getText().toString());
                    // Only BaseFragment instances are reloaded; other fragments are left alone.
                    for (Fragment fragment : getParentFragmentManager().getFragments()) {
                        if (fragment instanceof BaseFragment) {
                            ((BaseFragment) fragment).reload();
                        }
                    }
                })
                .create();
    }
}
