// Stand-in for Google Play Billing (not served by the registry): see README.
package com.android.billingclient.api;

import java.util.List;

/**
 * Its build does no checks, unlike Play Billing, whose build throws when the SKU type or list was
 * never set.
 */
public class SkuDetailsParams {
    private String skuType;
    private List<String> skusList;

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getSkuType() {
        return skuType;
    }

    public List<String> getSkusList() {
        return skusList;
    }

    public static class Builder {
        private final SkuDetailsParams params = new SkuDetailsParams();

        public Builder setType(String type) {
            params.skuType = type;
            return this;
        }

        public Builder setSkusList(List<String> skus) {
            params.skusList = skus;
            return this;
        }

        public SkuDetailsParams build() {
            return params;
        }
    }
}
