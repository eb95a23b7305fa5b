/*
 * Plain bean for one order's Play price. PayInfoStore writes uid, price and currency as JSON under
 * rechargeOrderNo and rebuilds the bean from that key when reading.
 */
package com.valrelia.android.pay.model;

/**
 * The Play price of one order, uploaded to the server; PayInfoStore keys it by rechargeOrderNo.
 */
public class GooglePayInfo {
    private String uid;
    private String rechargeOrderNo;
    /** In millionths of the currency unit, e.g. "1990000" for 1.99. */
    private String price;
    private String priceCurrencyCode;

    public String getUid() {
        return uid;
    }

    public void setUid(final String uid) {
        this.uid = uid;
    }

    public String getRechargeOrderNo() {
        return rechargeOrderNo;
    }

    public void setRechargeOrderNo(final String rechargeOrderNo) {
        this.rechargeOrderNo = rechargeOrderNo;
    }

    public String getPrice() {
        return price;
    }

    /**
     * Stored as given, with no parsing and no check that it is numeric.
     */
    public void setPrice(final String price) {
        this.price = price;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public void setPriceCurrencyCode(final String priceCurrencyCode) {
        this.priceCurrencyCode = priceCurrencyCode;
    }

    @Override
    public String toString() {
        // Prints every field, including the price string in millionths exactly as stored.
        return "GooglePayInfo{uid=" + uid + ", rechargeOrderNo=" + rechargeOrderNo + ", price=" + price
                + ", priceCurrencyCode=" + priceCurrencyCode + "}";
    }
}
