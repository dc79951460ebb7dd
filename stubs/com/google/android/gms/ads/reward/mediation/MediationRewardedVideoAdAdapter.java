// Stand-in for the Google Mobile Ads SDK's MediationRewardedVideoAdAdapter (the SDK itself is not
// rebuilt): what a rewarded-video adapter implements; the host calls it.
package com.google.android.gms.ads.reward.mediation;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.mediation.MediationAdRequest;

public interface MediationRewardedVideoAdAdapter {

    void initialize(Context context, MediationAdRequest mediationAdRequest, String userId,
                    MediationRewardedVideoAdListener listener, Bundle serverParameters, Bundle mediationExtras);

    void loadAd(MediationAdRequest mediationAdRequest, Bundle serverParameters, Bundle networkExtras);

    void showVideo();

    boolean isInitialized();

    void onResume();

    void onPause();

    void onDestroy();
}
