package app.core.ui.shared.preview.listener;

import android.view.View;

/**
 * Told when a Chip is tapped.
 */
public interface ChipClickListener {
    void onChipClick(View view);
}
