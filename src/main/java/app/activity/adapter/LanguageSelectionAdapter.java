/*
 * Shows a RecyclerView list of languages with one header row at adapter position 0 and one card
 * per SelectedLanguageDTO after it, so a list index is always the adapter position minus one.
 * Binding colours each card from the DTO's selected flag. While selectedLanguageCodes is empty,
 * any default-language row is also marked selected and reported to the activity through
 * addSelectedLanguage. Card taps go to the ItemClickListener with the DTO and its list index; the
 * adapter itself never toggles selection on a tap.
 */
package app.activity.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.vallevel.baseline.http.api_action.dtos.SelectedLanguageDTO;
import com.vallevel.rbt.baseline.activities.MusicLanguageActivity;
import com.vallevel.rbt.du.R;

import java.util.ArrayList;
import java.util.LinkedHashSet;

public class LanguageSelectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public ArrayList<SelectedLanguageDTO> languages;
    public MusicLanguageActivity activity;
    public ItemClickListener clickListener;
    public LayoutInflater inflater;
    /**
     * Only the size of this set is read here, to decide whether default languages should be
     * auto-selected.
     */
    public LinkedHashSet<String> selectedLanguageCodes;

    public LanguageSelectionAdapter(MusicLanguageActivity activity, ArrayList<SelectedLanguageDTO> languages, ItemClickListener clickListener, LinkedHashSet<String> selectedLanguages) {
        this.activity = activity;
        this.languages = languages;
        this.clickListener = clickListener;
        this.selectedLanguageCodes = selectedLanguages;
    }

    @Override
    public int getItemCount() {
        // The extra one is the header row, so an empty language list still yields a count of 1 and
        // shows only the header.
        return languages.size() +1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The inflater is created from the first parent's context and reused for every later row.
        if (inflater == null)
            inflater = LayoutInflater.from(parent.getContext());
        // getItemViewType returns 0 only for position 0, so exactly one header is inflated per
        // list and every other position gets an item card.
        if (viewType == 0) {
            View view = inflater.inflate(R.layout.layout_language_selection_header, parent, false);
            return new HeaderViewHolder(view);
        } else {
            View view = inflater.inflate(R.layout.layout_language_selection_item_card, parent, false);
            return new ItemViewHolder(view, clickListener);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header rows need no binding; the shift by one maps, for example, adapter position 3 to
        // languages index 2.
        if (getItemViewType(position) == 1) {
            final SelectedLanguageDTO dto = languages.get(position- 1);
            final ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            itemViewHolder.localeView.setText(dto.getLanguagelocaleName());
            itemViewHolder.labelView.setText(dto.getLanguagelabel());
            boolean isSelected = dto.isSelected();
            // An empty locale name hides that TextView instead of leaving a blank line above the
            // label.
            itemViewHolder.localeView.setVisibility(dto.getLanguagelocaleName().equals("") ? View.GONE : View.VISIBLE);
            if (!isSelected){
                itemViewHolder.cardView.setBackgroundResource(R.drawable.background_tune_language_deselected);
                itemViewHolder.localeView.setTextColor(activity.getResources().getColor(R.color.black));
                itemViewHolder.labelView.setTextColor(activity.getResources().getColor(R.color.black));
            }else{
                itemViewHolder.cardView.setBackgroundResource(R.drawable.background_tune_language);
                itemViewHolder.localeView.setTextColor(activity.getResources().getColor(R.color.white));
                itemViewHolder.labelView.setTextColor(activity.getResources().getColor(R.color.white));
            }
            // This check runs on every bind, so while the set is still empty each bind of a
            // default row marks it selected again and calls addSelectedLanguage again.
            if (selectedLanguageCodes.size()==0){
                if (dto.getDefaultLanguage()){
                    itemViewHolder.cardView.setBackgroundResource(R.drawable.background_tune_language);
                    itemViewHolder.localeView.setTextColor(activity.getResources().getColor(R.color.white));
                    itemViewHolder.labelView.setTextColor(activity.getResources().getColor(R.color.white));
                    dto.setSelected(true);
                    activity.addSelectedLanguage(dto.getLanguageCode());
                }
            }
            // The DTO came from this same index, so this stores the same object back, now possibly
            // carrying the selected flag set just above.
            languages.set(position - 1, dto);
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0)
            return 0;
        return 1;
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
            TextView headerView = itemView.findViewById(R.id.language_header);

        }
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {

        public TextView labelView;
        public TextView localeView;
        public CardView cardView;
        public SelectedLanguageDTO dto;

        public ItemViewHolder(View itemView, ItemClickListener clickListener) {
            super(itemView);
            labelView = itemView.findViewById(R.id.language_label);
            localeView = itemView.findViewById(R.id.language_locale);
            cardView = itemView.findViewById(R.id.card_language_item);
            RelativeLayout relativeLayout = itemView.findViewById(R.id.relativeLayout);
            // The position is read at tap time, so a recycled holder reports its current row; a
            // tap on adapter position 1 passes list index 0.
            cardView.setOnClickListener(view -> {
                dto = languages.get(getAdapterPosition() - 1);
                clickListener.onItemClick(view,dto, getAdapterPosition() - 1);
            });

        }

    }

    /**
     * pos is the index into languages, not the adapter position.
     */
    public interface ItemClickListener {
        void onItemClick(View view, SelectedLanguageDTO dto, int pos);
    }

}
