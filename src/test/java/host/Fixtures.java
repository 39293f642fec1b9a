package host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.net.Uri;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stub.server.RbtServer;

/** What the tests that need the phone's own providers, or a billing that notes its requests, share. */
public final class Fixtures {

    /** The server replacement, noting each billing request (as JSON) it is asked to decide. */
    public static class Billing extends RbtServer {
        public final List<String> asked = new CopyOnWriteArrayList<>();

        public Billing() throws IOException {
            super(0);
        }

        @Override
        protected boolean paid(String msisdn, Object request) {
            asked.add(String.valueOf(request));
            return super.paid(msisdn, request);
        }
    }

    /** A phone content provider (calendar, contacts) that only answers queries. */
    public abstract static class Provider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
