// Stand-in for Google Play Billing Library 8: com.android.billingclient.api.ProductDetails
package com.android.billingclient.api;

/**
 * Holds only id and type, without the library's title, price or offer data.
 */
public final class ProductDetails {
    final String mProductId;
    final String mProductType;

    ProductDetails(String productId, String productType) {
        mProductId = productId;
        mProductType = productType;
    }

    public String getProductId() {
        return mProductId;
    }

    @Override
    public String toString() {
        return "ProductDetails{productId='" + mProductId + "', productType='" + mProductType + "'}";
    }
}
