/*
 * Shows search-tag chips on the search screen. initView switches to the loading state and asks the
 * app connector for tags, and SearchTagCallback then fills the chip group and switches to the
 * chips or error state. Each state method sets the same five views: the title is hidden only in
 * the error state, and the message view stays hidden throughout. A chip click records a search
 * event, then either puts a SEARCH-type chip's text into the search box or opens the see-all
 * screen for that tag's chart.
 */
package app.ui.home;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;

import app.analytics.DefaultAnalyticsTracker;
import app.ui.base3.BaseFragment;
import app.image.circle.AppUtils;

import com.vallevel.baseline.http.api_action.dtos.RingBackToneDTO;
import com.vallevel.rbt.baseline.activities.SearchActivity;
import com.vallevel.rbt.baseline.activities.SearchSeeAllActivity;
import com.vallevel.rbt.baseline.application.BaselineApplication;
import com.vallevel.rbt.baseline.model.ListItem;
import com.vallevel.rbt.baseline.widget.chip.Chip;
import com.vallevel.rbt.baseline.widget.chip.ChipGroup;
import com.vallevel.rbt.du.R;

import java.util.ArrayList;

public class SearchTagFragment extends BaseFragment {

    public AppCompatTextView messageView;
    public AppCompatTextView titleView;
    public AppCompatTextView errorView;
    public ViewGroup loadingContainer;
    public ChipGroup chipGroup;

    /**
     * Passed to the analytics call on each chip click; nothing in this class assigns it.
     */
    public String searchQuery;

    public SearchTagFragment() {
    }

    @Override
    public void initArguments(final Bundle arguments) {
    }

    @Override
    public void initView(final View parent) {
        AppUtils.setCompoundDrawable(getActivity(), messageView, R.drawable.ic_no_search_result, 0, 3);

        showLoading();
        if (!isAdded()) {
            return;
        }
        showLoading();
        // The callback holds this fragment and reports back through the static showChips and
        // showError methods.
        BaselineApplication.instance.getConnector().fetchSearchTags(new SearchTagCallback(this));
    }

    @Override
    public void bindViews(final View view) {
        // These fields must be bound before showLoading or the static state methods run, because
        // those methods use them without null checks.
        titleView = view.findViewById(R.id.tv_title_search_tag);
        errorView = view.findViewById(R.id.tv_error_search_tag);
        loadingContainer = view.findViewById(R.id.layout_loading_search_tag);
        chipGroup = view.findViewById(R.id.chip_group_search_tag);
        messageView = view.findViewById(R.id.tv_message_search_tag);
        messageView.setVisibility(View.GONE);
    }

    @Override
    public void initData() {

    }

    @Override
    public String createPageTag() {
        return SearchTagFragment.class.getSimpleName();
    }

    /**
     * Views that are not a Chip are ignored. For other tag types, the chip's id is the chart id,
     * and it is sent as the string id of a minimal RingBackToneDTO inside a ListItem with an empty
     * list, together with flags that mark a search-tag launch.
     */
    public View.OnClickListener chipClickListener = v -> {
        if (v instanceof Chip) {
            Chip chip = (Chip) v;
            DefaultAnalyticsTracker.getInstance().trackSearch(null, searchQuery, chip.getChipText(), chip.getTagType(), true, true);
            if (chip.getTagType().equals("SEARCH")) {
                ((SearchActivity) getActivity()).setQueryText(chip.getChipText());
            } else {
                int chartId = chip.getId();
                String chipTitle = chip.getChipText();
                String tagLanguage = chip.getTagLanguage();
                RingBackToneDTO rbtDto = new RingBackToneDTO();
                rbtDto.setId(String.valueOf(chartId));
                rbtDto.setName(chipTitle);
                Bundle bundle = new Bundle();
                bundle.putSerializable("key:data-list-item", new ListItem(rbtDto, new ArrayList()));
                bundle.putString("key:intent-caller-source", "Search");
                bundle.putBoolean("key:is_search_tag", true);
                bundle.putString("key:tag_language", tagLanguage);
                getHostActivity().launchActivityChecked(SearchSeeAllActivity.class, bundle, false, false);
            }
        }
    };

    public final void showLoading() {
        if (!isAdded()) {
            return;
        }

        titleView.setVisibility(View.VISIBLE);
        loadingContainer.setVisibility(View.VISIBLE);
        chipGroup.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        messageView.setVisibility(View.GONE);
    }

    /**
     * Static so the callback can switch this fragment's state; the isAdded check drops results
     * that arrive after the fragment is detached.
     */
    public static void showChips(final SearchTagFragment fragment) {
        if (!fragment.isAdded()) {
            return;
        }
        fragment.titleView.setVisibility(View.VISIBLE);
        fragment.loadingContainer.setVisibility(View.GONE);
        fragment.chipGroup.setVisibility(View.VISIBLE);
        fragment.errorView.setVisibility(View.GONE);
        fragment.messageView.setVisibility(View.GONE);
    }

    /**
     * In this state only the error text is visible; unlike the loading and chips states, the title
     * is hidden as well.
     */
    public static void showError(final SearchTagFragment fragment, final String error) {
        if (!fragment.isAdded()) {
            return;
        }

        fragment.titleView.setVisibility(View.GONE);
        fragment.loadingContainer.setVisibility(View.GONE);
        fragment.chipGroup.setVisibility(View.GONE);
        fragment.errorView.setVisibility(View.VISIBLE);
        fragment.messageView.setVisibility(View.GONE);
        fragment.errorView.setText(error);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_search_tag;
    }
}
