/*
 * Turns a ringback tone or chart item into a Firebase short dynamic link and reports the outcome
 * through ShareCallback. shareItem maps the item's type and subtype to deep-link query parameters
 * and builds the target URL. It then sets the domain, Android and iOS parameters and social
 * preview from the shareContent read at construction, and requests the short link asynchronously.
 * The caller gets either onError right away, or onStart followed by one of onLinkCreated or
 * onError. The static helpers shareTextWithLink and startShareIntent take a finished link and send
 * it as plain text through an ACTION_SEND intent.
 */
package app.deeplink.intent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;

import app.image.circle.AppUtils;
import app.prefs.AppPreferences;

import com.vallevel.baseline.http.api_action.dtos.ChartItemDTO;
import com.vallevel.baseline.http.api_action.dtos.RingBackToneDTO;
import com.vallevel.baseline.http.api_action.dtos.appconfigdtos.ShareContentDTO;
import com.vallevel.rbt.baseline.application.BaselineApplication;
import com.vallevel.rbt.baseline.deep.ContentItemSubType;
import com.vallevel.rbt.baseline.deep.ContentItemType;
import com.vallevel.rbt.baseline.deep.DeepConstants.DeepLinkParamKeys;
import com.vallevel.rbt.baseline.deep.DeepConstants.DeepLinkSubType;
import com.vallevel.rbt.baseline.deep.DeepConstants.DeepLinkType;
import com.vallevel.rbt.du.R;

public class ShareLinkBuilder {
    /**
     * Read once when the builder is created; if the connector has no share content, every
     * shareItem call on this builder fails through notifyError.
     */
    public ShareContentDTO shareContent = BaselineApplication.instance.getConnector().getShareContent();
    public ShareCallback callback;
    public Context context;

