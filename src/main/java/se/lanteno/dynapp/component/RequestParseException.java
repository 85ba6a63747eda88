/*
 * Wraps the cause when a component's parameter cannot be parsed into its request.
 */
package se.lanteno.dynapp.component;

public class RequestParseException extends Exception {

    public RequestParseException(Throwable cause) {
        super(cause);
    }
}
