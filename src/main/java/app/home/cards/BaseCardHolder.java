package app.home.cards;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.recyclerview.widget.RecyclerView;

import com.vallevel.rbt.du.R;

/**
 * Card holder that shows a loading view until its content view is shown.
 *
 * @param <T> data to bind.
 */
public abstract class BaseCardHolder<T> extends RecyclerView.ViewHolder {
    public Context context;
    public CardView cardView;
    public View loadingView;
    public View contentView;
    public AppCompatImageButton optionButton;
    public AppCompatTextView titleText;
    public AppCompatTextView subtitleText;
    public FrameLayout cardStack;
    public LinearLayout buttonLayout;
    public AppCompatTextView nextDiscoverButton;
    public ContentLoadingProgressBar progressBar;
    public AppCompatTextView errorText;

    /**
     * The loading view and the content view are placed in the card's frame;
     * the loading view is shown first.
     *
     * @param rootView    the root view of the card layout.
     * @param loadingView shown while the card is loading.
     * @param contentView shown once the data is loaded.
     */
    public BaseCardHolder(Context context, View rootView, View loadingView, View contentView) {
        // rootView must contain the button layout and loadingView must be non-null, since both are
        // searched here. The hooks run last: after the loading view is shown, and before any
        // subclass constructor body or field initializer.
        super(rootView);
        this.context = context;
        this.loadingView = loadingView;
        this.contentView = contentView;
        cardView = rootView.findViewById(R.id.card_stack_discover);
        optionButton = rootView.findViewById(R.id.option_stack_discover);
        titleText = rootView.findViewById(R.id.card_title_text);
        subtitleText = rootView.findViewById(R.id.card_sub_title_text);
        cardStack = rootView.findViewById(R.id.frame_stack_discover);
        buttonLayout = rootView.findViewById(R.id.layout_button_discover);
        nextDiscoverButton = buttonLayout.findViewById(R.id.tv_button_next_discover);
        progressBar = loadingView.findViewById(R.id.pb_loading);
        errorText = loadingView.findViewById(R.id.tv_error);
        // swallow clicks on the card itself
        cardView.setOnClickListener(v -> { });
        showLoading();
        findViews();
        bindListeners();
    }

    /** Looks up the content views; called from the constructor. */
    public abstract void findViews();
    /** Binds listeners; called from the constructor after {@link #findViews()}. */
    public abstract void bindListeners();

    /**
     * Show the content view, after the data is loaded.
     */
    public void showContent() {
        // Replaces whatever the frame holds. A null contentView leaves the frame empty while the
        // titles still show. Without cardStack nothing changes.
        if (cardStack != null) {
            if (cardStack.getChildCount() > 0) {
                cardStack.removeAllViews();
            }
            if (contentView != null) {
                cardStack.addView(contentView);
            }
            titleText.setVisibility(View.VISIBLE);
            subtitleText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Show the loading view.
     */
    public void showLoading() {
        // Also resets the loading view to its spinner with the error hidden, so a card can be put
        // back into loading after an error.
        if (cardStack != null) {
            if (cardStack.getChildCount() > 0) {
                cardStack.removeAllViews();
            }
            if (loadingView != null) {
                cardStack.addView(loadingView);
            }
            titleText.setVisibility(View.GONE);
            subtitleText.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            errorText.setVisibility(View.GONE);
        }
    }
}
