// Stand-in for the Google Mobile Ads SDK's MediationAdRequest (the SDK itself is not rebuilt): the
// host's request, which this code's adapter does not read.
package com.google.android.gms.ads.mediation;

/**
 * Empty in this stub, while the SDK's request has getters such as isTesting.
 */
public interface MediationAdRequest {
}
