/*
 * Declares no methods; UserSettingsCache implements it only as a type.
 */
package app.settings.cache;

public interface SettingsStore {

}
