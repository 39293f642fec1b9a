/*
 * Turns a pricing or subscription DTO into one display string, fullText, plus character offsets
 * for each part so a caller can style each span. applyPricing lays out the retail price, the
 * retail-plus-discount amount, a discount percentage and the period. applySubscription lays out
 * the retail price and the period, and also fills songPriceText and catalogText. Neither method
 * resets fullText or the offsets, so a second call appends to the first call's text.
 */
package app.pricing;

import android.content.Context;
import android.text.TextUtils;

import app.image.circle.AppUtils;

import com.vallevel.baseline.http.api_action.dtos.PricingSubscriptionDTO;
import com.vallevel.baseline.http.api_action.dtos.UserSubscriptionDTO;
import com.vallevel.rbt.du.R;

import app.util.StringStore;

public class PricingDisplay {
    /**
     * An offset pair left at 0 and 0 means that part was not added to fullText.
     */
    public int discountStart, discountEnd, retailStart, retailEnd, discountOffsetStart, discountOffsetEnd, periodStart;
    public int periodEnd;
    public String fullText = "";
    public String currencySymbol, retailText, discountText, discountedText, catalogText, songPriceText;


    /**
     * Only the currency symbol is read here; it prefixes every price text built later.
     */
    public PricingDisplay(Context context, PricingDisplayOptions options) {
        currencySymbol = context.getString(R.string.multiple_pricing_currency);
    }

    public final void applyPricing(Context context, PricingSubscriptionDTO pricing) {
        // a discount applies when the first discount amount is positive
        boolean isDiscount = false;

        if (pricing != null && pricing.getDiscount() != null && pricing.getDiscount().size() > 0 &&
                pricing.getDiscount().get(0) != null && Double.valueOf(pricing.getDiscount().get(0).getAmount()) > 0)
            isDiscount = true;
        if (isDiscount) {
            if (pricing.getRetail_priceObject() != null) {
                try {
                    retailText = currencySymbol +
                            Double.valueOf(pricing.getRetail_priceObject().getAmount()).intValue();
                } catch (Exception e) {
                    retailText = null;
                }

                // The retail amount is treated as the reduced price and the discount is added
                // back. With a $ symbol, retail 8 and discount 2 give retailText $8 and
                // discountedText $10.
                int retailProice = pricing.getRetail_priceObject() != null ?
                        Double.valueOf(pricing.getRetail_priceObject().getAmount()).intValue() : 0;
                int discount = 0;
                if (pricing.getDiscount() != null && pricing.getDiscount().size() > 0 &&
                        pricing.getDiscount().get(0) != null &&
                        Double.valueOf(pricing.getDiscount().get(0).getAmount()) > 0)
                    discount = Double.valueOf(pricing.getDiscount().get(0).getAmount()).intValue();
                int discountPrice = retailProice + discount;

                discountedText = currencySymbol + String.valueOf(discountPrice);
            }

        } else {
            // pricing must be non-null, because the checks after this block dereference it without
            // a guard. Here a missing retail object or an unparsable amount leaves retailText null
            // through the catch.
            try {
                retailText = currencySymbol +
                        Double.valueOf(pricing.getRetail_priceObject().getAmount()).intValue();
            } catch (Exception e) {
                retailText = null;
            }
            discountedText = null;


        }


        // The percentage appears only when integer division gives at least 1. Retail 8 and
        // discount 2 give 200 / 10 = 20, but retail 990 and discount 5 give 500 / 995 = 0, so
        // discountedText shows with no percentage.
        boolean showDiscount = false;
        if (pricing.getDiscount() != null && pricing.getDiscount().size() > 0 &&
                pricing.getDiscount().get(0) != null && Double.valueOf(pricing.getDiscount().get(0).getAmount()) > 0 && pricing
                .getRetail_priceObject() != null) {
            int retailProice = Double.valueOf(pricing.getRetail_priceObject()
                    .getAmount()).intValue();
            int discount = Double.valueOf(pricing.getDiscount().get(0).getAmount()).intValue();

            if (discount >= 0 && discount * 100 / (retailProice + discount) >= 1) {
                showDiscount = true;
            }
        }
        if (showDiscount) {
            StringBuilder sb = StringStore.newBuilder("\n");
            int retailProice = Double.valueOf(pricing.getRetail_priceObject().getAmount()).intValue();
            int discount = Double.valueOf(pricing.getDiscount().get(0).getAmount()).intValue();
            int total = retailProice + discount;
            String restring;
            if (discount < 0) {
                restring = "";
            } else {
                // The truncated percentage replaces the {$} token in the discount resource string.
                int disPercent = discount * 100 / total;
                restring = context.getString(R.string.multiple_pricing_discount).replace("{$}", String.valueOf(disPercent));
            }
            discountText = sb.append(restring).toString();
        }


        String periodString = null;
        if (pricing.getPeriodObject() != null) {
            StringBuilder sb = StringStore.newBuilder("\n");
            sb.append(pricing.getPeriodObject().getLength());
            sb.append(" ");
            sb.append(AppUtils.normalizeDuration(pricing.getPeriodObject().getUnit()));
            periodString = sb.toString();
        }

        // Retail text, when present, always starts fullText at offset 0.
        if (!TextUtils.isEmpty(retailText)) {
            fullText += retailText;
            retailStart = 0;
            retailEnd = retailText.length();
        }

        // discountedText follows a single space, so its span starts at retailEnd + 1; with $8 and
        // $10 that is 3 to 6. No span is recorded when retailText is empty.
        if (!TextUtils.isEmpty(discountedText)) {
            fullText += " " + discountedText;
            if (retailStart != retailEnd) {
                discountStart = retailEnd + 1;
                discountEnd = discountStart + discountedText.length();
            }
        }

        // discountText is appended with no space, and its span starts one past the previous span's
        // end, so the span skips the text's first character. After "$8 $10", a discountText of
        // length 5 occupies 6 to 11 and gets the span 7 to 11.
        if (!TextUtils.isEmpty(discountText)) {
            fullText += discountText;
            if (discountStart != discountEnd) {
                discountOffsetStart = discountEnd + 1;
                discountOffsetEnd = discountOffsetStart + discountText.length() - 1;
            } else if (retailStart != retailEnd) {
                discountOffsetStart = retailEnd + 1;
                discountOffsetEnd = discountOffsetStart + discountText.length() - 1;
            }
        }

        // With text before it, the period span runs from fullText.length() + 1 to that length plus
        // periodString.length(), again skipping the string's first character. With nothing before
        // it, the span covers the whole string from 0.
        if (!TextUtils.isEmpty(periodString)) {
            if (!TextUtils.isEmpty(fullText)) {
                periodStart = fullText.length() + 1;
                periodEnd = (periodString.length()) + (fullText.length());
            } else {
                periodStart = 0;
                periodEnd = periodString.length();
            }
            fullText = StringStore.concat(new StringBuilder(), fullText, periodString);
        }
    }

