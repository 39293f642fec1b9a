/*
 * Shows a single-choice contact picker in a RecyclerView. Adapter position 0 is a header that
 * holds a nested list of already-set numbers, and positions 1 to n map to contacts[0 to n-1].
 * Choosing a contact row records its raw position in selectedPosition and unchecks the previous
 * row through a payload rebind. getSelectedMobileNumber turns that position back into a number.
 * Header rows toggle the selected flag on the shared ContactItem list and redraw only that row.
 * Each header row looks up its stored number among the displayed contacts to show a name and
 * photo, and caches the result.
 */
package app.activity.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.home.cards.BaseViewHolder;
import app.rbt.activity.pager.BaseRecyclerAdapter;
import app.ui.TypedSharedElementCallback;
import app.image.circle.AppUtils;

import com.vallevel.rbt.baseline.model.ContactModelDTO;
import com.vallevel.rbt.baseline.widget.RecyclerViewFastScroller;
import com.vallevel.rbt.du.R;

import java.util.ArrayList;
import java.util.List;

public class ContactsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements RecyclerViewFastScroller.SectionNameProvider {

    /**
     * contacts is indexed by adapter position minus one because of the header row.
     * filteredContacts is read only by getDisplayedContacts, which falls back to contacts when it
     * is null.
     */
    public ArrayList<ContactModelDTO> contacts, filteredContacts;
    /**
     * The same list object is toggled by header clicks and read back by the nested rows, so
     * selection state lives in the ContactItem objects themselves.
     */
    public List<ContactItem> alreadySetItems;
    public AlreadySetAdapter alreadySetAdapter;

    /**
     * Holds the raw adapter position, header included, of the checked contact, or -1 when none is
     * checked. For example, tapping the third contact stores 3, and getSelectedMobileNumber then
     * reads contacts.get(2).
     */
    public int selectedPosition = -1;

    public Context context;
    public LayoutInflater inflater;
    /**
     * getItemViewType returns the position, so only position 0 matches this value and gets the
     * header layout.
     */
    public int headerViewType = 0;

