/*
 * Shows a list of key and label options in a focusable popup whose content is revealed and hidden
 * with a circular animation centred near an anchor view. The constructor copies the options,
 * inflates the popup layout and wires a RecyclerView to OptionAdapter. A tap on an option starts
 * the hide animation and then forwards the click to the caller's listener. Callers set anchorView
 * and selectedOption directly, and the option whose key matches selectedOption (ignoring case) is
 * drawn in the accent color with a medium font.
 */
package app.dialog;

import android.animation.Animator;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.home.cards.BaseViewHolder;
import app.rbt.activity.pager.BaseRecyclerAdapter;
import app.ui.TypedSharedElementCallback;
import app.image.circle.AppUtils;

import com.vallevel.rbt.du.R;

import java.util.ArrayList;
import java.util.List;

public class DialogBase extends PopupWindow {
    /**
     * Owned copy of the caller's list; the adapter shares this same instance, so changes here
     * appear after notifyDataSetChanged.
     */
    public List<Option> options = new ArrayList<>();
    /**
     * Read by every bound row to choose its color and font, so it has to be set before rows are
     * bound.
     */
    public Option selectedOption;
    public View anchorView;
    public OptionAdapter adapter;
    public View contentView;
    public RecyclerView recyclerView;

    public DialogBase(Context context, List<Option> options, TypedSharedElementCallback<Option> listener) {
        super(context);
        // Copying keeps later changes to the caller's list from reaching the adapter without a
        // notify.
        this.options.clear();
        this.options.addAll(options);
        contentView = LayoutInflater.from(context).inflate(R.layout.recycler_popup_window, null);
        setContentView(contentView);
        setFocusable(true);
        // A transparent background leaves only the inflated layout visible.
        ColorDrawable colorDrawable = new ColorDrawable();
        colorDrawable.setColor(ContextCompat.getColor(context, R.color.transparent));
        setBackgroundDrawable(colorDrawable);
        recyclerView = contentView.findViewById(R.id.rv_popup_window);
        // The hide animation starts before the caller hears of the click, so the caller's handler
        // runs while the popup is still closing. The popup dismisses itself when that animation
        // ends.
        adapter = new OptionAdapter(this.options, (view, data, dataPos, extras) -> {
            animateReveal(false);
            listener.onItemClick(view, data, dataPos, extras);
        });
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        ((LinearLayoutManager) layoutManager).setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // With no item animator, notifyDataSetChanged redraws rows without change animations.
        recyclerView.setItemAnimator(null);
        recyclerView.setAdapter(adapter);
    }

    public void release() {
        adapter.releasable.release();
    }

    /**
     * Rebinds every row so the highlight follows the current selectedOption, then scrolls to the
     * first option whose key matches. With no selection or no match, the list keeps its position.
     */
    public void highlightSelection() {
        adapter.notifyDataSetChanged();
        for (int i = 0; i < options.size(); i++) {
            if (selectedOption != null && options.get(i).key.equalsIgnoreCase(selectedOption.key)) {
                recyclerView.scrollToPosition(i);
                break;
            }
        }
    }

