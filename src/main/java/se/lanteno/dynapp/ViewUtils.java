/*
 * Moves a ListView to the given row through setSelection.
 */
package se.lanteno.dynapp;

import android.widget.ListView;

public class ViewUtils {

    public static void scrollToPosition(ListView list, int position) {
        list.setSelection(position);
    }
}
