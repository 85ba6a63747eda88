/*
 * Something an action of type "component" runs, returning whether it handled the action.
 */
package se.lanteno.dynapp.component;

import android.content.Context;

import se.lanteno.dynapp.action.Action;

public interface Component {

    boolean execute(Context context, Action action);
}
