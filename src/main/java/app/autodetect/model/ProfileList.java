package app.autodetect.model;

import java.util.Map;

/**
 * Gson target for the stored profile JSON; entries maps a tag to its profile.
 */
public class ProfileList {
    public Map<String , Object> entries;
}
