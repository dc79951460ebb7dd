/*
 * Wraps java.util.UUID.randomUUID, giving a new random version 4 UUID on each call.
 */
package com.mpcore.common.utils;

import java.util.UUID;

/**
 * Small helpers.
 */
public final class CommonUtils {

    public static UUID randomUuid() {
        return UUID.randomUUID();
    }
}
