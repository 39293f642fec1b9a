/*
 * Shows a plan-selection panel in one of three states (loading, plan list or error), chosen by the
 * status field. initView reads the header, footer and error strings from the PlanViewLayout styled
 * attributes, inflates tefspain_plan_option into this frame and gives both checkboxes one shared
 * listener. setStatus and the text setters all call the overridden invalidate, which shows or
 * hides the container, progress bar and text views. The DTO and extras fields are only stored and
 * read back through getters.
 */
package com.vallevel.rbt.baseline.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.ContentLoadingProgressBar;

import app.image.circle.AppUtils;
import app.ui.preview.PlanCheckItem;

import com.vallevel.baseline.http.api_action.dtos.ChartItemDTO;
import com.vallevel.baseline.http.api_action.dtos.RingBackToneDTO;
import com.vallevel.baseline.http.api_action.dtos.pricing.availability.PricingIndividualDTO;
import com.vallevel.rbt.du.R;

public class PlanViewTefSpainLayout extends FrameLayout {
	public CheckBox callerTuneCheckBox;
	public CheckBox ringToneCheckBox;
	public ChartItemDTO chartItemDTO;
	public Object extras;
	public String footerText;
	public AppCompatTextView footerTextView;
	public String headerText;
	public AppCompatTextView headerTextView;
	public LinearLayout planContainer;
	public String errorText;
	public AppCompatTextView errorTextView;
	public ContentLoadingProgressBar loadingProgressBar;
	/**
	 * Starts at 1, so a new view shows the progress bar until setStatus moves it to 2, or to any
	 * other value for the error state.
	 */
	public int status = 1;
	public ChartItemDTO tempChartItemDTO;
	public PlanCheckItem selectedPlan;
	/**
	 * When true, the header stays hidden even in status 2. setMyAccount does not redraw, so set
	 * this before the next setStatus or text setter.
	 */
	public boolean myAccount = false;

	public RingBackToneDTO ringBackToneDTO;
	public PricingIndividualDTO pricingIndividualDTO;
	public RelativeLayout bestPlanRingtonesLayout;

	public PlanViewTefSpainLayout(Context context) {
		super(context);
		initView(context, null, 0);
	}

