/*
 * Static helpers that build and configure dialogs, and show most of them. Most take a
 * ConfirmationListener and route button clicks and dismissals to it. For the alert dialogs here,
 * the dismiss listener is attached only when cancelable is true, so non-cancelable ones report
 * button clicks only. createBlockingDialog, createProgressDialog and showInputDialog return a
 * dialog that the caller must show; every other helper shows its dialog before returning.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatEditText;

import app.image.circle.AppUtils;
import app.ui.callback.ConfirmationListener;
import app.ui.callback.ValueDialogListener;
import app.ui.confirmation.PurchaseConfirmDialog;
import app.ui.confirmation.ShuffleUpgradeDialog;
import app.ui.confirmation.SingleButtonInfoDialog;

import com.google.android.material.textfield.TextInputLayout;
import com.vallevel.baseline.http.api_action.dtos.pricing.availability.PricingIndividualDTO;
import com.vallevel.rbt.baseline.util.customview.BoldTextView;
import com.vallevel.rbt.du.R;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;

import java.util.List;

public class DialogHelper {

    /**
     * The pricing, selection and action helpers share one shape: a null context returns silently,
     * and setCancelable(false) stops the back key from closing the dialog.
     */
    public static void showPricingDialog(Context context,
                                         List<PricingIndividualDTO> items,
                                         ShuffleUpgradeDialog.ShuffleUpgradeListener listener) {
        if (context == null)
            return;
        Dialog dialog = new ShuffleUpgradeDialog(context, items, listener);
        dialog.setCancelable(false);
        dialog.show();
    }

    public static void showSelectionDialog(Context context,
                                           String link,
                                           PurchaseConfirmDialog.PurchaseConfirmListener listener) {
        if (context == null)
            return;
        Dialog dialog = new PurchaseConfirmDialog(context, link, listener);
        dialog.setCancelable(false);
        dialog.show();
    }

    public static void showYesNoDialog(Context context,
                                       String titleString,
                                       String bodyString,
                                       String positiveString,
                                       String negativeString,
                                       boolean isCancellable,
                                       ConfirmationListener listener) {
        if (context == null)
            return;
        // Title and body are both centered, and the OK button is enabled.
        showCustomDialog(context, isCancellable, true, titleString,
                true, bodyString, true,
                positiveString, negativeString, listener);
    }

    public static void showCustomDialog(Context context,
                                                boolean isCancellable,
                                                boolean centerTextTitle,
                                                String titleString,
                                                boolean centerTextBody,
                                                String bodyString,
                                                boolean enableOkButton,
                                                String okLabel,
                                                String cancelLabel,
                                                ConfirmationListener listener) {
            if (context == null)
                return;
            Dialog dialog = new CustomDialog(context, 
                                             centerTextTitle, titleString,
                                             centerTextBody, bodyString,
                                             enableOkButton, okLabel, cancelLabel,
                                             listener);
            dialog.setCancelable(isCancellable);
            dialog.show();
    }

    public static void showActionDialog(Context context,
                                           String link,
                                           SingleButtonInfoDialog.SingleButtonInfoListener listener) {
        if (context == null)
            return;
        Dialog dialog = new SingleButtonInfoDialog(context, link, listener);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Returns null for a null context. Neither the back key nor an outside touch closes it, so the
     * caller must show it and dismiss it explicitly.
     */
    public static Dialog createBlockingDialog(Context context) {
        if (context == null) return null;

        Dialog dialog = new BlockingDialog(context);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    /**
     * listener must be non-null: it is dereferenced by the method reference when cancelable is
     * true, and on every button click.
     */
    public static AlertDialog showTwoButtonDialog(Context context, String title,
                                                  String message, boolean isCenterText, String positiveButtonTitle, String negativeButtonTitle,
                                                  boolean cancelable, boolean canceledOnTouchOutside, final ConfirmationListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, isCenterText ? R.style.App_AlertDialogStyleCenter : R.style.App_AlertDialogStyle);
        // title and message
        if (!TextUtils.isEmpty(title))
            builder.setTitle(title);
        if (!TextUtils.isEmpty(message))
            builder.setMessage(message);

        // not cancelable, buttons without click listeners
        builder.setCancelable(false);
        // Null builder listeners only create the buttons. The real handlers are installed in the
        // show listener below, replacing the default handling that dismisses on click.
        builder.setPositiveButton(positiveButtonTitle, null);
        builder.setNegativeButton(negativeButtonTitle, null);

        final AlertDialog dialog = builder.create();
        // These override the builder's setCancelable(false) above, so the caller's cancelable flag
        // decides whether back cancels.
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        if (cancelable) {
            // The button handlers call dismiss(), so on a cancelable dialog each button click also
            // triggers onDismiss.
            dialog.setOnDismissListener(listener::onDismiss);
        }
        // The buttons can only be fetched once the dialog is shown, hence the show listener.
        dialog.setOnShowListener(dialogInterface -> {

            Button btnPositive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            Button btnNegative = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);

            btnPositive.setOnClickListener(view -> {
                // The click callback gets the button view's id as which, not
                // DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE.
                dialogInterface.dismiss();
                listener.onPositiveClick(dialogInterface, view.getId());
            });


            btnNegative.setOnClickListener(view -> {
                dialogInterface.dismiss();
                listener.onNegativeClick(dialogInterface, view.getId());
            });

        });

        dialog.show();
        return dialog;

    }

    public static ProgressDialog createProgressDialog(Activity activity) {
        if (activity == null) {
            return null;
        }
        // Resolves to the (Activity, String) overload, because it is the most specific match.
        return createProgressDialog(activity, activity.getString(R.string.loading_with_dots));
    }

    public static ProgressDialog createProgressDialog(Context context, String message) {
        if (context == null) {
            return null;
        }
        // A null context returns null before the cast; a non-Activity context throws
        // ClassCastException.
        return createProgressDialog((Activity) context, message);
    }

    /**
     * No null check here. Returns an unshown spinner dialog. Each time it is shown, the
     * indeterminate drawable of its progress view is tinted through AppUtils.tintDrawable.
     */
    public static ProgressDialog createProgressDialog(Activity activity, String message) {
        ProgressDialog progress = new ProgressDialog(activity);
        progress.setMessage(message);
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {
                ProgressBar pb = (ProgressBar) progress.findViewById(android.R.id.progress);
                Drawable drawable = pb.getIndeterminateDrawable();
                AppUtils.tintDrawable(activity, drawable);
            }
        });
        return progress;
    }

    public static AlertDialog showConfirmDialog(Context context,
                                                     String title,
                                                     String message,
                                                     String positiveButtonTitle,
                                                     String negativeButtonTitle,
                                                     boolean cancelable,
                                                     boolean canceledOnTouchOutside,
                                                     ConfirmationListener listener) {
        // Uses a non-bold title and the non-centered style; everything else is as in
        // showStyledDialog.
        return showStyledDialog(context, title, false, message, false, positiveButtonTitle,
                negativeButtonTitle, cancelable, canceledOnTouchOutside, listener);
    }

    public static AlertDialog showStyledDialog(Context context, String title,
                                                 boolean isBoldTitle, String message, boolean isCenterText,
                                                 String positiveButtonTitle, String negativeButtonTitle,
                                                 boolean cancelable, boolean canceledOnTouchOutside,
                                                 final ConfirmationListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, isCenterText ? R.style.App_AlertDialogStyleCenter : R.style.App_AlertDialogStyle);


        if (!TextUtils.isEmpty(title)) {
            // A bold title replaces the standard title with a BoldTextView: 8dp start, 16dp top,
            // 8dp end and 8dp bottom padding, and centered black bold text at 20sp.
            if (isBoldTitle) {
                BoldTextView textView = new BoldTextView(context);
                textView.setText(title);
                textView.setBackgroundColor(Color.TRANSPARENT);
                textView.setPaddingRelative(AppUtils.dpToPx(8), AppUtils.dpToPx(16), AppUtils.dpToPx(8), AppUtils.dpToPx(8));
                textView.setTypeface(Typeface.DEFAULT_BOLD);
                textView.setGravity(Gravity.CENTER);
                textView.setTextColor(Color.BLACK);
                textView.setTextSize(20);
                // custom title view
                builder.setCustomTitle(textView);
            } else {
                builder.setTitle(title);
            }
        }

        if (!TextUtils.isEmpty(message))
            builder.setMessage(message);

        // not cancelable, then positive and negative buttons
        builder.setCancelable(false);
        // With builder-level listeners, AlertDialog dismisses the dialog itself and passes
        // BUTTON_POSITIVE or BUTTON_NEGATIVE as which. The bound method references throw here,
        // before any click, if listener is null.
        builder.setPositiveButton(positiveButtonTitle, listener::onPositiveClick);
        builder.setNegativeButton(negativeButtonTitle, listener::onNegativeClick);

        AlertDialog dialog = builder.create();
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        if (cancelable) {
            dialog.setOnDismissListener(listener::onDismiss);
        }
        dialog.show();
        return dialog;

    }

    public static AlertDialog showMessageDialog(Context context, String title,
                                                String message, String buttonTitle, boolean cancelable,
                                                boolean canceledOnTouchOutside, ConfirmationListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.App_AlertDialogStyle);
        if (!TextUtils.isEmpty(title))
            builder.setTitle(title);

        // message, cancelable flag and positive button
        builder.setMessage(message);
        builder.setCancelable(cancelable);
        // The wrapper classes skip a null listener, so unlike the two-button, styled and input
        // helpers, this one accepts a null ConfirmationListener. The message is set even when it
        // is null or empty.
        builder.setPositiveButton(buttonTitle, new DialogClickListener(listener));

        final AlertDialog dialog = builder.create();
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        if (cancelable) {
            dialog.setOnDismissListener(new DialogDismissListener(listener));
        }
        dialog.show();
        return dialog;
    }

    public static AlertDialog showInputDialog(final Context context, String title,
                                              String positiveButtonTitle, String negativeButtonTitle, boolean cancelable,
                                              boolean canceledOnTouchOutside, final String enteredText, String hint, final ValueDialogListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.App_AlertDialogStyle);
        if (!TextUtils.isEmpty(title))
            builder.setTitle(title);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        TextInputLayout textInputLayout = new TextInputLayout(context);
        textInputLayout.setLayoutParams(layoutParams);
        textInputLayout.setErrorEnabled(true);
        // The error line serves as a lasting hint. It uses the success appearance when the field
        // starts empty and the failure appearance when prefilled text is passed in.
        textInputLayout.setError(hint);
        if (TextUtils.isEmpty(enteredText)) {
            textInputLayout.setErrorTextAppearance(R.style.TextAppearance_App_TextInputLayout_Success);
        } else {
            textInputLayout.setErrorTextAppearance(R.style.TextAppearance_App_TextInputLayout_Failure);
        }

        final AppCompatEditText editText = new AppCompatEditText(context);
        editText.setLayoutParams(layoutParams);
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        editText.setMaxLines(1);
        if (!TextUtils.isEmpty(enteredText)) {
            editText.setText(enteredText);
            // Places the caret at the end of the prefilled text.
            editText.setSelection(editText.getText().toString().length());
        }
        textInputLayout.addView(editText);

        RelativeLayout relativeLayout = new RelativeLayout(context);
        relativeLayout.addView(textInputLayout);
        // custom content view without layout resource and spacing
        builder.setView(relativeLayout);
        // Reads the text at click time, so the listener gets what the user typed, untrimmed.
        builder.setPositiveButton(positiveButtonTitle, (dialog, which) -> listener.onValueSelected(dialog, which, editText.getText().toString()));
        builder.setNegativeButton(negativeButtonTitle, listener::onButtonClick);

        final AlertDialog dialog = builder.create();
        // Holds the buttons once the dialog is shown. They do not exist before that, so buttons[0]
        // stays null and the watcher skips it until then.
        final Button[] buttons = new Button[2];
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (buttons[0] != null) {
                    // Positive is enabled only for non-blank text; for example, "  " trims to
                    // empty and disables it.
                    buttons[0].setEnabled(s != null && s.toString().trim().length() > 0);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        // Applies the horizontal margin from the dimen resource, then sets the positive button's
        // initial state from the prefilled text. setText ran before the watcher was added, so it
        // did not trigger the watcher.
        dialog.setOnShowListener(dialog1 -> {
            int horizontalDialogMargin = (int) context.getResources().getDimension(R.dimen.single_input_dialog_margin);
            FrameLayout.LayoutParams layoutParams1 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams1.setMargins(horizontalDialogMargin, 0, horizontalDialogMargin, 0);
            relativeLayout.setLayoutParams(layoutParams1);

            // Get the alert dialog buttons reference
            buttons[0] = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            buttons[1] = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            if (buttons[0] != null) {
                buttons[0].setEnabled(!TextUtils.isEmpty(enteredText));
            }

            // Waits 200 ms before asking the input method manager to show the soft keyboard for
            // the field.
            editText.postDelayed(() -> {
                if (context == null || editText == null) {
                    return;
                }
                InputMethodManager inputMethodManager =
                        (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

                if (inputMethodManager != null && editText != null) {
                    inputMethodManager.showSoftInput(editText, 0);
                }
            }, 200);
        });

        if (cancelable) {
            dialog.setOnDismissListener(listener::onDismiss);
        }

        // Returned without show(), unlike every other show* method here; the caller must show it.
        return dialog;
    }

    /**
     * Ignores the delegate's return value and always reports the click as handled. A null delegate
     * makes it a no-op that still returns true.
     */
    public static boolean dispatchMenuClick(PopupMenu.OnMenuItemClickListener listener,
                                            MenuItem p1) {
        if (listener != null) listener.onMenuItemClick(p1);
        return true;
    }
}
