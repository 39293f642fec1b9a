/*
 * Reports an asynchronous outcome: either a typed success value or a failure message.
 */
package app.net.callback;

public interface ResultCallback<T> {

    void onSuccess(T data);

    void onFailure(String message);

}
