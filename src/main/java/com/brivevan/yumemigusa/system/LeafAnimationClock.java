/*
 * Supplies a time value for leaf animation, either from the wall clock or from game ticks plus the
 * partial tick, depending on the smooth-interpolation setting.
 */
package com.brivevan.yumemigusa.system;

import com.brivevan.yumemigusa.config.LeafTrajectoryConfig;

import net.minecraft.Util;
import net.minecraft.client.multiplayer.ClientLevel;

public final class LeafAnimationClock {
    private LeafAnimationClock() {
    }

    public static double animationTime(ClientLevel level, LeafTrajectoryConfig config) {
        return animationTime(level, 0.0f, config);
    }

    public static double animationTime(ClientLevel level, float partialTick, LeafTrajectoryConfig config) {
        // Wall-clock milliseconds times 0.02 advance by 20 units a second, the same rate as game
        // ticks, but the value keeps moving while game time stalls.
        if (config.smoothInterpolation()) {
            return Util.getMillis() * 0.02;
        }
        return (double) level.getGameTime() + partialTick;
    }
}
