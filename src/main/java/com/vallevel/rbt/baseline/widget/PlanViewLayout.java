/*
 * Holds a plan list whose visibility is driven by one status field. The overridden invalidate()
 * re-derives every child's visibility and text from the status, the plan count, the individual
 * price, the header, footer and error texts, and the myAccount flag. Mutators change that state
 * and then call setStatus or invalidate, so the view always shows the latest state. A plan the
 * RadioGroup reports as checked becomes selectedPlan and is passed to the one listener field. The
 * DTO and extras fields are carried for callers through plain getters and setters.
 */
package com.vallevel.rbt.baseline.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.ui.preview.PlanCheckItem;

import com.vallevel.baseline.http.api_action.dtos.ChartItemDTO;
import com.vallevel.baseline.http.api_action.dtos.PricingSubscriptionDTO;
import com.vallevel.baseline.http.api_action.dtos.RingBackToneDTO;
import com.vallevel.baseline.http.api_action.dtos.pricing.availability.PricingIndividualDTO;
import com.vallevel.rbt.du.R;

/**
 * The plan list of the purchase sheets. Subscription plans are PlanCheckItems in a RadioGroup, so
 * one is selected at a time; a tone sold only individually shows that price instead. setStatus
 * switches between loading (1, the initial value), the plans (2) and a message (3) or error (4).
 */
public class PlanViewLayout extends FrameLayout {

    public static final int STATUS_LOADING = 1;
    public static final int STATUS_PLANS = 2;
    public static final int STATUS_MESSAGE = 3;
    public static final int STATUS_ERROR = 4;

    public interface PlanSelectionListener {
        void onPlanSelected(PlanCheckItem item);
    }

    /**
     * These three sub-interfaces add no methods. Their setters store into the same listener field
     * as PlanSelectionListener, so the last setter called wins.
     */
    public interface OnPlanSelectedListener extends PlanSelectionListener {
    }

    public interface OnPlanSelectListener extends PlanSelectionListener {
    }

    public interface PlanChangeListener extends PlanSelectionListener {
    }

    public ChartItemDTO chartItemDTO;
    public ChartItemDTO tempChartItemDTO;
    public RingBackToneDTO ringBackToneDTO;
    public PricingIndividualDTO pricingIndividualDTO;
    public Object extras;
    public String headerText;
    public String footerText;
    public String errorText;
    public String message;
    public TextView headerTextView;
    public TextView footerTextView;
    public TextView errorTextView;
    public TextView individualTextView;
    public View loadingProgressBar;
    public RadioGroup planContainer;
    /**
     * Set only by checkedChangeListener and reset to null by clearPlans.
     */
    public PlanCheckItem selectedPlan;
    public PlanSelectionListener listener;
    /**
     * Starts at STATUS_LOADING, so a new view shows only the progress bar until plans, a message
     * or an error arrive.
     */
    public int status = STATUS_LOADING;
    /**
     * When true, invalidate hides the header even while plans are showing.
     */
    public boolean myAccount = false;

    /**
     * The RadioGroup reports the plan just checked; it becomes the selection.
     */
    public RadioGroup.OnCheckedChangeListener checkedChangeListener = (group, checkedId) -> {
        // A cleared group reports an id of -1, which matches no child. Nothing is reported then,
        // and clearPlans resets selectedPlan itself.
        View checked = group.findViewById(checkedId);
        if (checked instanceof PlanCheckItem && ((PlanCheckItem) checked).isChecked()) {
            selectedPlan = (PlanCheckItem) checked;
            if (listener != null) {
                listener.onPlanSelected(selectedPlan);
            }
        }
    };

    public PlanViewLayout(Context context) {
        super(context);
        initView(context, null, 0);
    }

