// Stand-in for UMP's ConsentRequestParameters, which is not on Maven Central: a request with no options.
package com.google.android.ump;

public final class ConsentRequestParameters {

    public static final class Builder {
        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
