// Stand-in for the MoPub SDK's RequestParameters (the SDK itself is not rebuilt): an empty request.
package com.mopub.nativeads;

public class RequestParameters {

    public static final class Builder {
        public RequestParameters build() {
            return new RequestParameters();
        }
    }
}
