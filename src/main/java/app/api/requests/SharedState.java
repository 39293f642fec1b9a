package app.api.requests;

/**
 * The state the request factory holders share: the one factory that builds every API request.
 */
public class SharedState {

    public static SharedState instance;

    public final RequestFactory factory = new DefaultRequestFactory();
}
