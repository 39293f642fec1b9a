/*
 * Base fragment for Material bottom-sheet dialogs, whose subclasses supply the layout, log tag,
 * argument parsing, data setup, view setup and binding, and a DialogCallback presenter. Android
 * drives the order. onAttach stores the tag, context and host activity. onCreate makes the
 * presenter and then runs initArguments and initData. onCreateDialog wires the show, dismiss and
 * cancel listeners plus a hide callback, and onCreateView inflates once and reuses that view. Show
 * events and setCancelable set the sheet's peek height to its full measured height, so the
 * collapsed sheet shows all of its content. The presenter must exist before the dialog shows,
 * since the show, dismiss and cancel listeners call it without a null check.
 */
package app.bottomsheet;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import app.ui.base.BaseActivity;
import app.ui.DialogCallback;
import app.image.circle.AppState;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.vallevel.rbt.du.R;

public abstract class BaseBottomSheetDialog<T> extends BottomSheetDialogFragment {

    /**
     * Stays null when the host activity is not a BaseActivity, because the failed cast in onAttach
     * is caught and only logged.
     */
    public BaseActivity bottomSheetHost;
    public Animation slideUpAnimation;
    public Animation slideDownAnimation;
    public Context context;
    public View view;
    public String logTag;
    /**
     * Milliseconds to wait before re-reading the sheet height; schedulePeekHeightUpdate and
     * setCancelable both use it.
     */
    public long animationDelay = 200l;
    /**
     * Set to true by showListener and back to false in onDismiss.
     */
    public boolean isDialogShowing;

    public abstract String buildLogTag();

    public abstract void initArguments(Bundle arguments);

    public abstract void initData();

    public abstract void bindViews(View view);

    public abstract int getLayoutId();

    public DialogCallback presenter;

    public abstract void setupView(View view);

