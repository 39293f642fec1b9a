/*
 * Receives a typed result of type T, an error message, or a warning message.
 */
package app.net.callback;

public interface FullCallback<T> {

    void onSuccess(T response);

    void onFailure(String error);

    void onWarning(String warning);

}
