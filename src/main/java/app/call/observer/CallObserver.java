package app.call.observer;

/**
 * A call-state observer: initialize starts listening, stopListening ends it.
 */
public interface CallObserver {
    void initialize();

    void stopListening();
}
