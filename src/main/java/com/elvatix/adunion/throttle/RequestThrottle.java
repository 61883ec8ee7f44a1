/*
 * Lets a call through at most once per delta milliseconds; with delta 1000, a pass at 5000 blocks
 * a call at 5600 and allows one at 6000.
 */
package com.elvatix.adunion.throttle;

public abstract class RequestThrottle {
    protected long lastTime = 0;

    protected boolean isThrottled(long delta) {
        long now = System.currentTimeMillis();
        if (now - lastTime < delta) {
            return true;
        }
        // Only passing calls move lastTime, so blocked calls do not extend the wait.
        lastTime = now;
        return false;
    }
}
