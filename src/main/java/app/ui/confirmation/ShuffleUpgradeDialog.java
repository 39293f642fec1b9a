/*
 * Lets the user pick one of several pricing options for an upgrade. onStarted builds one
 * PricingOptionView per option inside a RadioGroup, gives them ids 1, 2, 3 in list order and
 * checks the first. The group's change listener maps the checked id back to the option at that
 * place and stores it in selectedPricing. Continue passes that option to the listener, Cancel
 * reports onCancel, and an empty or null option list closes the dialog at once as a cancel.
 */
package app.ui.confirmation;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;

import app.ui.base2.BaseDialog;
import app.ui.preview.PricingOptionView;
import app.image.circle.AppUtils;

import com.vallevel.baseline.http.api_action.dtos.pricing.availability.PricingIndividualDTO;
import com.vallevel.rbt.du.R;

import java.util.List;

public class ShuffleUpgradeDialog extends BaseDialog implements View.OnClickListener {
    public RadioGroup optionGroup;
    public PricingIndividualDTO selectedPricing;
    public List<PricingIndividualDTO> pricingOptions;
    public ShuffleUpgradeListener listener;

    public ShuffleUpgradeDialog(Context context, List<PricingIndividualDTO> pricingOptions, ShuffleUpgradeListener listener) {
        super(context);
        this.pricingOptions = pricingOptions;
        this.listener = listener;
    }

    @Override
    public void prepareWindow() {
        // prepareWindow() is not used here
    }

    @Override
    public void initViews() {
        optionGroup = findViewById(R.id.rg_shuffle_upgrade);
        Button cancel = findViewById(R.id.btn_cancel_shuffle_upgrade);
        Button doContinue = findViewById(R.id.btn_continue_shuffle_upgrade);
        optionGroup.setOnCheckedChangeListener((RadioGroup radioGroup, int checkedId) -> {
            // Ids equal list position plus one, so counting from 1 finds the option; with three
            // options, checkedId 3 selects the third. An id outside 1 to size leaves
            // selectedPricing unchanged.
            if (pricingOptions != null && pricingOptions.size() > 0) {
                int i = 1;
                for (PricingIndividualDTO pricingOption : pricingOptions) {
                    if (checkedId == i++) {
                        selectedPricing = pricingOption;
                        break;
                    }
                }
            }
        });
        cancel.setOnClickListener(this);
        doContinue.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_cancel_shuffle_upgrade:
                dismiss();
                if (listener != null) {
                    listener.onCancel();
                }
                break;
            case R.id.btn_continue_shuffle_upgrade:
                dismiss();
                // With no option selected, Continue only dismisses and the listener hears nothing.
                if (listener != null && selectedPricing != null) {
                    listener.onConfirm(selectedPricing);
                }
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_shuffle_upgrade;
    }

    @Override
    public boolean hasCustomAnimation() {
        return true;
    }

    @Override
    public int getAnimationStyle() {
        return 0;
    }

    @Override
    public void onStarted() {
        // With nothing to choose from, the dialog closes and reports a cancel, and no option views
        // are built.
        if (pricingOptions == null || pricingOptions.size() <= 0) {
            dismiss();
            if (listener != null) {
                listener.onCancel();
            }
            return;
        }
        ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // 8 dp converted to pixels spaces the options vertically.
        layoutParams.bottomMargin = (int) AppUtils.dpToPx(8, getContext());
        int i = 1;
        for (PricingIndividualDTO pricingOption : pricingOptions) {
            PricingOptionView pricingOptionView = new PricingOptionView(getContext());
            // The post-increment gives the first view id 1 and leaves i at 2, matching the count
            // from 1 in the check listener.
            pricingOptionView.setId(i++);
            pricingOptionView.setPrimaryTextBold(true);
            pricingOptionView.setPrimaryText(pricingOption.getType());
            pricingOptionView.setPrimaryTextSize(AppUtils.dpToPx(14, getContext()));
            pricingOptionView.setSecondaryText(pricingOption.getLongDescription());
            pricingOptionView.setSecondaryTextSize(AppUtils.dpToPx(11, getContext()));
            pricingOptionView.setLayoutParams(layoutParams);
            pricingOptionView.setExtras(pricingOption);
            if (i == 2) { // 2 since i was just incremented. see above.
                pricingOptionView.setChecked(true);
            }
            optionGroup.addView(pricingOptionView);
        }
    }

    public interface ShuffleUpgradeListener {
        void onConfirm(PricingIndividualDTO selectedPricing);

        void onCancel();
    }
}
