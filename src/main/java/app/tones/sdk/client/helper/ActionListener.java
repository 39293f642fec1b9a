/*
 * Declares no methods, so implementing it only adds a type.
 */
package app.tones.sdk.client.helper;

public interface ActionListener {
}
