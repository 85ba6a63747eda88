/*
 * Delivers named events to registered listeners and keeps the last sticky event of each name, so
 * listeners that register later get it at once. A listener receives an event only when the event's
 * scope reaches the listener's scope. APPLICATION events reach every listener, and other events
 * reach only listeners of the same scope.
 */
package se.lanteno.dynapp.event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventDispatcher {

    public interface Listener {
        void onEvent(DynappEvent event);
    }

    private record Registration(EventScope scope, String name, Listener listener) {
    }

    private final List<Registration> registrations = new ArrayList<>();
    /**
     * Keyed by name only, so a sticky event replaces the earlier one of that name whatever its
     * scope.
     */
    private final Map<String, DynappEvent> stickyEvents = new HashMap<>();

    public void register(EventScope scope, String name, Listener listener) {
        registrations.add(new Registration(scope, name, listener));
        DynappEvent sticky = stickyEvents.get(name);
        if (sticky != null && sticky.scope().reaches(scope)) {
            listener.onEvent(sticky);
        }
    }

    public void dispatch(DynappEvent event) {
        if (event.sticky()) {
            stickyEvents.put(event.name(), event);
        }
        // Iterating over a copy lets a listener register others while the event is being
        // delivered.
        for (Registration registration : new ArrayList<>(registrations)) {
            if (registration.name.equals(event.name()) && event.scope().reaches(registration.scope)) {
                registration.listener.onEvent(event);
            }
        }
    }
}
