/*
 * Holds the data for one sheet row: the id reported on selection, the label text and an icon that
 * stays null unless the public field is set.
 */
package app.ui.dialog;

import android.graphics.drawable.Drawable;

public class BottomSheetItem {
	public int id;
	public String label;
	public Drawable icon;

	public BottomSheetItem(int id, String label) {
		this.id = id;
		this.label = label;
	}

	public Drawable getIcon() {
		return icon;
	}

	public String getLabel() {
		return label;
	}

}
