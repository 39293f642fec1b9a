/*
 * Adds to the result callback an onResult that pairs a typed value with a string.
 */
package app.net.callback;

public interface ParamCallback<A, T> extends ResultCallback<T> {

    void onResult(A a, String data);

}
