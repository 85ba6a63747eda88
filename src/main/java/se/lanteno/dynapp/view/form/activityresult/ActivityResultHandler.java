/*
 * Starts an activity and gives its result, together with the request code, to a callback. A
 * one-shot launcher is registered for this under a key built from the request code.
 */
package se.lanteno.dynapp.view.form.activityresult;

import android.content.Intent;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.FragmentActivity;

public class ActivityResultHandler {

    public interface Callback {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    public static void startActivityForResult(FragmentActivity activity, Intent intent, int requestCode, Callback callback) {
        // The array lets the result lambda reach the launcher that is created after the lambda.
        // The launcher unregisters itself before the callback runs, so the same key can be
        // registered again.
        ActivityResultLauncher<?>[] launcher = new ActivityResultLauncher<?>[1];
        ActivityResultLauncher<Intent> started = activity.getActivityResultRegistry().register(
                "dynapp.result." + requestCode, new ActivityResultContracts.StartActivityForResult(), result -> {
                    launcher[0].unregister();
                    callback.onActivityResult(requestCode, result.getResultCode(), result.getData());
                });
        launcher[0] = started;
        started.launch(intent);
    }
}