	public PlanViewTefSpainLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs, 0);
	}

	public PlanViewTefSpainLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context, attrs, defStyleAttr);
	}

	public PlanViewTefSpainLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initView(context, attrs, defStyleAttr);
	}

	public final void initView(Context context, AttributeSet attrs, int defStyle) {
		// Indexes 2, 1 and 0 of the PlanViewLayout styleable give the header, footer and error
		// text. A missing attribute gives null, which the error branch of invalidate replaces with
		// a default message.
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PlanViewLayout, defStyle, 0);
		if (typedArray != null) {
			try {
				headerText = typedArray.getString(2);
				footerText = typedArray.getString(1);
				errorText = typedArray.getString(0);
			} finally {
				// Recycling in finally returns the TypedArray even if a read throws.
				typedArray.recycle();
			}
		}

		// The layout is inflated with no parent, so its root's layout attributes are not applied.
		// addView then attaches it with this frame's default parameters.
		View planLayout = LayoutInflater.from(getContext()).inflate(R.layout.tefspain_plan_option, null);
		planContainer = planLayout.findViewById(R.id.rg_plans_bottom_sheet);
		loadingProgressBar = planLayout.findViewById(R.id.pb_plans_loading_bottom_sheet);
		headerTextView = planLayout.findViewById(R.id.tv_header_plans_bottom_sheet);
		footerTextView = planLayout.findViewById(R.id.tv_footer_plans_bottom_sheet);
		errorTextView = planLayout.findViewById(R.id.tv_error_plans_bottom_sheet);
		AppUtils.applyBoldFont(getContext(), errorTextView);
		errorTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		callerTuneCheckBox = planLayout.findViewById(R.id.checkbox_tefspain_callertones);

		// Field initialisers run before any constructor body, so the listener is already non-null
		// here even though it is declared further down.
		callerTuneCheckBox.setOnCheckedChangeListener(checkedChangeListener);

		ringToneCheckBox = planLayout.findViewById(R.id.checkbox_tefspain_ringtone);

		ringToneCheckBox.setOnCheckedChangeListener(checkedChangeListener);

		RelativeLayout bestPlanCallerTunesLayout = planLayout.findViewById(R.id.best_plan_parent_layout_callertunes);
		bestPlanRingtonesLayout = planLayout.findViewById(R.id.best_plan_parent_layout_ringtones);

		addView(planLayout);
		// Runs the status switch once all child views are found, which puts the panel into the
		// loading state for the default status of 1.
		invalidate();
	}

	/**
	 * Both checkboxes share this listener. After any change, if both boxes are checked the footer
	 * becomes the presubscription string and the panel is redrawn. Unchecking either box leaves
	 * that footer in place.
	 */
	public CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			switch (buttonView.getId()) {
				case R.id.checkbox_tefspain_callertones:

					break;
			}

			if (callerTuneCheckBox.isChecked() && ringToneCheckBox.isChecked()) {
				footerText = getContext().getString(R.string.rt_rbt_presubscription);
				// setFooterText redraws, but the new text reaches the screen only in status 2, the
				// one branch that copies footerText into its view.
				setFooterText(footerText);
			}

		}
	};

	public CheckBox getCallerTuneCheckBox() {
		return callerTuneCheckBox;
	}


	public CheckBox getRingToneCheckBox() {
		return ringToneCheckBox;
	}

	public ChartItemDTO getChartItemDTO() {
		return chartItemDTO;
	}

	public String getErrorText() {
		return errorText;
	}

	public Object getExtras() {
		return extras;
	}

	public String getFooterText() {
		return footerText;
	}

	public String getHeaderText() {
		return headerText;
	}

	/**
	 * Counts the children of planContainer. Nothing here adds any, so this stays 0 until a caller
	 * fills the container.
	 */
	public int getPlanCount() {
		return planContainer.getChildCount();
	}

	public RingBackToneDTO getRingBackToneDTO() {
		return ringBackToneDTO;
	}

	public int getStatus() {
		return status;
	}

	public ChartItemDTO getTempChartItemDTO() {
		return tempChartItemDTO;
	}

	// Status 1 shows the loading state, 2 the plans, anything else the error text.
	@Override
	public void invalidate() {
		super.invalidate();
		switch (status) {
			case 1:
				planContainer.setVisibility(GONE);
				loadingProgressBar.setVisibility(VISIBLE);
				errorTextView.setVisibility(GONE);
				if (!myAccount) {
					headerTextView.setVisibility(GONE);

				} else {
					headerTextView.setVisibility(GONE);
				}
				footerTextView.setVisibility(GONE);
				break;
			case 2:
				// Text is copied into the views only in this branch, so texts set during loading
				// appear once status becomes 2.
				headerTextView.setText(headerText);
				footerTextView.setText(footerText);

				planContainer.setVisibility(VISIBLE);
				loadingProgressBar.setVisibility(GONE);
				if (!myAccount) {
					headerTextView.setVisibility(VISIBLE);
				} else {
					headerTextView.setVisibility(GONE);
				}
				footerTextView.setVisibility(VISIBLE);
				errorTextView.setVisibility(GONE);
				break;
			default:
				planContainer.setVisibility(GONE);
				loadingProgressBar.setVisibility(GONE);
				if (!myAccount) {
					headerTextView.setVisibility(GONE);
				} else {
					headerTextView.setVisibility(GONE);
				}
				footerTextView.setVisibility(GONE);
				errorTextView.setVisibility(VISIBLE);
				// A null or empty errorText falls back to the something_went_wrong string.
				errorTextView.setText(!TextUtils.isEmpty(errorText) ? errorText : getContext().getString(R.string.something_went_wrong));
				break;
		}
	}

	public void setChartItemDTO(ChartItemDTO chartItemDTO) {
		this.chartItemDTO = chartItemDTO;
	}

	public void setErrorText(String errorText) {
		this.errorText = errorText;
		invalidate();
	}

	public void setExtras(Object extras) {
		this.extras = extras;
	}

	public void setFooterText(String footerText) {
		this.footerText = footerText;
		invalidate();
	}

	public void setHeaderText(String headerText) {
		this.headerText = headerText;
		invalidate();
	}

	public void setMyAccount(boolean myAccount) {
		this.myAccount = myAccount;
	}

	public void setRingBackToneDTO(RingBackToneDTO ringBackToneDTO) {
		this.ringBackToneDTO = ringBackToneDTO;
	}

	public void setStatus(int status) {
		this.status = status;
		invalidate();
	}

	public void setTempChartItemDTO(ChartItemDTO tempChartItemDTO) {
		this.tempChartItemDTO = tempChartItemDTO;
	}

	public PricingIndividualDTO getPricingIndividualDTO() {
		return pricingIndividualDTO;
	}

	public PlanCheckItem getSelectedPlan() {
		return selectedPlan;
	}

}
