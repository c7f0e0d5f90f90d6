// Stand-in for Google Mobile Ads' LoadAdError, which is not on Maven Central: an AdError from a load.
package com.google.android.gms.ads;

public final class LoadAdError extends AdError {

    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
