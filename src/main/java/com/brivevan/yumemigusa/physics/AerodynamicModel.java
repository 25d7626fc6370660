/*
 * Turns a sampled wind vector and a leaf's age into per-tick horizontal acceleration and a
 * flutter-driven vertical lift. Both methods run every config value and input through finiteOr,
 * and both return zero in place of any non-finite result, so bad config or inputs cannot produce
 * NaN motion.
 */
package com.brivevan.yumemigusa.physics;

import com.brivevan.yumemigusa.config.LeafTrajectoryConfig;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

public final class AerodynamicModel {
    private AerodynamicModel() {
    }

    /**
     * Horizontal push is wind × base strength × gustiness, plus a storm boost and a small
     * sinusoidal jitter; y is always 0. With the fallback values at age 0.5, gustiness is 0.3 +
     * 0.85 × 0.5 = 0.725 and base strength 2.2, so wind x of 1 gives 1.595 before jitter.
     */
    public static Vec3 horizontalAcceleration(
            Vec3 sampledWind,
            double animationTime,
            float relativeAge,
            double noisePhase,
            float totalWindMultiplier,
            LeafTrajectoryConfig config
    ) {
        double age = finiteOr(Mth.clamp(relativeAge, 0.0, 1.0), 0.0);
        double gustiness = finiteOr(config.gustBase(), 0.3)
                + finiteOr(config.gustAgeMultiplier(), 0.85)
                * Math.pow(age, finiteOr(config.gustAgeExponent(), 1.0));
        double baseSideStrength = finiteOr(config.baseSideStrength(), 2.2)
                * finiteOr(config.horizontalAccelerationMultiplier(), 1.0);

        double windX = finiteOr(sampledWind.x, 0.0);
        double windZ = finiteOr(sampledWind.z, 0.0);
        double xa = windX * baseSideStrength * gustiness;
        double za = windZ * baseSideStrength * gustiness;

        double safeTotalWind = finiteOr(totalWindMultiplier, 1.0F);
        // The storm boost applies only when weather has pushed the multiplier above 1; at 1.5 with
        // a multiplier of 2 it adds wind × 1.
        if (safeTotalWind > 1.0) {
            double stormBoost = (safeTotalWind - 1.0) * finiteOr(config.stormBoostMultiplier(), 0.0);
            xa += windX * stormBoost;
            za += windZ * stormBoost;
        }

        // Jitter depends only on time and the noise phase, not on the wind, so it still moves a
        // leaf a little in still air.
        double microPhase = finiteOr(animationTime, 0.0) * 0.15 + finiteOr(noisePhase, 0.0);
        double microJitter = finiteOr(config.horizontalMicroJitter(), 0.0);
        xa += Math.sin(microPhase) * baseSideStrength * microJitter;
        za += Math.cos(microPhase * 0.85) * baseSideStrength * microJitter;

        if (!Double.isFinite(xa)) {
            xa = 0.0;
        }
        if (!Double.isFinite(za)) {
            za = 0.0;
        }
        return new Vec3(xa, 0.0, za);
    }

    /**
     * Lift is an oscillation scaled by an amplitude built from base lift, horizontal speed and
     * excess wind, then shaped by age. The three sines are weighted 0.6, 0.3 and 0.1, so the
     * oscillation stays within ±1 before liftOscillationScale.
     */
    public static double flutterLift(
            double animationTime,
            float relativeAge,
            long seed,
            float totalWindMultiplier,
            double horizontalSpeed,
            LeafTrajectoryConfig config
    ) {
        double age = finiteOr(Mth.clamp(relativeAge, 0.0, 1.0), 0.0);
        // The low 16 bits of the seed offset the phase by up to about 13.1 radians, so leaves
        // flutter out of step.
        double phase = finiteOr(animationTime, 0.0) * 0.06 + (seed & 0xFFFFL) * 0.0002;
        double liftOsc = (Math.sin(phase) * 0.6
                + Math.sin(phase * 1.5) * 0.3
                + Math.sin(phase * 0.3) * 0.1)
                * finiteOr(config.liftOscillationScale(), 1.0);

        double safeSpeed = finiteOr(horizontalSpeed, 0.0);
        // Speed saturates at 0.15 blocks per tick; for example 0.075 gives a boost of 0.5.
        double speedBoost = Mth.clamp(safeSpeed / 0.15, 0.0, 1.0);
        double safeWind = finiteOr(totalWindMultiplier, 1.0F);
        double windBoost = Math.max(0.0, safeWind - 1.0);
        if (!Double.isFinite(windBoost)) {
            windBoost = 0.0;
        }

        double amp = finiteOr(config.liftBase(), 0.0)
                + finiteOr(config.liftSpeedInfluence(), 0.0) * speedBoost
                + finiteOr(config.liftWindInfluence(), 0.0) * windBoost;
        // Lift peaks mid-life: with sharpness 0.5, age 0.5 gives 1 and age 0 or 1 gives 0.75. The
        // envelope can exceed 1 only if sharpness is negative.
        double ageEnvelope = Mth.clamp(
                1.0 - Math.abs(age - 0.5) * finiteOr(config.liftAgeEnvelopeSharpness(), 0.5),
                0.0,
                1.2
        );
        double lift = liftOsc * amp * ageEnvelope;
        return Double.isFinite(lift) ? lift : 0.0;
    }

    private static double finiteOr(double value, double fallback) {
        return Double.isFinite(value) ? value : fallback;
    }

    private static float finiteOr(float value, float fallback) {
        return Float.isFinite(value) ? value : fallback;
    }
}