    public ContactsAdapter(Context context, ArrayList<ContactModelDTO> contacts, ArrayList<ContactItem> alreadySets) {
        this.context = context;
        this.contacts = contacts;
        this.alreadySetItems = alreadySets;

        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    @Override
    public String getSectionName(int position) {
        // The header has no section. Position 5 gives the first character of contacts[4]'s name.
        return position == 0 ? null : contacts.get(position - 1).getName().charAt(0) + "";
    }

    public String getSelectedMobileNumber() {
        // Returns null until a contact row has been tapped.
        if (selectedPosition == -1) return null;
        return contacts.get(selectedPosition - 1).getMobileNumber();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;

        // Type 0 is the header, and every other type, which is each contact's own position,
        // inflates a contact row.
        if (viewType == headerViewType) {
            View v = inflater.inflate(R.layout.contacts_row_rec, parent, false);
            viewHolder = new AlreadySetListHolder(v);
        } else {
            View v = inflater.inflate(R.layout.contacts_row, parent, false);
            viewHolder = new ContactViewHolder(v);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {

        // The only payload sent is the Boolean false from the row click listener, which unchecks
        // the previously selected row without a full rebind. The first payload is cast to boolean,
        // and the holder is treated as a contact row.
        if (!payloads.isEmpty()) {
            boolean isChecked = (boolean) payloads.get(0);

            ContactViewHolder viewHolder = (ContactViewHolder) holder;
            if (isChecked) {
                viewHolder.checkBox.setChecked(true);
            } else {
                viewHolder.checkBox.setChecked(false);
            }
        } else {
            onBindViewHolder(holder, position);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int rawPosition) {

        // Rows after the header are contacts, and their index in contacts is one less than the raw
        // position.
        if (rawPosition > 0) {
            ContactViewHolder viewHolder = (ContactViewHolder) holder;

            int position = rawPosition - 1;

            ContactModelDTO contact = contacts.get(position);

            if (contact != null) {
                viewHolder.numberView.setText(contact.getMobileNumber());
                viewHolder.nameView.setText(contact.getName());
                viewHolder.numberView.setTextColor(context.getResources()
                        .getColor(R.color.recomendation_text_color));
                viewHolder.nameView.setTextColor(context.getResources()
                        .getColor(R.color.recomendation_bold_color));

                // A recycled holder may carry an old checked state, so each bind sets the check
                // from selectedPosition.
                if (rawPosition == selectedPosition) {
                    viewHolder.checkBox.setChecked(true);
                } else {
                    viewHolder.checkBox.setChecked(false);
                }

                // The listener captures this bind's rawPosition. Tapping a row that is already
                // checked does nothing. Otherwise the old selected row is redrawn with a false
                // payload, which unchecks it, before the new position is stored and this row is
                // checked.
                viewHolder.rootLayout.setOnClickListener(view -> {
                    if (!viewHolder.checkBox.isChecked()) {

                        notifyItemRangeChanged(selectedPosition, 1, false);

                        selectedPosition = rawPosition;
                        viewHolder.checkBox.setChecked(true);
                    }
                });

                AppUtils.loadImageSimple(viewHolder.photo, contact.getPhotoURI(), R.drawable.ic_contct_selectn_icon
                        , R.drawable.ic_contct_selectn_icon, false);
            }

        } else {
            AlreadySetListHolder viewHolder = (AlreadySetListHolder) holder;

            if (alreadySetItems != null && alreadySetItems.size() > 0) {

                viewHolder.alreadySetList.setVisibility(View.VISIBLE);


                // A new nested adapter is built on every header bind. A click flips the
                // ContactItem's selected flag and then posts a one-row refresh, which rebinds that
                // row so its checkbox reads the new flag.
                alreadySetAdapter = new AlreadySetAdapter(alreadySetItems, (view, object, position, extras) -> {
                    final ContactItem item = (ContactItem) object;
                    alreadySetItems.get(position).selected = !item.selected;

                    viewHolder.alreadySetList.post(() -> {
                        alreadySetAdapter.notifyItemRangeChanged(position, 1, null);

                    });
                });


                viewHolder.alreadySetList.setHasFixedSize(true);
                // With no item animator, the single-row refresh redraws in place without a change
                // animation.
                viewHolder.alreadySetList.setItemAnimator(null);
                viewHolder.alreadySetList.setItemViewCacheSize(10);
                viewHolder.alreadySetList.setLayoutManager(new LinearLayoutManager(context));
                viewHolder.alreadySetList.setAdapter(alreadySetAdapter);

            } else {
                // A null or empty already-set list collapses the header area.
                viewHolder.alreadySetList.setVisibility(View.GONE);
            }

        }
    }

    @Override
    public int getItemCount() {
        // The extra item is the header, so an empty contact list still yields one row.
        return contacts.size() + 1;
    }


    public class ContactViewHolder extends RecyclerView.ViewHolder {

        public ImageView photo;
        public TextView numberView, nameView;
        public RelativeLayout rootLayout;
        public RadioButton checkBox;

        public ContactViewHolder(View itemView) {
            super(itemView);

            photo = itemView.findViewById(R.id.contact_pic);
            numberView = itemView.findViewById(R.id.contact_num);
            nameView = itemView.findViewById(R.id.contact_name);
            rootLayout = itemView.findViewById(R.id.root_layout);
            checkBox = itemView.findViewById(R.id.check_contact);
        }
    }

    public class AlreadySetListHolder extends RecyclerView.ViewHolder {

        public RecyclerView alreadySetList;

        public AlreadySetListHolder(View itemView) {
            super(itemView);

            alreadySetList = itemView.findViewById(R.id.recyclerView_already_set);
        }
    }

    /**
     * One already-set number and whether it is ticked in the header list. The header click
     * callback flips selected.
     */
    public static class ContactItem {
        public String mobileNumber;
        public boolean selected;

        public ContactItem(String mobileNumber, boolean selected) {
            this.mobileNumber = mobileNumber;
            this.selected = selected;
        }
    }

    /**
     * An inner class, so it reuses the outer adapter's inflater and context and can read its
     * contact lists for name lookup.
     */
    public class AlreadySetAdapter extends BaseRecyclerAdapter<BaseViewHolder<ContactItem>, ContactItem> {

        public AlreadySetAdapter(List<ContactItem> items, TypedSharedElementCallback<ContactItem> listener) {
            super(items, listener);
        }

        @Override
        public void bindItem(BaseViewHolder<ContactItem> holder, final int position) {
            ContactItem item = items.get(position);
            holder.bind(item, position);
        }

        @Override
        public BaseViewHolder createItemHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.contacts_already_set_row, parent, false);
            return new AlreadySetViewHolder(view);
        }

        public class AlreadySetViewHolder extends BaseViewHolder implements View.OnClickListener {

            public AppCompatImageView photo;
            public TextView numberView, nameView;
            public RelativeLayout rootLayout;
            public AppCompatCheckBox checkBox;
            public ContactModelDTO matchedContact;
            /**
             * lookupDone and lookupNumber let bind skip the contact scan when the holder is
             * rebound with the same number. A different number forces a fresh scan.
             */
            public boolean lookupDone;
            private String lookupNumber;

            public AlreadySetViewHolder(View itemView) {
                super(itemView);
            }

            @Override
            public void attachView(View view) {
                photo = view.findViewById(R.id.contact_pic);
                numberView = view.findViewById(R.id.contact_num);
                nameView = view.findViewById(R.id.contact_name);
                rootLayout = view.findViewById(R.id.root_layout);
                checkBox = view.findViewById(R.id.check_contact);

                numberView.setTextColor(context.getResources().getColor(R.color.recomendation_text_color));
                nameView.setTextColor(context.getResources().getColor(R.color.recomendation_bold_color));
            }

            @Override
            public void findViews() {

            }

            @Override
            public void bindListeners() {
                rootLayout.setOnClickListener(this);
            }

            @Override
            public void bind(Object object, int position) {
                ContactItem item = (ContactItem) object;
                // match the stored number against the contact list only once per number
                if (!lookupDone || !TextUtils.equals(lookupNumber, item.mobileNumber)) {
                    // The result, including no match, is kept in this holder and reused on later
                    // binds of the same number.
                    lookupDone = true;
                    lookupNumber = item.mobileNumber;
                    // The previous match is cleared first, so a number with no match never shows
                    // the last number's contact.
                    matchedContact = null;

                    // The stored number is trimmed, and then the first displayed contact whose
                    // number contains it wins. For example, a target of 12345 would match a
                    // contact number of 0012345.
                    if (getDisplayedContacts(ContactsAdapter.this) != null && !TextUtils.isEmpty(item.mobileNumber)) {
                        String target = AppUtils.trimPhoneNumber(item.mobileNumber);
                        for (ContactModelDTO contact : getDisplayedContacts(ContactsAdapter.this)) {
                            if (contact != null && !TextUtils.isEmpty(contact.getMobileNumber())
                                    && contact.getMobileNumber().contains(target)) {
                                matchedContact = contact;
                                break;
                            }
                        }
                    }
                }

                // With no match, the stored number is shown as both name and number and the photo
                // path stays empty.
                String number = item.mobileNumber;
                String name = number;
                String path = "";

                if (matchedContact != null) {
                    name = matchedContact.getName();
                    number = matchedContact.getMobileNumber();
                    path = matchedContact.getPhotoURI();
                }

                numberView.setText(number);
                nameView.setText(name);

                // Reflects the flag that the header click callback toggles, so the posted refresh
                // shows the new state.
                checkBox.setChecked(item.selected);

                AppUtils.loadImageSimple(photo, path, R.drawable.ic_contct_selectn_icon
                        , R.drawable.ic_contct_selectn_icon, false);

            }

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Forwards the item at the holder's current position to the callback created
                    // in the header branch of onBindViewHolder.
                    listener.onItemClick(v, items.get(getAdapterPosition()), getAdapterPosition());
                }
            }
        }
    }

    public static ArrayList<ContactModelDTO> getDisplayedContacts(ContactsAdapter adapter) {
        // A null filteredContacts means no filter is active, so the full contacts list is used.
        return adapter.filteredContacts == null ? adapter.contacts : adapter.filteredContacts;
    }

    @Override
    public long getItemId(int position) {
        // The header gets headerViewType (0) as its id, and every contact row shares the id 1.
        return position != 0 ? 1 : headerViewType;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type. onCreateViewHolder maps 0 to the header and
        // everything else to a contact row.
        return position;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
    }
}
