package app.http.contract;

/**
 * Marker interface with no members; BaseApiRequest implements it so every request shares this
 * type.
 */
public interface RequestContract {
}
