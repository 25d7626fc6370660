/*
 * Produces a seasonal wind multiplier from the level's game time, or 1 when the seasonal cycle is
 * off. One full sine wave spans each 24000 ticks and is mapped between the configured minimum and
 * maximum.
 */
package com.brivevan.yumemigusa.system;

import com.brivevan.yumemigusa.config.LeafTrajectoryConfig;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.Mth;

public final class BloomCycleController {
    private BloomCycleController() {
    }

    public static float windMultiplier(ClientLevel level) {
        return windMultiplier(level, LeafTrajectoryConfig.get());
    }

    /**
     * The bounds are ordered with min and max first, so a configuration where the minimum exceeds
     * the maximum still gives a value inside the configured range.
     */
    public static float windMultiplier(ClientLevel level, LeafTrajectoryConfig config) {
        if (!config.seasonalCycleEnabled()) {
            return 1.0f;
        }
        long dayTime = level.getGameTime() % 24000L;
        float t = dayTime / 24000.0f;
        float seasonal = (float) Math.sin(t * Math.PI * 2.0);
        float min = (float) Math.min(config.seasonalWindMin(), config.seasonalWindMax());
        float max = (float) Math.max(config.seasonalWindMin(), config.seasonalWindMax());
        // Maps the sine from -1..1 onto 0..1 before interpolating: at tick 6000 the result is max,
        // at 18000 it is min, and at 0 it is midway.
        return Mth.lerp((seasonal + 1.0f) * 0.5f, min, max);
    }
}