    /**
     * Loaded on the first call and then cached; getContext() must be non-null, so call this only
     * while the fragment is attached.
     */
    public Animation getSlideUpAnimation() {
        if (slideUpAnimation == null) {
            slideUpAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.top_up);
        }
        return slideUpAnimation;
    }

    public Animation getSlideDownAnimation() {
        if (slideDownAnimation == null) {
            slideDownAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.top_down);
        }
        return slideDownAnimation;
    }

    /**
     * Captures the current dialog now and runs setPeekHeight after animationDelay on a Handler
     * bound to the calling thread's Looper. With no dialog, null reaches setPeekHeight, which
     * returns at once.
     */
    public void schedulePeekHeightUpdate() {
        final Dialog dialog = getDialog();
        new Handler().postDelayed(
                () -> {
                    try {
                        setPeekHeight((BottomSheetDialog) dialog);
                    } catch (ClassCastException | NullPointerException e) {
                        e.printStackTrace();
                    }
                },
                animationDelay);
    }

    public abstract DialogCallback createPresenter();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The tag is built first so that subclass code in later lifecycle callbacks can use it.
        logTag = buildLogTag();
        this.context = context;
        try {
            bottomSheetHost = (BaseActivity) getActivity();
        } catch (ClassCastException e) {
            e.getMessage();
            AppState.log();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is created before initArguments and initData run, and before any dialog
        // listener can dereference it.
        presenter = createPresenter();
        initArguments(getArguments());
        initData();
    }

    /**
     * On show, marks the dialog as showing, fits the peek height to the sheet's current height,
     * then tells the presenter.
     */
    public DialogInterface.OnShowListener showListener =
            new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    isDialogShowing = true;
                    dispatchShow(BaseBottomSheetDialog.this, dialog);
                    presenter.onShow(dialog);
                }
            };

    /**
     * Dialog-level dismiss and cancel report to the presenter through different onResult
     * overloads, with four and three arguments.
     */
    public DialogInterface.OnDismissListener dismissListener =
            new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    presenter.onResult(dialog, false, null, null);
                }
            };
    public DialogInterface.OnCancelListener cancelListener =
            new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    presenter.onResult(dialog, false, null);
                }
            };

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The cast relies on BottomSheetDialogFragment creating a BottomSheetDialog.
        final BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        dialog.setOnShowListener(showListener);
        dialog.setOnDismissListener(dismissListener);
        dialog.setOnCancelListener(cancelListener);
        FrameLayout bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);
        // When the sheet frame is not found, the sheet gets neither the hideable flag nor the hide
        // callback here.
        if (bottomSheet != null) {
            BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
            behavior.setHideable(true);
            behavior.addBottomSheetCallback(bottomSheetCallback);
        }
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached in the field, so setupView runs once per fragment instance.
        // On later calls the view is first detached from its old parent, since a View that has a
        // parent cannot be added to another.
        if (view == null) {
            view = inflater.inflate(getLayoutId(), container, false);
            setupView(view);
        } else if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        return view;
    }

    public static void dispatchShow(BaseBottomSheetDialog dialogFragment, DialogInterface dialog) {
        dialogFragment.updatePeekHeight(dialog);
    }

    public BottomSheetBehavior.BottomSheetCallback bottomSheetCallback =
            new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onStateChanged(View bottomSheet, int newState) {
                    // A swipe to the hidden state dismisses the fragment; the state-loss variant
                    // lets this run even after the host's state has been saved.
                    if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                        dismissAllowingStateLoss();
                    }
                }

                @Override
                public void onSlide(View bottomSheet, float slideOffset) {
                }
            };

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Clears the flag set by showListener before the presenter is told.
        isDialogShowing = false;
        presenter.onResult(dialog, false, null, null);
    }

    @Override
    public void setCancelable(boolean cancelable) {
        // The superclass stores the flag, which also applies to dialogs created later.
        super.setCancelable(cancelable);
        // With no dialog yet, only the stored setting changes.
        Dialog dialog = getDialog();

        if (dialog != null) {
            // Both ids come from the Material bottom-sheet layout, and getWindow() is assumed to
            // be non-null.
            View touchOutsideView =
                    dialog.getWindow().getDecorView().findViewById(R.id.touch_outside);
            View bottomSheet =
                    dialog.getWindow().getDecorView().findViewById(R.id.design_bottom_sheet);

            // When cancelable, a tap outside cancels only while the dialog is showing, and the
            // sheet may be swiped hidden. When not cancelable, the tap does nothing and the sheet
            // cannot hide.
            if (cancelable) {
                touchOutsideView.setOnClickListener(
                        view -> {
                            if (dialog.isShowing()) {
                                dialog.cancel();
                            }
                        });
                BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
                bottomSheetBehavior.setHideable(true);
            } else {
                touchOutsideView.setOnClickListener(null);
                BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
                bottomSheetBehavior.setHideable(false);
            }
            // Re-measures the peek height after animationDelay, as schedulePeekHeightUpdate does,
            // but on the dialog captured above.
            new Handler().postDelayed(
                    () -> {
                        try {
                            setPeekHeight((BottomSheetDialog) dialog);
                        } catch (ClassCastException | NullPointerException e) {
                            e.printStackTrace();
                        }
                    },
                    animationDelay);
        }
    }

    /**
     * A dialog that is not a BottomSheetDialog fails the cast and is only logged through
     * AppState.log(), leaving the peek height unchanged.
     */
    public final void updatePeekHeight(DialogInterface dialog) {
        try {
            setPeekHeight((BottomSheetDialog) dialog);
        } catch (ClassCastException e) {
            e.getMessage();
            AppState.log();
        }
    }

    /**
     * Sets the peek height to the sheet's current height. For example, a sheet laid out at 640 px
     * gets a peek of 640, so the collapsed state shows it whole; before layout the height is 0,
     * and so is the peek. A missing frame or a parent that is not a CoordinatorLayout throws
     * inside the try, and the error is printed.
     */
    public final void setPeekHeight(BottomSheetDialog dialog) {
        if (dialog == null) return;
        try {
            FrameLayout bottomSheet = (FrameLayout) dialog.findViewById(R.id.design_bottom_sheet);
            ViewGroup parent = (ViewGroup) ((CoordinatorLayout) bottomSheet.getParent());
            BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
            behavior.setPeekHeight(bottomSheet.getHeight());
            // The layout request on the coordinator's parent makes the new peek height take
            // effect.
            parent.getParent().requestLayout();
        } catch (NullPointerException | ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Subclasses bind against the same view that onCreateView returned, after the superclass
        // has handled it.
        bindViews(view);
    }
}
