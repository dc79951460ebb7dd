// Stand-in for the MoPub SDK's NativeRendererHelper (the SDK itself is not rebuilt): binds texts
// and extras into a rendered ad view.
package com.mopub.nativeads;

import android.view.View;
import android.widget.TextView;

import java.util.Map;

public class NativeRendererHelper {

    public static void addTextView(final TextView textView, final String contents) {
        if (textView != null) {
            textView.setText(contents);
        }
    }

    public static void updateExtras(final View mainView, final Map<String, Integer> extrasIds,
                                    final Map<String, Object> extras) {
        if (mainView == null) {
            return;
        }
        for (Map.Entry<String, Integer> entry : extrasIds.entrySet()) {
            final View view = mainView.findViewById(entry.getValue());
            final Object value = extras.get(entry.getKey());
            // ImageView extras are left unchanged here; the SDK loads their URLs.
            if (view instanceof TextView) {
                ((TextView) view).setText(value == null ? null : String.valueOf(value));
            }
        }
    }
}