    public ShareLinkBuilder(Context context,
            ShareCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * Preconditions: callback and context are non-null, and context is an Activity because the
     * completion listener below casts it. The short link is created asynchronously, so the result
     * reaches the callback after this method has returned.
     */
    public final void shareItem(Object item, String profileTuneID) {

        if (shareContent == null || item == null) {
            notifyError();
            return;
        }

        // Runs only after the null checks, so a missing item or share content produces onError
        // without a preceding onStart. Every later failure arrives after onStart.
        callback.onStart();

        String link = null;
        String id = null, type = null, subType = null;
        // Items of any other class leave type null, so no branch below matches and the call ends
        // in notifyError.
        if (item instanceof RingBackToneDTO) {
            id = ((RingBackToneDTO) item).getId();
            type = ((RingBackToneDTO) item).getType();
            subType = ((RingBackToneDTO) item).getSubType().value();
        } else if (item instanceof ChartItemDTO) {
            id = String.valueOf(((ChartItemDTO) item).getId());
            type = ((ChartItemDTO) item).getType();
            subType = ((ChartItemDTO) item).getSubType().value();
        }

        String contentType = null;
        String contentSubType = null;

        // Type and subtype are compared case-insensitively. Example: a ringback tone with the
        // profile subtype yields the chart type and the profile-tunes subtype, and profileTuneID
        // replaces the item's own id. Any combination not listed leaves contentType null.
        if (ContentItemType.RINGBACK_TONE.toString().equalsIgnoreCase(type)) {

            if (ContentItemSubType.RINGBACK_MUSICTUNE.toString().equalsIgnoreCase(subType)) {
                contentType = DeepLinkType.CONTENT_TYPE_RINGBACK.value();
            } else if (ContentItemSubType.RINGBACK_PROFILE.toString().equalsIgnoreCase(subType)) {
                contentType = DeepLinkType.CONTENT_TYPE_CHART.value();
                contentSubType = DeepLinkSubType.CONTENT_SUB_TYPE_PROFILE_TUNES.value();
                id = profileTuneID;
            } else if (ContentItemSubType.RINGBACK_NAMETUNE.toString().equalsIgnoreCase(subType)) {
                contentType = DeepLinkType.CONTENT_TYPE_CHART.value();
                contentSubType = DeepLinkSubType.CONTENT_SUB_TYPE_NAME_TUNES.value();
            }

        } else if (ContentItemType.RINGBACK_STATION.getTypeString().equalsIgnoreCase(type)) {

            if (ContentItemSubType.RINGBACK_MUSICTUNE.toString().equalsIgnoreCase(subType)) {
                contentType = DeepLinkType.CONTENT_TYPE_CHART.value();
                contentSubType = DeepLinkSubType.CONTENT_SUB_TYPE_SHUFFLE.value();
            } else if (ContentItemSubType.RINGBACK_AZAN.toString().equalsIgnoreCase(subType)) {
                contentType = DeepLinkType.CONTENT_TYPE_CHART.value();
                contentSubType = DeepLinkSubType.CONTENT_SUB_TYPE_AZAAN.value();
            }
        }

        if (contentType != null) {
            StringBuilder linkBuilder = new StringBuilder();
            linkBuilder.append("https://")
                    .append("share.example")
                    .append("/")
                    .append("content?")
                    .append(DeepLinkParamKeys.CONTENT_TYPE.toString())
                    .append("=")
                    .append(contentType);
            if (!TextUtils.isEmpty(contentSubType)) {
                linkBuilder.append("&")
                        .append(DeepLinkParamKeys.CONTENT_SUB_TYPE.toString())
                        .append("=")
                        .append(contentSubType);
            }
            if (!TextUtils.isEmpty(id)) {
                linkBuilder.append("&")
                        .append(DeepLinkParamKeys.CONTENT_ID.toString())
                        .append("=")
                        .append(id);
            }
            linkBuilder.append("&")
                    .append(DeepLinkParamKeys.OPERATOR_NAME.toString())
                    .append("=")
                    .append(AppPreferences.getInstance().getOperatorName());
            linkBuilder.append("&")
                    .append(DeepLinkParamKeys.STORE_ID.toString())
                    .append("=")
                    .append(AppPreferences.getInstance().getStoreId());

            // Appended as given after one ampersand, so it must already be in key=value form,
            // joined by ampersands when there are several.
            String queryParams = shareContent.getAdditionalParameters();
            if (!TextUtils.isEmpty(queryParams)) {
                linkBuilder.append("&").append(queryParams);
            }
            link = linkBuilder.toString();
        }

        if (TextUtils.isEmpty(link)) {
            notifyError();
            return;
        }

        DynamicLink.Builder shareBuilder = FirebaseDynamicLinks.getInstance().createDynamicLink();
        shareBuilder.setLink(Uri.parse(link));

        String domain = BaselineApplication.instance.getConnector().getApiHost();
        // legacy domains are also passed without the scheme
        if (domain.matches("(https:\\/\\/)?[a-z0-9]{3,}\\.app\\.goo\\.gl$") || domain.matches("(https:\\/\\/)?[a-z0-9]{3,}\\.page\\.link$")) {
            shareBuilder.setDynamicLinkDomain(domain.replace("https://", ""));
        }
        shareBuilder.setDomainUriPrefix(domain);

        String appPackageNameActual = shareContent.getAndroidPackageID();
        DynamicLink.AndroidParameters.Builder androidParams = new DynamicLink.AndroidParameters.Builder(appPackageNameActual);
        // This is the fallback URL lookup defined below, not the callback. A null result aborts
        // with onError after callback.onStart has already fired.
        String earStoreURI = onStart();
        if (earStoreURI == null) {
            notifyError();
            return;
        }
        androidParams.setFallbackUrl(Uri.parse(earStoreURI));

        // The default of 1 stays when the configured value is null or not an integer; for example,
        // "2.3" fails parseInt and leaves 1.
        int androidVersion = 1;
        try {
            androidVersion = Integer.parseInt(shareContent.getAndroidSpportedVersion());
        } catch (Exception e) {
            // keeps the default minimum version
        }

        androidParams.setMinimumVersion(androidVersion);
        shareBuilder.setAndroidParameters(androidParams.build());

        String iosBundleID = shareContent.getIosBundleID();
        DynamicLink.IosParameters.Builder iosParams = new DynamicLink.IosParameters.Builder(iosBundleID);
        // iOS reuses the same fallback URL as Android.
        iosParams.setFallbackUrl(Uri.parse(earStoreURI));
        iosParams.setMinimumVersion(shareContent.getIosSupportedVersionCode());
        shareBuilder.setIosParameters(iosParams.build());

        // Chart items have no album, so their title is the caption alone.
        String trackName = null, albumName = null, imageUrl = null;
        if (item instanceof RingBackToneDTO) {
            trackName = ((RingBackToneDTO) item).getTrackName();
            albumName = ((RingBackToneDTO) item).getAlbumName();
            imageUrl = ((RingBackToneDTO) item).getPrimaryImage();
        } else if (item instanceof ChartItemDTO) {
            trackName = ((ChartItemDTO) item).getCaption();
            imageUrl = ((ChartItemDTO) item).getPrimaryImage();
        }

        DynamicLink.SocialMetaTagParameters.Builder socialParams = new DynamicLink.SocialMetaTagParameters.Builder();
        // The title is "track - album", e.g. "Song - Album", or just the track when the album is
        // empty. With no track name, no title, description or image is set and the social
        // parameters are built empty.
        if (!TextUtils.isEmpty(trackName)) {
            String shareTitle = trackName + (TextUtils.isEmpty(albumName) ? "" : (" - " + albumName));
            socialParams.setTitle(shareTitle);
            socialParams.setDescription(context.getString(R.string.social_share_description));

            if (!TextUtils.isEmpty(imageUrl)) {
                int resizeRatio = 500;
                // Passes 500 to AppUtils.resizeImageUrl and uses the returned URL as the preview
                // image.
                String resizedImageUrl = AppUtils.resizeImageUrl(imageUrl, resizeRatio);
                socialParams.setImageUrl(Uri.parse(resizedImageUrl));
            }
        }
        shareBuilder.setSocialMetaTagParameters(socialParams.build());

        shareBuilder.buildShortDynamicLink()
                .addOnCompleteListener((Activity) context, task -> {
                    // A failed task and a successful task with a null result both end in
                    // notifyError.
                    if (task.isSuccessful()) {
                        ShortDynamicLink shortLink = task.getResult();
                        if (shortLink != null) {
                            callback.onLinkCreated(shortLink, item);
                            return;
                        }
                    }
                    notifyError();
                });
    }

    /**
     * Returns the web URL, or the app URL when the web URL is null or empty. It can still return
     * null, which shareItem treats as an error.
     */
    public final String onStart() {
        String earURI = this.shareContent.getmWebURL();
        if (TextUtils.isEmpty(earURI)) {
            earURI = this.shareContent.getAppURL();
        }

        return earURI;
    }

    /**
     * Sends "<part 1> <name>. <part 2> <link>". It does nothing when any argument is null or the
     * item yields no name, including items of other classes.
     */
    public static void shareTextWithLink(Context context, Uri link, Object item) {
        if (context == null || link == null || item == null) return;

        String name = null;
        if (item instanceof RingBackToneDTO) {
            name = ((RingBackToneDTO) item).getTrackName();
        } else if (item instanceof ChartItemDTO) {
            name = ((ChartItemDTO) item).getCaption();
        }

        String text = null;
        if (!TextUtils.isEmpty(name)) {
            text = context.getString(R.string.social_share_text_part_1) + " " + name + ". " + context.getString(R.string.social_share_text_part_2);
        }

        if (TextUtils.isEmpty(text)) return;

        text = text + " " + link;

        startShareIntent(context, text);
    }

    public static void startShareIntent(Context context, String text) {
        // A null context or null or empty text is ignored.
        if (context == null || TextUtils.isEmpty(text)) return;

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
        sendIntent.setType("text/plain");
        // Starts the send intent directly on the given context, without wrapping it in a chooser.
        context.startActivity(sendIntent);
    }

    /**
     * Every failure reports the same string resource, so callers cannot tell the causes apart.
     */
    public final void notifyError() {
        callback.onError(context.getString(R.string.share_dynamic_link_creation_error));
    }

    public interface ShareCallback {
        void onStart();

        void onLinkCreated(ShortDynamicLink result, Object item);

        void onError(String error);
    }
}
