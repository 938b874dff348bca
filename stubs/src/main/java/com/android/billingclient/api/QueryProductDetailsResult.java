// Stand-in for Google Play Billing Library 8: com.android.billingclient.api.QueryProductDetailsResult
package com.android.billingclient.api;

import java.util.List;

/**
 * Unlike Play Billing 8, whose result also lists the products that could not be fetched
 * (getUnfetchedProductList), this stub carries only the product details.
 */
public final class QueryProductDetailsResult {
    private final List<ProductDetails> mProductDetailsList;

    QueryProductDetailsResult(List<ProductDetails> productDetailsList) {
        mProductDetailsList = productDetailsList;
    }

    public List<ProductDetails> getProductDetailsList() {
        return mProductDetailsList;
    }
}
