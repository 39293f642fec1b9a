/*
 * Full-width dialog anchored to the bottom of the screen that shows one NumberPicker entry per
 * ringback tone, labelled by the tone's language. Back dismisses it. Done hands the wheel index
 * and the tone at that index to LanguageCallback and leaves the dialog open.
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


import com.vallevel.baseline.http.api_action.dtos.RingBackToneDTO;
import com.vallevel.rbt.baseline.application.BaselineApplication;
import com.vallevel.rbt.du.R;

import java.util.ArrayList;
import java.util.List;

public class LanguagePickerDialog extends Dialog implements View.OnClickListener {

    public NumberPicker languagePicker;
    public LanguageCallback listener;
    public List<RingBackToneDTO> ringtones;
    public int selectedIndex;

    public LanguagePickerDialog(Context context, List<RingBackToneDTO> ringtones, int selectedIndex, LanguageCallback listener) {
        super(context);
        // Must come before setContentView, which Android enforces by throwing.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.language_picker);
        Window window = this.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        this.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
        window.setGravity(Gravity.BOTTOM);
        this.ringtones = ringtones;
        this.selectedIndex = selectedIndex;
        this.listener = listener;

        List<String> languages = new ArrayList<>();
        for (RingBackToneDTO ringtone : this.ringtones) {
            String language = ringtone.getLanguage();
            // Language values found in the connector's catalog language map show the mapped name;
            // all others keep the raw value.
            String displayName = (String) BaselineApplication.instance.getConnector().getCatalogLanguages().get(language);
            if (displayName != null)
                language = displayName;
            languages.add(language);
        }

        languagePicker = (NumberPicker) findViewById(R.id.language_picker_control);
        languagePicker.setMinValue(0);
        // An empty list makes setMaxValue(-1) throw, and selectedIndex should lie in 0..size−1.
        // Labels are built in list order, so wheel value i always names ringtones.get(i).
        languagePicker.setMaxValue(languages.size() - 1);
        languagePicker.setValue(this.selectedIndex);
        languagePicker.setDisplayedValues(languages.toArray(new String[languages.size()]));
        languagePicker.setWrapSelectorWheel(true);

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
                int value = languagePicker.getValue();
                // The wheel value doubles as the list index; nothing here dismisses the dialog.
                listener.onSelect(value, ringtones.get(value));
                break;
        }
    }

    /**
     * Receives the chosen position and its tone when done is tapped.
     */
    public interface LanguageCallback {
        void onSelect(int position, RingBackToneDTO selected);
    }
}
