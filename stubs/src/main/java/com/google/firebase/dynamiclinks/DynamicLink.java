// Stand-in for com.google.firebase.dynamiclinks.DynamicLink and its builders (Firebase Dynamic
// Links). The link is built here with the service's query keys; no server shortens it, so
// buildShortDynamicLink hands back this long link.
package com.google.firebase.dynamiclinks;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * A missing domain prefix makes buildDynamicLink throw, and buildShortDynamicLink turns that into
 * a failed task at once; neither of them makes a network call.
 */
public final class DynamicLink {

    private final Uri uri;

    DynamicLink(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    public static final class Builder {

        private final Bundle parameters = new Bundle();
        private String domainUriPrefix;

        Builder() {
        }

        public Builder setLink(Uri link) {
            parameters.putParcelable("link", link);
            return this;
        }

        public Builder setDynamicLinkDomain(String domain) {
            if (domainUriPrefix == null) {
                domainUriPrefix = "https://" + domain;
            }
            return this;
        }

        public Builder setDomainUriPrefix(String prefix) {
            domainUriPrefix = prefix.startsWith("http") ? prefix : "https://" + prefix;
            return this;
        }

        public Builder setAndroidParameters(AndroidParameters params) {
            parameters.putAll(params.parameters);
            return this;
        }

        public Builder setIosParameters(IosParameters params) {
            parameters.putAll(params.parameters);
            return this;
        }

        public Builder setSocialMetaTagParameters(SocialMetaTagParameters params) {
            parameters.putAll(params.parameters);
            return this;
        }

        public DynamicLink buildDynamicLink() {
            if (TextUtils.isEmpty(domainUriPrefix)) {
                throw new IllegalArgumentException("FDL domain is missing. Set with setDomainUriPrefix() or setDynamicLinkDomain().");
            }
            Uri.Builder builder = Uri.parse(domainUriPrefix).buildUpon();
            if (TextUtils.isEmpty(builder.build().getPath())) {
                builder.path("/");
            }
            for (String key : parameters.keySet()) {
                Object value = parameters.get(key);
                if (value != null) {
                    builder.appendQueryParameter(key, value.toString());
                }
            }
            return new DynamicLink(builder.build());
        }

        public Task<ShortDynamicLink> buildShortDynamicLink() {
            final Uri longLink;
            try {
                longLink = buildDynamicLink().getUri();
            } catch (IllegalArgumentException e) {
                return Tasks.forException(e);
            }
            return Tasks.forResult(new ShortDynamicLink() {
                @Override
                public Uri getShortLink() {
                    return longLink;
                }
            });
        }
    }

    public static final class AndroidParameters {

        final Bundle parameters;

        AndroidParameters(Bundle parameters) {
            this.parameters = parameters;
        }

        public static final class Builder {

            private final Bundle parameters = new Bundle();

            public Builder(String packageName) {
                parameters.putString("apn", packageName);
            }

            public Builder setFallbackUrl(Uri url) {
                parameters.putParcelable("afl", url);
                return this;
            }

            public Builder setMinimumVersion(int version) {
                parameters.putInt("amv", version);
                return this;
            }

            public AndroidParameters build() {
                return new AndroidParameters(parameters);
            }
        }
    }

    public static final class IosParameters {

        final Bundle parameters;

        IosParameters(Bundle parameters) {
            this.parameters = parameters;
        }

        public static final class Builder {

            private final Bundle parameters = new Bundle();

            public Builder(String bundleId) {
                parameters.putString("ibi", bundleId);
            }

            public Builder setFallbackUrl(Uri url) {
                parameters.putParcelable("ifl", url);
                return this;
            }

            public Builder setMinimumVersion(String version) {
                parameters.putString("imv", version);
                return this;
            }

            public IosParameters build() {
                return new IosParameters(parameters);
            }
        }
    }

    public static final class SocialMetaTagParameters {

        final Bundle parameters;

        SocialMetaTagParameters(Bundle parameters) {
            this.parameters = parameters;
        }

        public static final class Builder {

            private final Bundle parameters = new Bundle();

            public Builder setTitle(String title) {
                parameters.putString("st", title);
                return this;
            }

            public Builder setDescription(String description) {
                parameters.putString("sd", description);
                return this;
            }

            public Builder setImageUrl(Uri url) {
                parameters.putParcelable("si", url);
                return this;
            }

            public SocialMetaTagParameters build() {
                return new SocialMetaTagParameters(parameters);
            }
        }
    }
}
