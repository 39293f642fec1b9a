/*
 * Contract for binding, updating and refreshing a holder T with data D.
 */
package app.ui;

public interface Binder<T, D> {
    void bind(T holder);

    void bind(T holder, D arg);

    void update(T holder, Object payload);

    void refresh(T holder, D arg);
}
