/*
 * Shows a RecyclerView list of gift recipients, one row per GiftChildFragment.ChildEntry, with the
 * contact's photo, number, name and a gift status badge. The constructor takes the caller's list
 * and a ContactRemoveListener. onBindViewHolder fills each row from the entry at the bound
 * position. Tapping a row's delete icon passes that row's position back through the listener, and
 * the listener decides how to change the list and refresh.
 */
package app.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.home.GiftChildFragment;
import app.image.circle.AppUtils;

import com.vallevel.rbt.baseline.model.ContactModelDTO;
import com.vallevel.rbt.du.R;

import java.util.List;

public class GiftContactsAdapter
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The caller's list is stored as given, and getItemCount and onBindViewHolder both read it, so
     * changes to it appear after the next notify call.
     */
    public List<GiftChildFragment.ChildEntry> contacts;

    public Context context;

    public ContactRemoveListener removeListener;

    public LayoutInflater inflater;

    public GiftContactsAdapter(final Context context,
            final List<GiftChildFragment.ChildEntry> contacts, ContactRemoveListener listener) {
        this.context = context;
        this.contacts = contacts;
        removeListener = listener;
        // The inflater is fetched once here and reused by every onCreateViewHolder call.
        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final View view = inflater
                .inflate(R.layout.gift_child_contacts_row, parent, false);
        return new ContactViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        ContactViewHolder holder = (ContactViewHolder) viewHolder;
        final GiftChildFragment.ChildEntry childEntry = contacts.get(position);
        final ContactModelDTO contact = childEntry.contact;
        if (contact != null) {
            // The same drawable is both the placeholder and the error image, so a missing or
            // failing photo URI shows the default contact icon.
            AppUtils.loadImageSimple(holder.picture,
                contact.getPhotoURI(), R.drawable.ic_contct_selectn_icon,
                R.drawable.ic_contct_selectn_icon, false);
            holder.numberView.setText(contact.getMobileNumber());
            holder.nameView.setText(contact.getName());
            holder.numberView.setTextColor(context.getResources().getColor(R.color.recomendation_text_color));
            holder.nameView.setTextColor(context.getResources().getColor(R.color.recomendation_bold_color));
            // Matching is exact and case-sensitive: "accepted" and "pending" each get a label and
            // a circle drawable, and any other value hides the label. getStatus() must not return
            // null, because equals is called on its result.
            if (childEntry.info.getStatus().equals("accepted")) {
                holder.statusView.setText(context.getString(R.string.gift_status_accepted));
                holder.statusCircle.setBackgroundResource(R.drawable.gift_circle_accepted);
                holder.statusView.setVisibility(View.VISIBLE);
            } else if (childEntry.info.getStatus().equals("pending")) {
                holder.statusView.setText(context.getString(R.string.gift_status_pending));
                holder.statusCircle.setBackgroundResource(R.drawable.gift_circle_pending);
                holder.statusView.setVisibility(View.VISIBLE);
            } else {
                holder.statusView.setVisibility(View.INVISIBLE);
            }
            // The lambda captures the position given to this bind call, so a click reports the
            // position the row had when it was last bound.
            holder.deleteButton.setOnClickListener(v -> removeListener.remove(position));
        }
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    @Override
    public long getItemId(final int position) {
        // Item ids are the positions themselves, so an id follows the place in the list rather
        // than the entry.
        return position;
    }

    @Override
    public void onAttachedToRecyclerView(final RecyclerView recyclerView) {
    }

    @Override
    public int getItemViewType(final int position) {
        // Returning the position makes every row its own view type, so RecyclerView only gives a
        // recycled holder back to the same position. onCreateViewHolder ignores the type and
        // inflates the same layout for all rows.
        return position;
    }

    public class ContactViewHolder extends RecyclerView.ViewHolder {

        public ImageView picture;

        public TextView numberView;

        public TextView nameView;

        public View statusCircle;

        public TextView statusView;

        public AppCompatImageView deleteButton;

        public ContactViewHolder(final View view) {
            super(view);
            picture = (ImageView) view.findViewById(R.id.contact_pic);
            numberView = (TextView) view.findViewById(R.id.contact_num);
            nameView = (TextView) view.findViewById(R.id.contact_name);
            RelativeLayout rl = (RelativeLayout) view.findViewById(R.id.root_layout);
            statusView = (TextView) view.findViewById(R.id.gift_status);
            statusCircle = view.findViewById(R.id.gift_status_circle);
            deleteButton = (AppCompatImageView) view.findViewById(R.id.gift_child_delete);
        }
    }

    /**
     * The adapter only reports positions through this interface and never removes entries itself.
     */
    public interface ContactRemoveListener {

        /** Removes the entry shown at the given adapter position. */
        void remove(int position);
    }


}
