/*
 * Gson type token that keeps the generic LinkedTreeMap<String, Object> type at runtime.
 */
package app.autodetect;

import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;

public final class ProfileMapToken extends TypeToken<LinkedTreeMap<String, Object>> {
}
