/*
 * Computes the wind multiplier that scales leaf motion at a world position. The total is the
 * product of a weather term from rain and thunder, the seasonal term from BloomCycleController and
 * an environment term. The environment term is sampled at the centre of a coarse spatial cell and
 * reused within a time bucket. Results are held in a static direct-mapped cache that every caller
 * shares, and every non-finite intermediate falls back to a neutral value.
 */
package com.brivevan.yumemigusa.system;

import com.brivevan.yumemigusa.config.LeafTrajectoryConfig;

import java.util.Arrays;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.biome.Biome;

public final class WeatherModifier {
    /**
     * The 1024-slot table is indexed by cacheIndex through ENV_CACHE_MASK, so its size must stay a
     * power of two; a colliding key simply overwrites the slot.
     */
    private static final int ENV_CACHE_SIZE = 1 << 10;
    private static final int ENV_CACHE_MASK = ENV_CACHE_SIZE - 1;
    private static final long ENV_CACHE_EMPTY = Long.MIN_VALUE;
    private static final long[] ENV_CACHE_KEYS = new long[ENV_CACHE_SIZE];
    private static final float[] ENV_CACHE_VALUES = new float[ENV_CACHE_SIZE];

    static {
        // Long.MIN_VALUE marks an unused slot; without this fill every slot would start holding
        // key 0 with value 0.
        Arrays.fill(ENV_CACHE_KEYS, ENV_CACHE_EMPTY);
    }

    private WeatherModifier() {
    }

    public static float windMultiplier(ClientLevel level, float partialTick) {
        return weatherWindMultiplier(level, partialTick, LeafTrajectoryConfig.get());
    }

    public static float totalWindMultiplier(ClientLevel level, double x, double y, double z, float partialTick) {
        LeafTrajectoryConfig config = LeafTrajectoryConfig.get();
        if (!config.enabled()) {
            return 1.0f;
        }
        // Each factor falls back to 1 when non-finite, so one bad term cannot poison the product.
        double weather = finiteOr(weatherWindMultiplier(level, partialTick, config), 1.0);
        double seasonal = finiteOr(BloomCycleController.windMultiplier(level, config), 1.0);
        double environment = finiteOr(environmentalWindMultiplier(level, x, y, z, config), 1.0);
        double total = finiteOr(config.globalWindStrength(), 1.0) * weather * seasonal * environment;
        if (!Double.isFinite(total)) {
            return 1.0f;
        }
        // Example: global 1.0, weather 1.5, seasonal 1.2 and environment 1.1 give 1.98; any
        // product above 8 is returned as 8, and any below 0.1 as 0.1.
        return (float) Mth.clamp(total, 0.1, 8.0);
    }

    private static float weatherWindMultiplier(ClientLevel level, float partialTick, LeafTrajectoryConfig config) {
        float rain = finiteOr(level.getRainLevel(partialTick), 0.0f);
        float thunder = finiteOr(level.getThunderLevel(partialTick), 0.0f);
        // With full rain and a rain influence of 0.5 and no thunder, the result is 1.5; negative
        // influences can pull it below 1.
        double result = 1.0
                + rain * finiteOr(config.rainWindInfluence(), 0.0)
                + thunder * finiteOr(config.thunderWindInfluence(), 0.0);
        return (float) finiteOr(result, 1.0);
    }

    private static float environmentalWindMultiplier(ClientLevel level, double x, double y, double z, LeafTrajectoryConfig config) {
        int cellSize = resolveCellSize(config);
        int tickStep = resolveTickStep(config);
        int blockX = Mth.floor(x);
        int blockY = Mth.floor(y);
        int blockZ = Mth.floor(z);
        // floorDiv keeps negative coordinates in the correct cell: x = -1.5 with cell size 4 gives
        // block -2 and cell -1, not 0.
        int cellX = Math.floorDiv(blockX, cellSize);
        int cellY = Math.floorDiv(blockY, cellSize);
        int cellZ = Math.floorDiv(blockZ, cellSize);
        // Game time 125 with a tick step of 6 falls in bucket 20, so the cached value is reused
        // until tick 126.
        long timeBucket = Math.floorDiv(level.getGameTime(), tickStep);

        if (config.environmentCacheEnabled()) {
            // Key combines the cell, the time bucket and the resolution settings
            long cacheKey = BlockPos.asLong(cellX, cellY, cellZ)
                    ^ (timeBucket * 0x9E3779B97F4A7C15L)
                    ^ ((long) cellSize << 42)
                    ^ ((long) tickStep << 51);
            int idx = cacheIndex(cacheKey);
            // A hit requires the full key to match, so two positions that land in the same slot
            // never share a value.
            if (ENV_CACHE_KEYS[idx] == cacheKey) {
                return ENV_CACHE_VALUES[idx];
            }
            float computed = computeEnvironmentMultiplier(level, cellX, cellY, cellZ, cellSize, config);
            // Only finite values are stored, so a cached entry never carries NaN or infinity.
            if (!Float.isFinite(computed)) {
                computed = 1.0f;
            }
            ENV_CACHE_KEYS[idx] = cacheKey;
            ENV_CACHE_VALUES[idx] = computed;
            return computed;
        }

        return computeEnvironmentMultiplier(level, cellX, cellY, cellZ, cellSize, config);
    }

