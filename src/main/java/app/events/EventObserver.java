/*
 * Empty marker interface that declares no methods for implementers.
 */
package app.events;

public interface EventObserver {
}