    /**
     * A missing link in the catalog chain, a failed parse or an empty song price list is caught
     * and leaves that text null. subscription itself must be non-null for the period check below.
     */
    public final void applySubscription(UserSubscriptionDTO subscription) {
        try {
            retailText = currencySymbol
                    + Double.valueOf(subscription.getCatalog_subscription().getRetail_price().getAmount()).intValue();
        } catch (Exception e) {
            retailText = null;
        }
        try {
            songPriceText = currencySymbol +
                    Double.valueOf(subscription.getCatalog_subscription()
                            .getSong_prices().get(0).getRetail_price().getAmount()).intValue();
        } catch (Exception e) {
            songPriceText = null;
        }

        String periodString = null;
        if (subscription.getCatalog_subscription() != null && subscription.getCatalog_subscription().getPeriod() != null) {

            StringBuilder sb = StringStore.newBuilder("\n");
            sb.append(subscription.getCatalog_subscription().getPeriod().getLength());
            sb.append(" ");
            sb.append(AppUtils.normalizeDuration(subscription.getCatalog_subscription().getPeriod().getUnit()));
            periodString = sb.toString();
        }

        if (!TextUtils.isEmpty(retailText)) {
            fullText += retailText;
            retailStart = 0;
            retailEnd = retailText.length();
        }

        if (!TextUtils.isEmpty(periodString)) {
            if (!TextUtils.isEmpty(fullText)) {
                periodStart = fullText.length() + 1;
                periodEnd = (periodString.length()) + (fullText.length());
            } else {
                periodStart = 0;
                periodEnd = periodString.length();
            }
            // catalogText keeps the retail part from before the period is appended, and it is set
            // only when a period exists.
            catalogText = fullText;
            fullText = StringStore.concat(new StringBuilder(), fullText, periodString);
        }
    }
}
