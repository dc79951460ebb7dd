/*
 * Shows a cancelable exit dialog that carries a native ad, on top of the shared NativeAdFactory
 * cache. init must succeed first: it stores one ad unit and exit message in static fields and
 * registers both view binders for that unit with NativeAdFactory, using the close-ad layouts.
 * preloadAd then asks NativeAdFactory to fetch an ad for the stored unit. showCloseAd replaces any
 * dialog held here with a new one wired to the caller's listeners. destroy releases the held
 * dialog and the stored context.
 */
package com.talralin.nativead;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.talralin.library.nativead.R;
import com.mopub.common.logging.MoPubLog;
import com.mopub.nativeads.ADXViewBinder;
import com.mopub.nativeads.ViewBinder;

public class CloseAdFactory {
    private static Context mContext;

    /**
     * Set by the first successful init and not reset by destroy, so later init calls return early
     * and keep the first ad unit and message.
     */
    private static boolean mIsInitialized = false;

    private static String mAdUnitId;
    private static String mExitMessage;

    private static CloseNativeAdDialog mCloseNativeAdDialog;

    public static void init(Context context, String adUnitId, String exitMessage) {
        // Each check returns before any field changes, so a rejected call leaves the factory
        // uninitialized and a later valid call can still succeed.
        if(context == null) {
            MoPubLog.e("Context cannot be null");
            return;
        }
        if(TextUtils.isEmpty(adUnitId)) {
            MoPubLog.d("adUnitId cannot be empty");
            return;
        }
        if (mIsInitialized) {
            MoPubLog.d("CloseAdFactory already initialized");
            return;
        }

        // Only the application's context is kept, so a finished activity is not held here; it is
        // not read again here and destroy clears it.
        mContext = context.getApplicationContext();

        mIsInitialized = true;

        mAdUnitId = adUnitId;
        mExitMessage = exitMessage;

        // 종료 광고용 레이아웃을 설정한다.
        NativeAdFactory.init(context);
        NativeAdFactory.setViewBinder(adUnitId, new ViewBinder.Builder(R.layout.adx_close_native_ad_layout)
                .mainImageId(R.id.big_imageview)
                .iconImageId(R.id.logo_imageview)
                .titleId(R.id.title_textview)
                .textId(R.id.content_textview)
                .privacyInformationIconImageId(R.id.sponsored_imageview)
                .callToActionId(R.id.call_to_action_textview)
                .build());

        NativeAdFactory.setAdxViewBinder(adUnitId, new ADXViewBinder.Builder(R.layout.adx_close_native_ad_layout_ex)
                .mediaViewContainerId(R.id.big_imageview)
                .adIconViewContainerId(R.id.logo_imageview)
                .titleId(R.id.title_textview)
                .textId(R.id.content_textview)
                .adChoiceContainerId(R.id.sponsored_imageview)
                .callToActionId(R.id.call_to_action_textview)
                .build());
    }

    public static void preloadAd() {
        NativeAdFactory.preloadAd(mAdUnitId);
    }

    public static void showCloseAd(final Activity activity,
                                   final DialogInterface.OnClickListener positiveButtonClickListener,
                                   final DialogInterface.OnCancelListener cancelListener) {
        // An earlier dialog is dismissed and destroyed so only one is held; any exception from
        // either call is ignored, so the new dialog is still built.
        if (mCloseNativeAdDialog != null) {
            try {
                mCloseNativeAdDialog.dismiss();
                mCloseNativeAdDialog.destroy();
            } catch (Exception e) {

            }
        }

        mCloseNativeAdDialog = new CloseNativeAdDialog(activity, mAdUnitId, mExitMessage);

        mCloseNativeAdDialog.setCancelable(true);

        // Without a positive listener, confirming finishes the activity passed in.
        mCloseNativeAdDialog.setPositiveButtonClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (positiveButtonClickListener != null) {
                    positiveButtonClickListener.onClick(dialog, which);
                } else {
                    activity.finish();
                }
            }
        });

        // The negative button and a cancel of the dialog both reach cancelListener, so the caller
        // handles both the same way; with no listener they do nothing here.
        mCloseNativeAdDialog.setNegativeButtonClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (cancelListener != null) {
                    cancelListener.onCancel(dialog);
                }
            }
        });

        mCloseNativeAdDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (cancelListener != null) {
                    cancelListener.onCancel(dialog);
                }
            }
        });

        mCloseNativeAdDialog.show();
    }

    public static void destroy() {
        mContext = null;
        if (mCloseNativeAdDialog != null) {
            mCloseNativeAdDialog.destroy();
            mCloseNativeAdDialog = null;
        }
    }
}