    public PlanViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs, 0);
    }

    public PlanViewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs, defStyleAttr);
    }

    public final void initView(Context context, AttributeSet attrs, int defStyle) {
        // Any of the three texts may be absent and stay null. invalidate treats null as empty.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PlanViewLayout, defStyle, 0);
        try {
            headerText = typedArray.getString(R.styleable.PlanViewLayout_planHeaderText);
            footerText = typedArray.getString(R.styleable.PlanViewLayout_planFooterText);
            errorText = typedArray.getString(R.styleable.PlanViewLayout_planErrorText);
        } finally {
            typedArray.recycle();
        }

        // Inflated without attaching and then added, so the layout becomes this frame's only child
        // of its own.
        View planLayout = LayoutInflater.from(context).inflate(R.layout.plan_view_layout, this, false);
        planContainer = planLayout.findViewById(R.id.rg_plans_bottom_sheet);
        loadingProgressBar = planLayout.findViewById(R.id.pb_plans_loading_bottom_sheet);
        headerTextView = planLayout.findViewById(R.id.tv_header_plans_bottom_sheet);
        footerTextView = planLayout.findViewById(R.id.tv_footer_plans_bottom_sheet);
        errorTextView = planLayout.findViewById(R.id.tv_error_plans_bottom_sheet);
        individualTextView = planLayout.findViewById(R.id.tv_individual_plan);
        planContainer.setOnCheckedChangeListener(checkedChangeListener);
        addView(planLayout);
        invalidate();
    }

    @Override
    public void invalidate() {
        super.invalidate();
        // Lets invalidate run harmlessly before initView has found the child views.
        if (planContainer == null) {
            return;
        }
        boolean plans = status == STATUS_PLANS;
        loadingProgressBar.setVisibility(status == STATUS_LOADING ? VISIBLE : GONE);
        // With status PLANS, the list shows when it has children. Otherwise the individual price
        // shows if one is set. For example, two plans plus an individual price show only the list.
        planContainer.setVisibility(plans && planContainer.getChildCount() > 0 ? VISIBLE : GONE);
        individualTextView.setVisibility(plans && planContainer.getChildCount() == 0 && pricingIndividualDTO != null ? VISIBLE : GONE);
        headerTextView.setText(headerText);
        // The header is hidden on the account screen; the footer shows whenever plans are showing
        // and it has text.
        headerTextView.setVisibility(plans && !myAccount && !TextUtils.isEmpty(headerText) ? VISIBLE : GONE);
        footerTextView.setText(footerText);
        footerTextView.setVisibility(plans && !TextUtils.isEmpty(footerText) ? VISIBLE : GONE);
        if (status == STATUS_MESSAGE) {
            errorTextView.setText(message);
            errorTextView.setVisibility(TextUtils.isEmpty(message) ? GONE : VISIBLE);
        } else if (status == STATUS_ERROR) {
            // Error text falls back in order: the given message, then the planErrorText attribute,
            // then the generic string resource. So the error line is never left blank.
            errorTextView.setText(!TextUtils.isEmpty(message) ? message
                    : !TextUtils.isEmpty(errorText) ? errorText : getContext().getString(R.string.something_went_wrong));
            errorTextView.setVisibility(VISIBLE);
        } else {
            errorTextView.setVisibility(GONE);
        }
    }

    /**
     * Adds a subscription plan to the list and shows the list.
     */
    public void addPlan(PlanCheckItem item, PricingSubscriptionDTO plan) {
        // An item without an id gets a fresh one so the RadioGroup can identify it when it is
        // checked.
        if (item.getId() == NO_ID) {
            item.setId(generateViewId());
        }
        item.setPriceDTO(plan);
        planContainer.addView(item);
        // Each added plan switches to STATUS_PLANS, which replaces any loading state, message or
        // error.
        setStatus(STATUS_PLANS);
    }

    /**
     * Offers a tone sold on its own: its price is shown in place of the plan list. Returns whether
     * there is a price to buy.
     */
    public boolean addIndividualPlan(PricingIndividualDTO individual) {
        // The price object is stored even when it has nothing to show, and invalidate does not
        // read its text.
        pricingIndividualDTO = individual;
        boolean available = individual != null
                && (!TextUtils.isEmpty(individual.getShortDescription()) || !TextUtils.isEmpty(individual.getLongDescription()));
        if (available) {
            // Prefers the short text. For example, short "5 per week" with long "5 per week,
            // renews weekly" shows "5 per week". If the footer was empty, the long text moves
            // there. With only a long text, that long text is shown and the footer is left alone.
            individualTextView.setText(!TextUtils.isEmpty(individual.getShortDescription())
                    ? individual.getShortDescription() : individual.getLongDescription());
            if (TextUtils.isEmpty(footerText) && !TextUtils.isEmpty(individual.getShortDescription())) {
                footerText = individual.getLongDescription();
            }
            setStatus(STATUS_PLANS);
        } else {
            // A null price, or one with both descriptions empty, shows the fallback error and
            // returns false.
            showError(null);
        }
        return available;
    }

    public boolean setIndividualPricing(PricingIndividualDTO individual) {
        return addIndividualPlan(individual);
    }

    public boolean setIndividualPlan(PricingIndividualDTO individual) {
        return addIndividualPlan(individual);
    }

    /**
     * Runs the same code, so it also changes the displayed state.
     */
    public boolean isPlanAvailable(PricingIndividualDTO individual) {
        return addIndividualPlan(individual);
    }

    /**
     * Checks the plan with the given catalog subscription id, if listed.
     */
    public void selectPlan(String serviceId) {
        for (int i = 0; i < planContainer.getChildCount(); i++) {
            View child = planContainer.getChildAt(i);
            if (child instanceof PlanCheckItem) {
                PricingSubscriptionDTO price = ((PlanCheckItem) child).getPriceDTO();
                // Matching ignores case, the first match wins, and a null id matches nothing.
                if (price != null && serviceId != null && serviceId.equalsIgnoreCase(price.getCatalog_subscription_id())) {
                    ((PlanCheckItem) child).setChecked(true);
                    return;
                }
            }
        }
    }

    public void clearPlans() {
        // The check is cleared before the children are removed. The status is left unchanged, so
        // with STATUS_PLANS the area then shows neither the list nor a price.
        planContainer.clearCheck();
        planContainer.removeAllViews();
        selectedPlan = null;
        pricingIndividualDTO = null;
        message = null;
        invalidate();
    }

    /**
     * Clears the plans and shows the loading state until new ones are added.
     */
    public void resetPlans() {
        clearPlans();
        setStatus(STATUS_LOADING);
    }

    public void showLoading() {
        setStatus(STATUS_LOADING);
    }

    public void hideLoading() {
        setStatus(STATUS_PLANS);
    }

    /**
     * Shows a message in place of the plans; an empty message leaves the area blank.
     */
    public void showMessage(String message) {
        // An empty message leaves STATUS_MESSAGE with nothing visible, since loading, list and
        // error are all hidden.
        this.message = message;
        setStatus(STATUS_MESSAGE);
    }

    public void showStatus(String message) {
        showMessage(message);
    }

    public void showError(String message) {
        // A null message still shows text through invalidate's fallback chain.
        this.message = message;
        setStatus(STATUS_ERROR);
    }

    public void setPlanSelectionListener(PlanSelectionListener listener) {
        this.listener = listener;
    }

    public void setOnPlanSelectListener(OnPlanSelectListener listener) {
        this.listener = listener;
    }

    public void setPlanChangeListener(PlanChangeListener listener) {
        this.listener = listener;
    }

    public void setPlanListener(PlanSelectionListener listener) {
        this.listener = listener;
    }

    public void registerPlanSelectedListener(OnPlanSelectedListener listener) {
        this.listener = listener;
    }

    public int getPlanCount() {
        return planContainer.getChildCount();
    }

    public PlanCheckItem getSelectedPlan() {
        return selectedPlan;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
        // Every status change re-derives the whole display through invalidate.
        invalidate();
    }

    public ChartItemDTO getChartItemDTO() {
        return chartItemDTO;
    }

    public void setChartItemDTO(ChartItemDTO chartItemDTO) {
        this.chartItemDTO = chartItemDTO;
    }

    public ChartItemDTO getTempChartItemDTO() {
        return tempChartItemDTO;
    }

    public void setTempChartItemDTO(ChartItemDTO tempChartItemDTO) {
        this.tempChartItemDTO = tempChartItemDTO;
    }

    public RingBackToneDTO getRingBackToneDTO() {
        return ringBackToneDTO;
    }

    public void setRingBackToneDTO(RingBackToneDTO ringBackToneDTO) {
        this.ringBackToneDTO = ringBackToneDTO;
    }

    public PricingIndividualDTO getPricingIndividualDTO() {
        return pricingIndividualDTO;
    }

    public Object getExtras() {
        return extras;
    }

    public void setExtras(Object extras) {
        this.extras = extras;
    }

    public String getFooterText() {
        return footerText;
    }

    public void setFooterText(String footerText) {
        this.footerText = footerText;
        // Refreshes straight away so the new text and its visibility show.
        invalidate();
    }

    public String getHeaderText() {
        return headerText;
    }

    public void setHeaderText(String headerText) {
        this.headerText = headerText;
        invalidate();
    }

    public void setMyAccount(boolean myAccount) {
        this.myAccount = myAccount;
        invalidate();
    }
}
