/*
 * Marker interface that DefaultRequestFactory implements; it declares no methods.
 */
package app.api.requests;

public interface RequestFactory
{
}
