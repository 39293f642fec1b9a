/*
 * Shows a list of artist names on a number picker wheel in a full-width dialog pinned to the
 * bottom of the screen, and reports the choice to a PickerListener. The constructor sets up the
 * window and picker, and the back and done buttons call onBack, or onDone with the index shown.
 */
package app.image.circle;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.NumberPicker;

import com.vallevel.rbt.du.R;

import java.util.List;

/**
 * Dialog to select artist from a list.
 */
public class ArtistPickerDialog extends Dialog implements View.OnClickListener {
    public List<String> values;
    public int selectedIndex;
    public PickerListener listener;
    public NumberPicker picker;

    public ArtistPickerDialog(Context aContext, List<String> artists, int rootDefaultIndex, PickerListener callback) {
        super(aContext);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.artist_picker);

        Window window = this.getWindow();
        window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        this.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
        window.setGravity(Gravity.BOTTOM);

        values = artists;
        selectedIndex = rootDefaultIndex;
        listener = callback;
        picker = (NumberPicker) findViewById(R.id.artist_picker_control);
        picker.setMinValue(0);
        // artists must not be empty, because a maximum below 0 makes NumberPicker throw.
        // rootDefaultIndex must lie within 0 to size - 1.
        picker.setMaxValue(values.size() - 1);
        picker.setValue(selectedIndex);
        // The displayed values hold exactly one name per index from 0 to the maximum, as
        // NumberPicker requires.
        picker.setDisplayedValues(values.toArray(new String[values.size()]));
        picker.setWrapSelectorWheel(true);

        ImageButton backButton = ((ImageButton) findViewById(R.id.ib_back));
        ImageButton okButton = ((ImageButton) findViewById(R.id.ib_done));

        backButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Neither button dismisses the dialog; that is left to the listener.
        switch (view.getId()) {
            case R.id.ib_back:
                listener.onBack();
                break;
            case R.id.ib_done:
                // The value passed is a position in values.
                listener.onDone(picker.getValue());
                break;
            default:
                break;
        }
    }

    public interface PickerListener {
        void onBack();

        void onDone(int position);
    }
}
