/*
 * Turns a list of BottomSheetItem values into clickable RecyclerView rows, each a label with an
 * optional leading icon. onCreateViewHolder inflates one row layout for each holder.
 * onBindViewHolder fills that row from the item at its position. BaseItemHolder sends a tap on the
 * whole row to the shared listener field, so that field must be assigned before any row can be
 * tapped.
 */
package app.ui.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vallevel.rbt.du.R;

import java.util.List;

public class BottomSheetAdapter extends RecyclerView.Adapter {
	public Context context;
	public List<BottomSheetItem> items;
	public OnItemClickListener listener;

	public BottomSheetAdapter(Context context, List<BottomSheetItem> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// Every holder comes from onCreateViewHolder as a TextItemHolder, so this cast holds.
		final TextItemHolder itemHolder = (TextItemHolder) holder;
		itemHolder.label.setText(items.get(position).getLabel());
		if (items.get(position).getIcon() != null) {
			itemHolder.label
					.setCompoundDrawablesWithIntrinsicBounds(items.get(position).getIcon(),
							null, null, null);
			// The gap between icon and text is 0x10, which is 16, given in raw pixels as the API
			// takes them.
			itemHolder.label.setCompoundDrawablePadding(0x10);
		} else {
			// Holders are recycled, so a row whose item has no icon must clear the icon left by
			// the item it showed before.
			itemHolder.label.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		TextItemHolder view = new TextItemHolder(
				layoutInflater.inflate(R.layout.recyclerview_bottom_sheet_list_item, parent,
						false));
		return view;
	}

	public class TextItemHolder extends BaseItemHolder {
		public TextView label;

		public TextItemHolder(View view) {
			super(view);
			label = view.findViewById(R.id.tv_bsl_item);
		}
	}

	public class BaseItemHolder extends RecyclerView.ViewHolder
			implements View.OnClickListener {

		public BaseItemHolder(View view) {
			super(view);
			view.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			// getAdapterPosition is negative while the holder has no current adapter position, for
			// example during a removal, so such taps are dropped.
			if (getAdapterPosition() >= 0)
				listener.onItemClick(getAdapterPosition(), v);
		}

	}

	public interface OnItemClickListener {
		void onItemClick(int position, View v);
	}
}
