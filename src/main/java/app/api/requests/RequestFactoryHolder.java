/*
 * Creates the static SharedState.instance if it is null and points all four public fields at it,
 * so holders built while it stays set share one object.
 */
package app.api.requests;

public class RequestFactoryHolder {

    public SharedState instance;

    public SharedState crypto;
    public SharedState encryptor;
    public SharedState cryptoHelper;

    public RequestFactoryHolder()
    {
        // Lazily create the shared state on first use
        if(SharedState.instance == null)
        {
            SharedState.instance = new SharedState();
        }
        instance = SharedState.instance;
        crypto = encryptor = cryptoHelper = instance;
    }
}
