/*
 * Stand-in for Google Mobile Ads' AdRequest (ad service that no registry serves): a request for an
 * ad, built by its Builder. It asks for nothing.
 */
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
