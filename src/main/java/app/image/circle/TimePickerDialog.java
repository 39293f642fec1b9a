/*
 * Bottom-anchored dialog with three NumberPicker wheels for a duration of 0–31 days, 0–23 hours
 * and 0–59 minutes, seeded from a caller's int array in {days, hours, minutes} order. Back
 * dismisses and leaves the array alone. Done refuses an all-zero choice with a toast and stays
 * open. Otherwise it writes the three values back into that same array, dismisses, then passes the
 * array to TimeCallback.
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


import app.image.circle.AppUtils;

import com.vallevel.rbt.baseline.widget.AppSnackBar;
import com.vallevel.rbt.du.R;

public class TimePickerDialog extends Dialog implements View.OnClickListener {

    public NumberPicker dayPicker;
    public NumberPicker hourPicker;
    public NumberPicker minutePicker;
    public TimeCallback listener;
    public Context context;
    /**
     * Held by reference and overwritten on done, so the caller sees the choice in its own array;
     * it needs at least three entries.
     */
    public int[] selectedValues;

    public TimePickerDialog(Context context, int[] selectedValues, TimeCallback listener) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.time_picker);
        Window window = this.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        this.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
        window.setGravity(Gravity.BOTTOM);
        this.context = context;
        this.selectedValues = selectedValues;
        this.listener = listener;

        // days
        dayPicker = ((NumberPicker) findViewById(R.id.day_picker_control));
        dayPicker.setMinValue(0);
        dayPicker.setMaxValue(31);
        dayPicker.setValue(selectedValues[0]);
        // One label per value 0–31, each the number followed by the picker_days string.
        // setDisplayedValues needs at least as many labels as the range holds, so the array size
        // and the max value must change together.
        String[] days = new String[32];
        for (int i = 0; i < days.length; i++)
            days[i] = i + context.getString(R.string.picker_days);
        dayPicker.setDisplayedValues(days);
        dayPicker.setWrapSelectorWheel(true);

        // hours
        hourPicker = ((NumberPicker) findViewById(R.id.hour_picker_control));
        hourPicker.setMinValue(0);
        hourPicker.setMaxValue(23);
        hourPicker.setValue(selectedValues[1]);
        String[] hours = new String[24];
        for (int i = 0; i < hours.length; i++)
            hours[i] = i + context.getString(R.string.picker_hours);
        hourPicker.setDisplayedValues(hours);
        hourPicker.setWrapSelectorWheel(true);

        // minutes
        minutePicker = ((NumberPicker) findViewById(R.id.minute_picker_control));
        minutePicker.setMinValue(0);
        minutePicker.setMaxValue(59);
        minutePicker.setValue(selectedValues[2]);
        String[] minutes = new String[60];
        for (int i = 0; i < minutes.length; i++)
            minutes[i] = i + context.getString(R.string.picker_minutes);
        minutePicker.setDisplayedValues(minutes);
        minutePicker.setWrapSelectorWheel(true);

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
                dismiss();
                break;
            case R.id.ib_done:
                // done
                if (dayPicker.getValue() == 0 && hourPicker.getValue() == 0 && minutePicker.getValue() == 0) {
                    AppSnackBar.Duration duration = AppSnackBar.Duration.SHORT;
                    AppUtils.showToast(context, context.getString(R.string.profile_tune_invalid_duration_message));
                } else {
                    // Wheels at 1, 2 and 3 store {1, 2, 3}, which DurationFormatter.toTotalMillis
                    // would turn into 93,780,000 ms.
                    selectedValues[0] = dayPicker.getValue();
                    selectedValues[1] = hourPicker.getValue();
                    selectedValues[2] = minutePicker.getValue();
                    dismiss();
                    // Called after dismiss with the same array object that the constructor
                    // received.
                    listener.onTimeSelected(selectedValues);
                }
                break;
        }
    }

    public interface TimeCallback {
        void onTimeSelected(int[] values);
    }
}
