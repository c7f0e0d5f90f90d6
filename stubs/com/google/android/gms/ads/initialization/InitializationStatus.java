// Stand-in for Google Mobile Ads' InitializationStatus, which is not on Maven Central: it carries nothing.
package com.google.android.gms.ads.initialization;

public final class InitializationStatus {
}
