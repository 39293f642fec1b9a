/*
 * Builds the search-tag chips from a fetched tag list. Tags are ordered by their tag order, and
 * each one becomes a styled Chip wired to the fragment's click listener. The chips are added to
 * the fragment's chip group before the chip view is shown. A null list produces no chips but still
 * shows the chip view, and a failure shows the fragment's error state.
 */
package app.ui.home;

import android.view.ViewGroup;

import app.net.callback.ResultCallback;

import com.vallevel.baseline.http.api_action.dtos.search.SearchTagItemDTO;
import com.vallevel.rbt.baseline.widget.chip.Chip;
import com.vallevel.rbt.du.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import androidx.core.content.ContextCompat;

public class SearchTagCallback implements ResultCallback {

    public final SearchTagFragment fragment;

    public SearchTagCallback(SearchTagFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(final Object o) {
        List<SearchTagItemDTO> items = (List<SearchTagItemDTO>) o;
        if (!fragment.isAdded()) {
            return;
        }
        if (items == null) {
            items = new ArrayList<>();
        }

        List<SearchTagItemDTO> chipsData = new ArrayList<>();
        Map<Integer, SearchTagItemDTO> map_idsAndOrders;
        Map<Integer, SearchTagItemDTO> sorted_map_idsAndOrders;

        map_idsAndOrders = new HashMap<>();
        sorted_map_idsAndOrders = new TreeMap<>();

        // Sort the tags by their tag order.
        for (SearchTagItemDTO chipdata : items) {
            // Tags are keyed by tag order, so when two tags share an order only the later one is
            // kept; the HashMap's iteration order is arbitrary.
            map_idsAndOrders.put((int) chipdata.getTagOrder(), chipdata);
        }
        // Copying the entries into a TreeMap sorts them by ascending key; for example, orders 3,
        // 1, 2 come out as 1, 2, 3.
        for (Map.Entry<Integer, SearchTagItemDTO> entry : map_idsAndOrders.entrySet()) {
            sorted_map_idsAndOrders.put(entry.getKey(), entry.getValue());
        }
        for (Map.Entry<Integer, SearchTagItemDTO> entry : sorted_map_idsAndOrders.entrySet()) {
            chipsData.add(entry.getValue());
        }
        Chip nextChip;
        for (SearchTagItemDTO chipData : chipsData) {
            ViewGroup chipGroup = fragment.chipGroup;
            if (!fragment.isAdded()) {
                nextChip = null;
            } else {
                nextChip = new Chip(fragment.attachedContext);
                // The chart id is stored as the view id, and the fragment's click listener reads
                // it back from there as the chart id.
                nextChip.setId((int) chipData.getChartId());
                nextChip.setTextColor(ContextCompat.getColor(fragment.attachedContext, R.color.chip_text));
                nextChip.setChipText(chipData.getTagName());
                nextChip.setTagLanguage(chipData.tagLanguage);
                nextChip.setTagOrder(chipData.tagOrder);
                nextChip.setTagType(chipData.tagType);
                nextChip.setBackgroundColor(ContextCompat.getColor(fragment.attachedContext, R.color.white));
                // Dimension values are floats in pixels and are truncated to int.
                nextChip.setCornerRadius((int) fragment.getResources().getDimension(R.dimen.chip_radius));
                nextChip.setMinimumHeight((int) fragment.getResources().getDimension(R.dimen.chip_min_height));
                nextChip.setStrokeSize((int) fragment.getResources().getDimension(R.dimen.chip_border_width));
                nextChip.setStrokeColor(ContextCompat.getColor(fragment.attachedContext, R.color.chip_border));
                nextChip.setOnClickListener(fragment.chipClickListener);
            }
            chipGroup.addView(nextChip);
        }
        SearchTagFragment.showChips(fragment);
    }

    @Override
    public void onFailure(final String errorMessage) {
        if (!fragment.isAdded()) {
            return;
        }
        SearchTagFragment.showError(fragment, errorMessage);
    }
}
