/*
 * Samples a horizontal wind vector at a position by blending random per-chunk vectors from the
 * four surrounding chunk corners with smoothstep weights, then adding a position- and
 * time-dependent ripple. The result is capped at length 1. Because the seed enters the chunk hash,
 * each seed sees its own wind field.
 */
package com.brivevan.yumemigusa.physics;

import com.brivevan.yumemigusa.config.LeafTrajectoryConfig;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

public final class WindField {
    private WindField() {
    }

    /**
     * Uses the level's game time as the animation time.
     */
    public static Vec3 sample(ClientLevel level, double x, double y, double z, float aliveTicks, long seed) {
        return sample(level, x, y, z, aliveTicks, seed, level.getGameTime());
    }

    public static Vec3 sample(
            ClientLevel level,
            double x,
            double y,
            double z,
            float aliveTicks,
            long seed,
            double animationTime
    ) {
        LeafTrajectoryConfig config = LeafTrajectoryConfig.get();

        // A non-finite animation time falls back to game time, and a non-finite t below falls back
        // to game time alone.
        double safeTime = Double.isFinite(animationTime) ? animationTime : level.getGameTime();
        double windTemporalScale = finiteOr(config.windTemporalScale(), 0.02);
        double windAgeTemporalScale = finiteOr(config.windAgeTemporalScale(), 0.03);
        // Adding particle age into t makes two leaves sampled at the same moment sit at different
        // points in the wind's evolution.
        double t = safeTime * windTemporalScale + aliveTicks * windAgeTemporalScale;
        if (!Double.isFinite(t)) {
            t = level.getGameTime() * windTemporalScale;
        }

        // Derive chunk coordinates via bit-shift.
        int fx = Mth.floor(x);
        int fz = Mth.floor(z);
        // An arithmetic shift floors toward negative infinity: x = −0.5 gives fx = −1, chunk −1,
        // localX 15.5 and u ≈ 0.969.
        int chunkX = fx >> 4;
        int chunkZ = fz >> 4;

        // Compute local coordinates relative to the chunk origin using 16.0 as the chunk width.
        double localX = x - (chunkX << 4);
        double localZ = z - (chunkZ << 4);
        double u = Mth.clamp(localX / 16.0, 0.0, 1.0);
        double v = Mth.clamp(localZ / 16.0, 0.0, 1.0);

        // Smoothstep 3u² − 2u³ has zero slope at 0 and 1, so the blend has no kink at chunk edges;
        // u = 0.25 gives 0.15625.
        double su = u * u * (3.0 - 2.0 * u);
        double sv = v * v * (3.0 - 2.0 * v);

        // Sample the four corner wind vectors of the interpolation grid.
        Vec3 c00 = chunkVector(chunkX, chunkZ, seed, t, config);
        Vec3 c10 = chunkVector(chunkX + 1, chunkZ, seed, t, config);
        Vec3 c01 = chunkVector(chunkX, chunkZ + 1, seed, t, config);
        Vec3 c11 = chunkVector(chunkX + 1, chunkZ + 1, seed, t, config);

        double baseX0 = Mth.lerp(su, c00.x, c10.x);
        double baseZ0 = Mth.lerp(su, c00.z, c10.z);
        double baseX1 = Mth.lerp(su, c01.x, c11.x);
        double baseZ1 = Mth.lerp(su, c01.z, c11.z);
        double baseX = Mth.lerp(sv, baseX0, baseX1);
        double baseZ = Mth.lerp(sv, baseZ0, baseZ1);

        // Micro perturbation.
        double windMicroFrequency = finiteOr(config.windMicroFrequency(), 4.5);
        double windMicroScale = finiteOr(config.windMicroScale(), 0.35);
        double microPhase = t * windMicroFrequency + ((seed & 0xFFFFL) * 0.0002);
        // Compute the micro-scale wind perturbation using position and phase offsets; whole turns
        // across a chunk make the ripple meet itself at every chunk edge.
        double microX = Math.sin(microPhase + u * Math.PI * 2.0 + v * Math.PI * 2.0) * windMicroScale;
        double microZ = Math.cos(microPhase * 1.07 + v * Math.PI * 2.0 - u * Math.PI * 2.0) * windMicroScale;

        // The macro scale multiplies only the interpolated chunk wind, not the ripple.
        double windMacroScale = finiteOr(config.windMacroScale(), 1.0);
        double windX = baseX * windMacroScale + microX;
        double windZ = baseZ * windMacroScale + microZ;
        if (!Double.isFinite(windX) || !Double.isFinite(windZ)) {
            return Vec3.ZERO;
        }

        // Only vectors longer than 1 are shortened: length 2 is halved and length 0.5 is left
        // alone.
        double mag = Math.sqrt(windX * windX + windZ * windZ);
        if (mag > 1.0E-6) {
            double inv = 1.0 / Math.max(1.0, mag);
            windX *= inv;
            windZ *= inv;
        }

        return new Vec3(windX, 0.0, windZ);
    }

    /**
     * Gives each chunk a wind vector for this seed and time. Seed and chunk coordinates are
     * combined and then scrambled by a fixed xor-shift and multiply sequence. The low 16 bits set
     * the base angle, bits 16–31 set the strength between the configured bounds, and bits 32–47
     * offset the drift phase. Drift swings the angle by up to chunkDriftAmplitude over time.
     */
    private static Vec3 chunkVector(int chunkX, int chunkZ, long seed, double t, LeafTrajectoryConfig config) {
        // Build a spatially hashed chunk seed from the chunk coordinates and the base particle seed.
        long h = seed ^ ((long) chunkX * 341873128712L) ^ ((long) chunkZ * 132897987541L);
        h ^= (h >>> 33);
        h *= 0xFF51AFD7ED558CCDL;
        h ^= (h >>> 33);
        h *= 0xC4CEB9FE1A85EC53L;
        h ^= (h >>> 33);

        double baseAngle = (h & 0xFFFFL) / 65535.0 * Math.PI * 2.0;
        // Min and max are sorted here, so bounds configured in reverse still give a valid range.
        double minStrength = Math.min(finiteOr(config.chunkStrengthMin(), 0.2), finiteOr(config.chunkStrengthMax(), 1.0));
        double maxStrength = Math.max(finiteOr(config.chunkStrengthMin(), 0.2), finiteOr(config.chunkStrengthMax(), 1.0));
        double strength = Mth.lerp(((h >>> 16) & 0xFFFF) / 65535.0, minStrength, maxStrength);
        double drift = Math.sin(t * finiteOr(config.chunkDriftSpeed(), 0.08) + (((h >>> 32) & 0xFFFF) * 0.0002))
                * finiteOr(config.chunkDriftAmplitude(), 0.0);
        double angle = baseAngle + drift;

        double vx = Math.cos(angle) * strength;
        double vz = Math.sin(angle) * strength;
        if (!Double.isFinite(vx) || !Double.isFinite(vz)) {
            return Vec3.ZERO;
        }
        return new Vec3(vx, 0.0, vz);
    }

    private static double finiteOr(double value, double fallback) {
        return Double.isFinite(value) ? value : fallback;
    }
}
