// Stand-in for the MoPub SDK's LifecycleListener (the SDK itself is not rebuilt): an adapter's hook
// into the activity's life; none of this code's adapters has one.
package com.mopub.common;

/**
 * Empty in this stub, while the SDK's listener has activity callbacks such as onPause.
 */
public interface LifecycleListener {
}
