/*
 * Bottom-anchored, full-width dialog that shows the caller's strings on a NumberPicker wheel,
 * reusing the language_picker layout. Both buttons only notify SelectionListener: back calls
 * onCancel, and done calls onSelected with the wheel index. Neither calls dismiss, so closing the
 * dialog is up to the surrounding code.
 */
package app.image.circle;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.NumberPicker;

import com.vallevel.rbt.du.R;

import java.util.List;

public class ListPickerDialog extends Dialog implements View.OnClickListener {

    // control
    public NumberPicker picker;

    // observer
    public SelectionListener listener;

    // session
    public List<String> items;
    public int selectedIndex;

    public ListPickerDialog(Context context, List<String> items, int selectedIndex,
                            SelectionListener listener) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.language_picker);
        Window window = this.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        this.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
        window.setGravity(Gravity.BOTTOM);
        this.items = items;
        this.selectedIndex = selectedIndex;
        this.listener = listener;

        // picker
        picker = (NumberPicker) findViewById(R.id.language_picker_control);
        picker.setMinValue(0);
        // The items list must be non-empty, since setMaxValue(-1) throws, and selectedIndex should
        // be within 0..size−1. Displayed labels follow list order.
        picker.setMaxValue(this.items.size() - 1);
        picker.setValue(this.selectedIndex);
        picker.setDisplayedValues(this.items.toArray(new String[this.items.size()]));
        picker.setWrapSelectorWheel(true);

        // controls
        ImageButton backButton = (ImageButton) findViewById(R.id.ib_back);
        ImageButton doneButton = (ImageButton) findViewById(R.id.ib_done);
        backButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                // back
                listener.onCancel();
                break;
            case R.id.ib_done:
                // done
                listener.onSelected(picker.getValue());
                break;
        }
    }

    /**
     * Both methods are called straight from button taps with no null check, so a listener is
     * required.
     */
    public interface SelectionListener {

        void onCancel();

        void onSelected(int index);
    }
}
