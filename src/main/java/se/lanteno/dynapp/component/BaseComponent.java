/*
 * Base for components that keeps the Context they were created with and the app's shared
 * EventDispatcher. The dispatcher is taken when the component is built, so AppContext must already
 * be created.
 */
package se.lanteno.dynapp.component;

import android.content.Context;

import se.lanteno.dynapp.AppContext;
import se.lanteno.dynapp.event.EventDispatcher;

public abstract class BaseComponent implements Component {

    protected final Context context;
    protected final EventDispatcher eventDispatcher = AppContext.getInstance().getEventDispatcher();

    public BaseComponent(Context context) {
        this.context = context;
    }
}
