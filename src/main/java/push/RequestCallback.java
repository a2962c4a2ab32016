/*
 * Marker subtype of ResponseCallback with no methods of its own; the client manager accepts this
 * type.
 */
package push;

public interface RequestCallback<T> extends ResponseCallback<T> {

}
