package se.lanteno.dynapp.event;

/**
 * A named value sent to a scope. A sticky one is also handed to listeners that come later.
 */
public record DynappEvent(EventScope scope, String name, Object value, boolean sticky) {
}
