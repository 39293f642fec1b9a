package app.image.circle;

import android.content.Intent;
import android.net.Uri;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

import app.analytics.DefaultAnalyticsTracker;
import app.ui.confirmation.SingleButtonInfoDialog;

import com.vallevel.rbt.du.R;

/**
 * Used for the error message dialogs, for intercepting google play URLs and
 * translating them to market:// URLs
 */
public abstract class UrlClickMovementMethod extends LinkMovementMethod {
    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();

        // pass all but clicks to the superclass
        if (action != MotionEvent.ACTION_UP) {
            return super.onTouchEvent(widget, buffer, event);
        }

        // Converts the touch from view to layout coordinates by removing padding and adding
        // scroll, so the line and offset lookups hit the tapped character.
        int x = (int) event.getX();
        int y = (int) event.getY();

        x -= widget.getTotalPaddingLeft();
        y -= widget.getTotalPaddingTop();

        x += widget.getScrollX();
        y += widget.getScrollY();

        Layout layout = widget.getLayout();
        int line = layout.getLineForVertical(y);
        int off = layout.getOffsetForHorizontal(line, x);

        URLSpan[] links = buffer.getSpans(off, off, URLSpan.class);

        if (links.length != 0) {
            String url = links[0].getURL();
            // The concrete subclass must be SingleButtonInfoDialog.LinkClickMovementMethod; any
            // other subclass fails this cast.
            SingleButtonInfoDialog dialog = ((SingleButtonInfoDialog.LinkClickMovementMethod) this).getDialog();
            if (dialog.message.equalsIgnoreCase(dialog.getContext().getString(R.string.error_handler_resource_forbidden))) {
                DefaultAnalyticsTracker.getInstance().setFlags(true, true);
                // the package id follows "id=" in the store link
                String[] urlParts = url.split("id=");
                // For a link ending in details?id=a.b.c, urlParts[1] is a.b.c. A link without id=
                // gives one part, so nothing opens.
                String packageId = urlParts.length > 1 ? urlParts[1] : null;
                if (packageId != null) {
                    try {
                        dialog.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageId)));
                    } catch (Exception e) {
                        // no store app; open the link as it is
                        dialog.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }
                }
            }
        }

        // Every up event is reported as handled, even when no link was hit.
        return true;
    }
}
