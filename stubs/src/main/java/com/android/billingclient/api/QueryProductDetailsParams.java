// Stand-in for Google Play Billing Library 8: com.android.billingclient.api.QueryProductDetailsParams
package com.android.billingclient.api;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public final class QueryProductDetailsParams {
    final List<Product> mProducts;

    private QueryProductDetailsParams(List<Product> products) {
        mProducts = products;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private List<Product> mProducts;

        /**
         * Unlike the library, which rejects an empty list or a list mixing product types here in
         * setProductList, this stub copies any list as given and checks only for emptiness, later
         * in build.
         */
        public Builder setProductList(List<Product> productList) {
            mProducts = new ArrayList<>(productList);
            return this;
        }

        public QueryProductDetailsParams build() {
            if (mProducts == null || mProducts.isEmpty()) {
                throw new IllegalArgumentException("Product list cannot be empty.");
            }
            return new QueryProductDetailsParams(mProducts);
        }
    }

    public static final class Product {
        final String mProductId;
        final String mProductType;

        private Product(String productId, String productType) {
            mProductId = productId;
            mProductType = productType;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder {
            private String mProductId;
            private String mProductType;

            public Builder setProductId(String productId) {
                mProductId = productId;
                return this;
            }

            public Builder setProductType(String productType) {
                mProductType = productType;
                return this;
            }

            public Product build() {
                if (TextUtils.isEmpty(mProductId)) {
                    throw new IllegalArgumentException("Product id must be provided.");
                }
                if (TextUtils.isEmpty(mProductType)) {
                    throw new IllegalArgumentException("Product type must be provided.");
                }
                return new Product(mProductId, mProductType);
            }
        }
    }
}
