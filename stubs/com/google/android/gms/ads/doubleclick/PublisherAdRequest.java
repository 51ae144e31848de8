// Stand-in for Google Play services ads' doubleclick PublisherAdRequest: the targeting an ad is
// asked for with.
package com.google.android.gms.ads.doubleclick;

import android.os.Bundle;

public final class PublisherAdRequest {

    private final Bundle customTargeting;

    private PublisherAdRequest(Builder builder) {
        this.customTargeting = builder.customTargeting;
    }

    public static final class Builder {

        private final Bundle customTargeting = new Bundle();

        public Builder addCustomTargeting(String key, String value) {
            customTargeting.putString(key, value);
            return this;
        }

        public PublisherAdRequest build() {
            return new PublisherAdRequest(this);
        }
    }
}
