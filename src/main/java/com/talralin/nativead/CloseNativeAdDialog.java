package com.talralin.nativead;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.talralin.library.nativead.R;
import com.mopub.nativeads.NativeAd;

/**
 * Exit dialog: the exit message, the ad cached for the unit (nothing when none is cached) and two
 * buttons. Building it takes the ad out of NativeAdFactory's cache.
 */
public class CloseNativeAdDialog extends Dialog {
    private final FrameLayout mAdContainer;
    private NativeAd mNativeAd;

    private DialogInterface.OnClickListener mPositiveButtonClickListener;
    private DialogInterface.OnClickListener mNegativeButtonClickListener;

    public CloseNativeAdDialog(Activity activity, String adUnitId, String exitMessage) {
        super(activity);
        // Must come before setContentView, or the window throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.adx_close_native_ad_dialog);
        // The theme's narrow dialog width hides part of the content: take the screen's width.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        ((TextView) findViewById(R.id.exit_message_textview)).setText(exitMessage);

        mAdContainer = findViewById(R.id.ad_container);
        mNativeAd = NativeAdFactory.getNativeAd(adUnitId);
        // With a null view the container stays empty and the dialog shows only the message and
        // buttons.
        View adView = NativeAdFactory.getNativeAdView(getContext(), adUnitId, mAdContainer, null);
        if (adView != null) {
            mAdContainer.addView(adView);
        } else {
            // An ad that is not shown is not kept, so destroy leaves it alone.
            mNativeAd = null;
        }

        // Like an alert dialog's buttons, each closes the dialog before its listener runs.
        findViewById(R.id.positive_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (mPositiveButtonClickListener != null) {
                    mPositiveButtonClickListener.onClick(CloseNativeAdDialog.this, BUTTON_POSITIVE);
                }
            }
        });
        findViewById(R.id.negative_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (mNegativeButtonClickListener != null) {
                    mNegativeButtonClickListener.onClick(CloseNativeAdDialog.this, BUTTON_NEGATIVE);
                }
            }
        });
    }

    /**
     * May be set any time before a click; with null the button only closes the dialog.
     */
    public void setPositiveButtonClickListener(DialogInterface.OnClickListener listener) {
        mPositiveButtonClickListener = listener;
    }

    public void setNegativeButtonClickListener(DialogInterface.OnClickListener listener) {
        mNegativeButtonClickListener = listener;
    }

    /**
     * Closes the dialog and lets go of the ad and its view.
     */
    public void destroy() {
        // dismiss alone keeps the ad and its view; a second destroy finds mNativeAd null and
        // destroys nothing more.
        dismiss();
        mAdContainer.removeAllViews();
        if (mNativeAd != null) {
            mNativeAd.destroy();
            mNativeAd = null;
        }
    }
}