    private static float computeEnvironmentMultiplier(ClientLevel level, int cellX, int cellY, int cellZ, int cellSize, LeafTrajectoryConfig config) {
        // The sample sits at the cell centre: cell -1 with size 4 samples block -2.
        int sampleX = cellX * cellSize + cellSize / 2;
        // The Y sample is kept strictly inside the build height, so canSeeSky and the biome lookup
        // receive an in-range position.
        int sampleY = Mth.clamp(cellY * cellSize + cellSize / 2, level.getMinBuildHeight() + 1, level.getMaxBuildHeight() - 1);
        int sampleZ = cellZ * cellSize + cellSize / 2;
        BlockPos samplePos = new BlockPos(sampleX, sampleY, sampleZ);

        boolean skyExposed = level.canSeeSky(samplePos);
        double skyFactor = skyExposed ? finiteOr(config.openSkyBoost(), 1.0) : finiteOr(config.shelterDamping(), 1.0);

        double altitudeFactor = 1.0;
        if (config.altitudeInfluence() > 1.0E-6) {
            // Altitude is measured relative to sea level over 96 blocks: 48 blocks above gives
            // 0.5, and anything 96 or more above or below saturates at 1 or -1.
            double altitudeNorm = Mth.clamp((sampleY - level.getSeaLevel()) / 96.0, -1.0, 1.0);
            altitudeFactor = 1.0 + altitudeNorm * finiteOr(config.altitudeInfluence(), 0.0);
        }

        double temperatureFactor = 1.0;
        if (config.temperatureInfluence() > 1.0E-6) {
            float temperature = level.getBiome(samplePos).value().getBaseTemperature();
            if (!Float.isFinite(temperature)) {
                temperature = 0.8f;
            }
            // Temperature 0.8 is neutral; 2.0 gives (0.8 - 2.0) / 1.6 = -0.75, so hotter biomes
            // lower the factor when the influence is positive.
            double temperatureNorm = Mth.clamp((0.8 - temperature) / 1.6, -1.0, 1.0);
            temperatureFactor = 1.0 + temperatureNorm * finiteOr(config.temperatureInfluence(), 0.0);
        }

        double precipitationExposureFactor = 1.0;
        // The rain boost applies only to sky-exposed samples where it is actually raining one
        // block above the sample.
        if (config.precipitationExposureBoost() > 1.0E-6 && skyExposed) {
            float rainLevel = level.getRainLevel(1.0f);
            if (rainLevel > 0.01f && level.isRainingAt(samplePos.above())) {
                precipitationExposureFactor += rainLevel * finiteOr(config.precipitationExposureBoost(), 0.0);
            }
        }

        // As in the seasonal bounds, min and max are sorted, so swapped configuration values still
        // form a valid clamp range.
        double minEnv = Math.min(finiteOr(config.minEnvironmentMultiplier(), 0.7), finiteOr(config.maxEnvironmentMultiplier(), 1.6));
        double maxEnv = Math.max(finiteOr(config.minEnvironmentMultiplier(), 0.7), finiteOr(config.maxEnvironmentMultiplier(), 1.6));
        double computed = Mth.clamp(
                skyFactor * altitudeFactor * temperatureFactor * precipitationExposureFactor,
                minEnv,
                maxEnv
        );
        return (float) finiteOr(computed, 1.0);
    }

    private static int resolveTickStep(LeafTrajectoryConfig config) {
        // Example: a configured step of 2 becomes 8 when GPU trajectories are requested but
        // inactive, and BALANCED keeps it at 8 because 8 already exceeds 6.
        int tickStep = Math.max(1, config.environmentCacheTickStep());
        if (config.gpuTrajectoryRequested() && !config.gpuTrajectoryActive()) {
            tickStep = Math.max(tickStep, 8);
        }
        return switch (config.cpuOptimizationLevel()) {
            case OFF -> tickStep;
            case BALANCED -> Math.max(tickStep, 6);
            case AGGRESSIVE -> Math.max(tickStep, 10);
        };
    }

    private static int resolveCellSize(LeafTrajectoryConfig config) {
        // The same rule as the tick step applies to space: the configured size is at least 1, then
        // raised to 6 or to the optimization level's floor.
        int cellSize = Math.max(1, config.environmentCacheCellSize());
        if (config.gpuTrajectoryRequested() && !config.gpuTrajectoryActive()) {
            cellSize = Math.max(cellSize, 6);
        }
        return switch (config.cpuOptimizationLevel()) {
            case OFF -> cellSize;
            case BALANCED -> Math.max(cellSize, 4);
            case AGGRESSIVE -> Math.max(cellSize, 6);
        };
    }

    // 64-bit finalizer mix, reduced to a slot in the cache
    private static int cacheIndex(long key) {
        long mixed = key;
        mixed ^= (mixed >>> 33);
        mixed *= 0xFF51AFD7ED558CCDL;
        mixed ^= (mixed >>> 33);
        mixed *= 0xC4CEB9FE1A85EC53L;
        mixed ^= (mixed >>> 33);
        // Taking the low 10 bits after mixing spreads neighbouring cells and buckets across the
        // table.
        return ((int) mixed) & ENV_CACHE_MASK;
    }

    /**
     * Substitutes the fallback for NaN and both infinities; finite values pass through unchanged.
     */
    private static double finiteOr(double value, double fallback) {
        return Double.isFinite(value) ? value : fallback;
    }

    private static float finiteOr(float value, float fallback) {
        return Float.isFinite(value) ? value : fallback;
    }
}
