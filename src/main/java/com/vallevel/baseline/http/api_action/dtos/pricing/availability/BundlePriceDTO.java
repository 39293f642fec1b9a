package com.vallevel.baseline.http.api_action.dtos.pricing.availability;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.math.BigDecimal;

public class BundlePriceDTO implements Serializable
{
    /**
     * Changing this value makes previously serialized instances fail to deserialize.
     */
    public static final long serialVersionUID = 2776136585481898623L;

    public static class Discount implements Serializable
    {
        public static final long serialVersionUID = 1460212859439918988L;

        public BigDecimal percentage;
        public BigDecimal amount;
        public Discount() {}
        /**
         * Copies references only. A null argument throws NullPointerException.
         */
        public Discount(Discount discountDTO)
        {
            this.percentage = discountDTO.percentage;
            this.amount = discountDTO.amount;
        }
        public BigDecimal getAmount()
        {
            return amount;
        }
        public BigDecimal getPercentage()
        {
            return percentage;
        }
        public void setAmount(BigDecimal amount)
        {
            this.amount = amount;
        }
        public void setPercentage(BigDecimal percentage)
        {
            this.percentage = percentage;
        }
    }

    /**
     * Only id carries a c_2 name. The other fields have none.
     */
    @SerializedName("id")
    public String id;
    public BigDecimal amount;
    public String currency;
    public Discount discount;

    public BundlePriceDTO() {}
    public BundlePriceDTO(BundlePriceDTO bundlePriceDTO)
    {
        this.id = bundlePriceDTO.id;
        this.amount = bundlePriceDTO.amount;
        this.currency = bundlePriceDTO.currency;
        // The discount gets its own copy, so the source must have a non-null discount or this
        // throws NullPointerException. BigDecimal and String are immutable, so the shared
        // references cannot change under either object.
        this.discount = new Discount(bundlePriceDTO.discount);
    }

    public BigDecimal getAmount()
    {
        return amount;
    }
    public String getCurrency()
    {
        return currency;
    }
    public Discount getDiscount()
    {
        return discount;
    }
    public String getID()
    {
        return id;
    }

    public void setAmount(BigDecimal amount)
    {
        this.amount = amount;
    }
    public void setCurrency(String currency)
    {
        this.currency = currency;
    }
    public void setDiscount(Discount discount)
    {
        this.discount = discount;
    }
    public void setID(String id)
    {
        this.id = id;
    }
}
