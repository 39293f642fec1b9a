package network;

import android.os.Handler;
import android.os.Looper;

/**
 * Sends one-off requests that build and run their own call against a base URL. enqueue() posts
 * the send to the main thread, after the caller's current work.
 */
public class ApiClient {

    public static ApiClient service;

    public final Handler handler = new Handler(Looper.getMainLooper());

    public interface Request {
        void send(String baseUrl);
    }

    public static synchronized void init() {
        if (service == null) {
            service = new ApiClient();
        }
    }

    public Call request(String baseUrl, Request request) {
        return new Call(baseUrl, request);
    }

    public class Call {
        public final String baseUrl;
        public final Request request;

        public Call(String baseUrl, Request request) {
            this.baseUrl = baseUrl;
            this.request = request;
        }

        public void enqueue() {
            handler.post(() -> request.send(baseUrl));
        }
    }
}