    public void setBackgroundDimmed(boolean dimmed) {
        // Dimming goes through the root view of the popup's window because the dim flag lives in
        // that window's WindowManager.LayoutParams. The method is meant for a popup that is
        // already showing, when that root view is attached with such params.
        View container = getContentView().getRootView();
        WindowManager windowManager = (WindowManager) container.getContext().getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) container.getLayoutParams();
        if (dimmed) {
            params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            // 0.3 applies 30 percent of the full dim to what lies behind the popup.
            params.dimAmount = 0.3f;
        } else {
            params.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        }
        windowManager.updateViewLayout(container, params);
    }

    public final void animateReveal(boolean show) {
        // Without an anchor or a content view there is nothing to animate from. A hide request
        // then simply dismisses a showing popup, and a show request does nothing.
        if (anchorView == null || contentView == null) {
            if (!show && isShowing()) {
                dismiss();
            }
            return;
        }
        // circular reveal (or hide) of the popup content, positioned relative to the anchor view
        anchorView.post(() -> {
            // Runs posted so that layout bounds are available. The reveal centre x is content left
            // plus right, minus the anchor's midpoint: with content spanning 0 to 400 and the
            // anchor at 300 to 360, x = 400 - (150 + 180) = 70. y is the content's top edge.
            int x = contentView.getLeft() + contentView.getRight();
            x = x - (anchorView.getLeft() / 2 + anchorView.getRight() / 2);
            int y = contentView.getTop();
            if (show) {
                contentView.setVisibility(View.VISIBLE);
                // Grows from radius 0 to the larger side of the content.
                int endRadius = Math.max(contentView.getWidth(), contentView.getHeight());
                Animator animator = ViewAnimationUtils.createCircularReveal(contentView, x, y, 0, endRadius);
                animator.start();
            } else if (isShowing()) {
                int endRadius = Math.max(contentView.getWidth(), contentView.getHeight());
                // Shrinks back to 0, and DismissOnAnimationEnd dismisses the popup when the
                // animation finishes. If the popup is no longer showing, nothing is animated.
                Animator animator = ViewAnimationUtils.createCircularReveal(contentView, x, y, endRadius, 0);
                animator.addListener(new DismissOnAnimationEnd(this));
                animator.start();
            }
        });
    }

    /**
     * The key identifies the option for case-insensitive matching against selectedOption, and the
     * label is the text shown in the row.
     */
    public static class Option {
        public String key;
        public String label;

        public Option(String key, String label) {
            this.key = key;
            this.label = label;
        }
    }

    public class OptionAdapter extends BaseRecyclerAdapter<BaseViewHolder, Option> {
        /**
         * Exposed so that DialogBase.release can clear the adapter.
         */
        public final Releasable releasable = new Releasable();

        public OptionAdapter(List<Option> items, TypedSharedElementCallback<Option> listener) {
            super(items, listener);
        }

        /**
         * Drops the options and the click listener, so the popup no longer holds the caller, and
         * empties the list.
         */
        public class Releasable {
            public void release() {
                // With items null the list has nothing to bind after the notify, and clearing the
                // listener stops further clicks from reaching the caller.
                items = null;
                listener = null;
                notifyDataSetChanged();
            }
        }

        @Override
        public void bindItem(BaseViewHolder holder, int position) {
            ((OptionHolder) holder).bind(items.get(position));
        }

        @Override
        public BaseViewHolder createItemHolder(ViewGroup parent, int viewType) {
            // Rows are built in code as single text views, so attachView receives the row itself
            // as its label view.
            AppCompatTextView v = new AppCompatTextView(new ContextThemeWrapper(context, R.style.App_TextView_SingleLine));
            v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            v.setTextSize(16);
            // The padding is in raw pixels, unlike the minimum width, which converts 140 dp.
            v.setPaddingRelative(48, 24, 48, 24);
            v.setMinimumWidth(app.image.circle.AppUtils.dpToPx(140));
            TypedValue outValue = new TypedValue();
            // Resolving selectableItemBackground from the theme gives each row the standard touch
            // feedback.
            context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
            v.setBackgroundResource(outValue.resourceId);
            return new OptionHolder(v);
        }

        public class OptionHolder extends BaseViewHolder implements View.OnClickListener {
            public AppCompatTextView labelView;
            public Option option;

            public OptionHolder(View v) {
                super(v);
            }

            @Override
            public void bind(Object data, int position) {
                bind((Option) data);
            }

            @Override
            public void findViews() {
                // findViews() is not used here
            }

            @Override
            public void bindListeners() {
                // bindListeners() is not used here
            }

            @Override
            public void attachView(View v) {
                labelView = (AppCompatTextView) v;
                labelView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // Reports the tapped option and its adapter position to the adapter's listener,
                // which is the wrapper built in the DialogBase constructor.
                listener.onItemClick(v, option, getAdapterPosition());
            }

            public void bind(Option option) {
                this.option = option;
                labelView.setText(option.label);
                // Color and font both compare this row's key with the selected key ignoring case:
                // the matching row gets the accent color and medium font, and every other row gets
                // the primary color and regular font.
                labelView.setTextColor(ContextCompat.getColor(context, (!option.key.equalsIgnoreCase(getDialogBase().selectedOption.key)) ? R.color.txt_primary : R.color.colorAccent));
                if (!option.key.equalsIgnoreCase(selectedOption.key)) {
                    AppUtils.applyFont(context, labelView, "Roboto-Regular.ttf");
                } else {
                    AppUtils.applyFont(context, labelView, "Roboto-Medium.ttf");
                }
            }
        }

        /**
         * Gives the holders access to the enclosing popup.
         */
        final DialogBase getDialogBase() {
            return DialogBase.this;
        }
    }
}
