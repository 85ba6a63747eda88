/*
 * Creates a component and gives the name that actions use to find it in AppContext.
 */
package se.lanteno.dynapp.component;

import android.content.Context;

public interface ComponentFactory<T extends Component> {

    String name();

    T create(Context context);
}
