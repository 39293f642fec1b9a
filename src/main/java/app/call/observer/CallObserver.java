package app.call.observer;

/**
 * Marker interface with no methods, so implementers have nothing to provide.
 */
public interface CallObserver {
}
