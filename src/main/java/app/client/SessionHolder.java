/*
 * A lazily created, process-wide holder for session values. getInstance is synchronized so that
 * only one instance is made, but the public fields are read and written without locking.
 */
package app.client;

public class SessionHolder {
    public static SessionHolder instance;
    public String authToken;
    public String baseUrl;
    public String tempStoreId;

    public SessionHolder() {
        super();
    }

    public static synchronized SessionHolder getInstance() {
        if(SessionHolder.instance == null) {
            SessionHolder.instance = new SessionHolder();
        }

        return SessionHolder.instance;
    }
}
