package app.ui.preview;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;

import androidx.appcompat.widget.AppCompatRadioButton;

import app.pricing.PricingDisplay;

import com.vallevel.baseline.http.api_action.dtos.PricingSubscriptionDTO;
import com.vallevel.baseline.http.api_action.dtos.UserSubscriptionDTO;

/**
 * One subscription plan in a plan list. It is a radio button, so the list's RadioGroup keeps a
 * single plan checked; its text is the plan's price as PricingDisplay lays it out.
 */
public class PlanCheckItem extends AppCompatRadioButton {

    public PricingSubscriptionDTO priceDTO;
    public UserSubscriptionDTO userSubscriptionDTO;
    public boolean gift;
    public String parentRefId;

    public PlanCheckItem(Context context) {
        super(context);
    }

    public PricingSubscriptionDTO getPriceDTO() {
        return priceDTO;
    }

    /**
     * Shows the plan's price: the paid price bold, the price before discount struck through, the
     * discount and the period smaller.
     */
    public void setPriceDTO(PricingSubscriptionDTO priceDTO) {
        this.priceDTO = priceDTO;
        PricingDisplay display = new PricingDisplay(getContext(), null);
        display.applyPricing(getContext(), priceDTO);
        if (TextUtils.isEmpty(display.fullText)) {
            setText(priceDTO.getDescription());
            return;
        }
        SpannableString text = new SpannableString(display.fullText);
        if (display.retailEnd > display.retailStart) {
            text.setSpan(new StyleSpan(Typeface.BOLD), display.retailStart, display.retailEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (display.discountEnd > display.discountStart) {
            text.setSpan(new StrikethroughSpan(), display.discountStart, Math.min(display.discountEnd, text.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (display.discountOffsetEnd > display.discountOffsetStart) {
            text.setSpan(new RelativeSizeSpan(0.8f), display.discountOffsetStart, Math.min(display.discountOffsetEnd, text.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (display.periodEnd > display.periodStart) {
            text.setSpan(new RelativeSizeSpan(0.8f), display.periodStart, Math.min(display.periodEnd, text.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        setText(text);
    }

    public UserSubscriptionDTO getUserSubscriptionDTO() {
        return userSubscriptionDTO;
    }

    /**
     * The user's own subscription, shown in the list rather than offered.
     */
    public boolean isCurrentPlan() {
        return userSubscriptionDTO != null;
    }

    /**
     * A plan paid by a family parent: the gift plan offered to a child.
     */
    public boolean isFamilyPlan() {
        return gift;
    }

    public boolean isGift() {
        return gift;
    }

    public void setGift(boolean gift) {
        this.gift = gift;
    }

    public String getParentRefId() {
        return parentRefId;
    }

    public void setParentRefId(String parentRefId) {
        this.parentRefId = parentRefId;
    }
}
