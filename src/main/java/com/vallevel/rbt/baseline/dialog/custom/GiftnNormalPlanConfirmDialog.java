/*
 * Dialog that lets the user choose between a gift plan naming a contact and a normal plan, then
 * reports the choice or a cancel to a PlanChoiceListener. initViews wires the radio group and the
 * two buttons. onStarted does nothing until initViews has set planGroup; it then fills the group
 * with two PricingOptionView rows whose view ids encode the plan. The check listener turns those
 * ids back into selectedPlan, and either button dismisses the dialog before calling the listener.
 */
package com.vallevel.rbt.baseline.dialog.custom;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import app.image.circle.AppUtils;
import app.ui.base2.BaseDialog;
import app.ui.preview.PricingOptionView;

import com.vallevel.rbt.baseline.model.ContactModelDTO;
import com.vallevel.rbt.du.R;

/**
 * Dialog to provide User an option to choose between Normal and Gift plan
 * while converting a song to Shuffle / Autoshuffle
 */
public class GiftnNormalPlanConfirmDialog extends BaseDialog implements View.OnClickListener {
    //defines the plan selected by user
    public enum PLAN {
        GIFT, NORMAL
    }

    //default selected plan
    public PLAN selectedPlan = PLAN.GIFT;
    //contact named in the gift option
    public ContactModelDTO contact;

    //listener notified of the user's plan choice or cancellation
    public interface PlanChoiceListener {
        public void onPlanSelected(PLAN plan);

        public void onCancel();
    }

    /**
     * May be null; both button paths check it before calling.
     */
    public PlanChoiceListener listener;


    /**
     * Set in initViews and refilled with plan rows in onStarted.
     */
    public RadioGroup planGroup;

    /**
     * @param context The context from which this dialog is being created
     */
    public GiftnNormalPlanConfirmDialog(Context context, ContactModelDTO contact, PlanChoiceListener listener) {
        // contact must not be null by the time onStarted runs, because its name goes into the gift
        // option text.
        super(context);
        this.contact = contact;
        this.listener = listener;
    }


    @Override
    public void initViews() {
        planGroup = (RadioGroup) findViewById(R.id.rg_shuffle_upgrade);

        final Button cancelBtn = (AppCompatButton) findViewById(R.id.btn_cancel_shuffle_upgrade);
        final Button confirmBtn = (AppCompatButton) findViewById(R.id.btn_continue_shuffle_upgrade);

        TextView info1 =findViewById(R.id.shuffle_upgrade_info1);
        TextView info2 =findViewById(R.id.shuffle_upgrade_info2);

        // Both info lines are hidden, so only the plan options and the buttons are shown.
        info1.setVisibility(View.GONE);
        info2.setVisibility(View.GONE);

        planGroup.setOnCheckedChangeListener((radioGroup, i) -> {
            // Maps the checked id to a plan: each option's id is its plan's ordinal plus one (a
            // view id is positive), so id 1 gives GIFT and id 2 gives NORMAL.
            if (PLAN.GIFT.ordinal() + 1 == i) {
                selectedPlan = PLAN.GIFT;
            } else if (PLAN.NORMAL.ordinal() + 1 == i) {
                selectedPlan = PLAN.NORMAL;
            }
        });

        cancelBtn.setOnClickListener(this);
        confirmBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_cancel_shuffle_upgrade:
                this.dismiss();
                if (listener != null)
                    listener.onCancel();
                break;
            case R.id.btn_continue_shuffle_upgrade:
                // selectedPlan holds whatever the check listener last set, or GIFT if the user
                // changed nothing.
                this.dismiss();
                if (listener != null)
                    listener.onPlanSelected(selectedPlan);
                break;

        }
    }

    @Override
    public void onStarted() {
        if (planGroup != null) {

            try {
                if (planGroup.getChildCount() > 0) {
                    // Clears earlier rows so that starting again does not add a second pair of
                    // options; any exception while clearing is ignored.
                    planGroup.removeAllViews();
                }
            } catch (Exception ignored) {

            }

            // One margin object is shared by both rows, giving each an 8dp bottom margin.
            ViewGroup.MarginLayoutParams mlp = new ViewGroup.MarginLayoutParams(
                    ViewGroup.MarginLayoutParams.MATCH_PARENT, ViewGroup.MarginLayoutParams.WRAP_CONTENT);
            mlp.bottomMargin = (int) AppUtils.dpToPx(8, getContext());

            // inflated plan layout
            PricingOptionView uiPlanLayout = new PricingOptionView(getContext());
            // The id must stay the plan ordinal plus one so the check listener maps it back to
            // GIFT.
            uiPlanLayout.setId(PLAN.GIFT.ordinal() + 1);
            uiPlanLayout.setPrimaryTextBold(false);
            // The string resource takes the contact's name as its format argument.
            uiPlanLayout.setPrimaryText(String.format(getContext().getString(R.string.plan_choose_dialog_gift_option), contact.getName()));
            uiPlanLayout.setPrimaryTextSize(AppUtils.dpToPx(14, getContext()));
            uiPlanLayout.setSecondaryText("");
            uiPlanLayout.setLayoutParams(mlp);
            // Starts checked to match the GIFT default of selectedPlan, so the plan reported
            // agrees with the option shown as selected.
            uiPlanLayout.setChecked(true);
            planGroup.addView(uiPlanLayout);

            PricingOptionView uiPlanLayout2 = new PricingOptionView(getContext());
            // The id must stay the plan ordinal plus one so the check listener maps it back to
            // NORMAL.
            uiPlanLayout2.setId(PLAN.NORMAL.ordinal() + 1);
            uiPlanLayout2.setPrimaryTextBold(false);
            uiPlanLayout2.setPrimaryText(getContext().getString(R.string.plan_choose_dialog_normal_option));
            uiPlanLayout2.setPrimaryTextSize(AppUtils.dpToPx(14, getContext()));

            uiPlanLayout2.setLayoutParams(mlp);
            uiPlanLayout2.setChecked(false);
            planGroup.addView(uiPlanLayout2);
        }
    }

    @Override
    public void prepareWindow() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_shuffle_upgrade;
    }

    @Override
    public boolean hasCustomAnimation() {
        return false;
    }

    @Override
    public int getAnimationStyle() {
        // The value 0 goes with hasCustomAnimation returning false.
        return 0;
    }
}
