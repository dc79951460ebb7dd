package com.mpcore.common.utils;

import android.content.Context;

/**
 * Looks resources up by name in the app's package, so the SDK needs no generated R of its own.
 */
public final class ResourceUtil {

    public static int getResId(Context context, String name, String type) {
        // Returns 0 when no resource of that name and type exists.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
