package com.talralin.base;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

/**
 * A map whose entries live for a fixed time after they are put; an older entry counts as absent
 * and is dropped when next looked at.
 */
public class TtlHashMap<K, V> {
    /**
     * Not synchronized: threads sharing one map must lock around it.
     */
    private final HashMap<K, V> mMap = new HashMap<K, V>();
    private final HashMap<K, Long> mPutTimes = new HashMap<K, Long>();
    private final long mTtlMillis;

    public TtlHashMap(TimeUnit ttlUnit, long ttlValue) {
        mTtlMillis = ttlUnit.toMillis(ttlValue);
    }

    public V get(K key) {
        removeIfExpired(key);
        return mMap.get(key);
    }

    /**
     * Returns the live value the key had, or null.
     */
    public V put(K key, V value) {
        removeIfExpired(key);
        // elapsedRealtime counts from boot, so a wall-clock change does not move expiry.
        mPutTimes.put(key, SystemClock.elapsedRealtime());
        return mMap.put(key, value);
    }

    public V remove(K key) {
        removeIfExpired(key);
        mPutTimes.remove(key);
        return mMap.remove(key);
    }

    /**
     * A copy of the live values.
     */
    public Collection<V> values() {
        // Keys are copied first, since removeIfExpired changes the map during the walk.
        for (K key : new ArrayList<K>(mMap.keySet())) {
            removeIfExpired(key);
        }
        return new ArrayList<V>(mMap.values());
    }

    public void clear() {
        mMap.clear();
        mPutTimes.clear();
    }

    private void removeIfExpired(K key) {
        Long putTime = mPutTimes.get(key);
        // Strictly greater: with a TTL of 1000 ms, an entry expires at 1001 ms.
        if (putTime != null && SystemClock.elapsedRealtime() - putTime > mTtlMillis) {
            mPutTimes.remove(key);
            mMap.remove(key);
        }
    }
}
