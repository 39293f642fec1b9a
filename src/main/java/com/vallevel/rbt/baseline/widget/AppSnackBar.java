/*
 * The Snackbar is created on the first successful show and then reused. Each show first calls
 * refresh, which copies the current public fields onto it, so changes to type, message or action
 * made after construction appear on the next show or refresh. dismiss and isShown have no bar to
 * act on until one exists.
 */
package com.vallevel.rbt.baseline.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;

/**
 * The app's message bar: a Material Snackbar coloured by its type, shown in the given layout
 * (or the activity's content when there is none), with an optional action.
 */
public class AppSnackBar {

    public enum Type {
        FAILURE, SUCCESS, WARNING, CUSTOM
    }

    public enum Duration {
        LONG, SHORT
    }

    public interface SnackBarAction extends View.OnClickListener {
    }

    public Context context;
    public View parent;
    public Type type;
    public String message;
    public String actionText;
    public SnackBarAction actionListener;
    /** null keeps the bar until dismissed. */
    public Duration duration;
    public Snackbar snackbar;

    public AppSnackBar(Context context, View parent, Type type, String message) {
        this(context, parent, type, message, null, null);
    }

    public AppSnackBar(Context context, View parent, Type type, String message, String actionText, SnackBarAction actionListener) {
        this.context = context;
        this.parent = parent;
        this.type = type;
        this.message = message;
        this.actionText = actionText;
        this.actionListener = actionListener;
        // CUSTOM bars get a null duration and so stay until dismissed; every other type shows for
        // the long length.
        this.duration = type == Type.CUSTOM ? null : Duration.LONG;
    }

    public Type getType() {
        return type;
    }

    public CharSequence getText() {
        return message != null ? message : "";
    }

    public void show() {
        if (snackbar == null) {
            View anchor = parent;
            // With no parent, the activity's content view is the anchor, but only when the context
            // is an Activity.
            if (anchor == null && context instanceof Activity) {
                anchor = ((Activity) context).findViewById(android.R.id.content);
            }
            if (anchor == null) {
                // No anchor means nothing is shown and snackbar stays null, so isShown keeps
                // returning false.
                return;
            }
            // The text and length given here are set again by refresh just below.
            snackbar = Snackbar.make(anchor, getText(), lengthOf(duration));
        }
        refresh();
        snackbar.show();
    }

    public void dismiss() {
        if (snackbar != null) {
            snackbar.dismiss();
        }
    }

    public boolean isShown() {
        // Also true while the bar waits in the queue behind another.
        return snackbar != null && snackbar.isShownOrQueued();
    }

    /**
     * Puts the current type, message and action on the bar.
     */
    public void refresh() {
        if (snackbar == null) {
            return;
        }
        snackbar.setText(getText());
        snackbar.setDuration(lengthOf(duration));
        snackbar.getView().setBackgroundColor(colorOf(type));
        TextView textView = snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text);
        if (textView != null) {
            textView.setMaxLines(5);
        }
        // An action needs both a label and a listener; otherwise any earlier action is cleared, so
        // a reused bar drops it.
        if (actionText != null && actionListener != null) {
            snackbar.setAction(actionText, actionListener);
            snackbar.setActionTextColor(Color.WHITE);
        } else {
            snackbar.setAction(null, null);
        }
    }

    public static int lengthOf(Duration duration) {
        if (duration == null) {
            return Snackbar.LENGTH_INDEFINITE;
        }
        return duration == Duration.SHORT ? Snackbar.LENGTH_SHORT : Snackbar.LENGTH_LONG;
    }

    public static int colorOf(Type type) {
        switch (type) {
            case SUCCESS:
                return Color.parseColor("#2E7D32");
            case WARNING:
                return Color.parseColor("#EF6C00");
            case FAILURE:
                return Color.parseColor("#C62828");
            // CUSTOM, the only type without a case, gets the neutral dark grey.
            default:
                return Color.parseColor("#323232");
        }
    }
}
