/*
 * Exposes a particle's physics-side wind cache so rendering can reuse it rather than resample.
 */
package com.brivevan.yumemigusa.physics;

import net.minecraft.world.phys.Vec3;

public interface LeafMotionState {
    Vec3 yumemigusa$getCachedWind();

    float yumemigusa$getCachedTotalWind();

    int yumemigusa$getAliveTicks();

    boolean yumemigusa$hasMotionCache();
}
