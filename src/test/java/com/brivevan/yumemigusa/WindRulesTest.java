/*
 * Checks the wind rules against a stub level whose rain, thunder, game time, roof height and biome
 * can be set. The checks start with the total wind multiplier from WeatherModifier, which combines
 * weather, season, global strength and an environment factor. Seasonal bounds come from
 * BloomCycleController. Two more tests sample WindField for its length cap and for smoothness
 * across chunk edges. The last checks AerodynamicModel's storm boost and its lift over a leaf's
 * life. Each test starts from defaults, and each multiplier test samples its own x range.
 */
package com.brivevan.yumemigusa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brivevan.yumemigusa.config.LeafTrajectoryConfig;
import com.brivevan.yumemigusa.physics.AerodynamicModel;
import com.brivevan.yumemigusa.physics.WindField;
import com.brivevan.yumemigusa.system.BloomCycleController;
import com.brivevan.yumemigusa.system.WeatherModifier;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class WindRulesTest {
    private final ClientLevel level = new ClientLevel();

    @BeforeEach
    void defaults() throws Exception {
        Fixtures.reset();
    }

    /**
     * Total multiplier at a point, with a base factor of 1.0.
     */
    private float total(double x, double y, double z) {
        return WeatherModifier.totalWindMultiplier(level, x, y, z, 1.0f);
    }

    @Test
    void weatherSeasonAndPlaceChangeTheWind() {
        float calm = total(100.5, 80, 0.5);
        level.setRainLevel(1.0f);
        float rain = total(100.5, 80, 0.5);
        level.setThunderLevel(1.0f);
        float thunder = total(100.5, 80, 0.5);
        assertTrue(calm < rain && rain < thunder, calm + " " + rain + " " + thunder);

        level.setRainLevel(0.0f);
        level.setThunderLevel(0.0f);
        // Game time 6000 is the seasonal peak (1.2) and 18000 the trough (0.9), so their ratio is
        // 1.2 / 0.9.
        level.setGameTime(6000);
        float peak = total(100.5, 80, 0.5);
        level.setGameTime(18000);
        float trough = total(100.5, 80, 0.5);
        assertEquals(1.2 / 0.9, peak / trough, 1e-5);
    }

    @Test
    void totalMultiplierIsClampedAndReadsNonFiniteWeatherAsCalm() {
        float calm = total(200.5, 80, 0.5);
        // NaN rain and infinite thunder are read as calm weather, so the total matches the calm
        // value exactly.
        level.setRainLevel(Float.NaN);
        level.setThunderLevel(Float.POSITIVE_INFINITY);
        assertEquals(calm, total(200.5, 80, 0.5));

        // The total is held between 0.1 and 8.0. Zero strength gives the floor, and strength 3
        // with full thunder at double influence reaches the cap. A disabled mod returns exactly
        // 1.0.
        Fixtures.set("general", "globalWindStrength", 0.0);
        assertEquals(0.1f, total(200.5, 80, 0.5));
        Fixtures.set("general", "globalWindStrength", 3.0);
        Fixtures.set("environment", "thunderWindInfluence", 2.0);
        level.setThunderLevel(1.0f);
        assertEquals(8.0f, total(200.5, 80, 0.5));
        Fixtures.set("general", "enabled", false);
        assertEquals(1.0f, total(200.5, 80, 0.5));
    }

    @Test
    void seasonalCycleSwingsBetweenItsBoundsEvenWhenSwapped() {
        // 30000 wraps to 6000 in a 24000-tick day, so it gives the peak.
        level.setGameTime(24000 + 6000);
        assertEquals(1.2f, BloomCycleController.windMultiplier(level), 1e-6);
        level.setGameTime(18000);
        assertEquals(0.9f, BloomCycleController.windMultiplier(level), 1e-6);
        // Swapped bounds are put back in order, so the trough at 18000 is still 0.9. A disabled
        // cycle gives exactly 1.0.
        Fixtures.set("environment", "seasonalWindMin", 1.2);
        Fixtures.set("environment", "seasonalWindMax", 0.9);
        assertEquals(0.9f, BloomCycleController.windMultiplier(level), 1e-6);
        Fixtures.set("environment", "seasonalCycleEnabled", false);
        assertEquals(1.0f, BloomCycleController.windMultiplier(level));
    }

    @Test
    void environmentFactorWeighsSkyAltitudeAndTemperature() {
        // Caching and the season are off so the environment factor is recomputed on each call and
        // nothing else changes between samples.
        Fixtures.set("performance", "environmentCacheEnabled", false);
        Fixtures.set("environment", "seasonalCycleEnabled", false);
        float open = total(300.5, 80, 0.5);
        level.setRoofHeight(200);
        float sheltered = total(300.5, 80, 0.5);
        // A roof above the sample point drops the factor from 1.1 to 0.78. Sampling higher, at y
        // 120, raises it again.
        assertEquals(1.1 / 0.78, open / sheltered, 1e-5);
        assertTrue(total(300.5, 120, 0.5) > sheltered);

        level.setRoofHeight(-64);
        // Roof height -64 gives open sky again, so only the cold biome at -0.8 changes the factor,
        // by 1.12.
        level.setBiome(new Biome(-0.8f));
        assertEquals(1.12, total(300.5, 80, 0.5) / open, 1e-5);
    }

    @Test
    void environmentFactorIsCachedPerCellAndTimeStep() {
        Fixtures.set("environment", "seasonalCycleEnabled", false);
        // The first sample at time 0 fills the cache. A roof added at time 5, one block over,
        // still reads the cached value. At time 6 the factor is computed again and drops.
        float open = total(400.5, 80, 0.5);
        level.setRoofHeight(200);
        level.setGameTime(5);
        assertEquals(open, total(401.5, 80, 0.5));
        level.setGameTime(6);
        assertTrue(total(401.5, 80, 0.5) < open);

        // AGGRESSIVE caches over a larger area and for longer, so a point five blocks away at time
        // 9 still gets the open-sky value.
        Fixtures.set("performance", "cpuOptimizationLevel", "\"AGGRESSIVE\"");
        level.setRoofHeight(-64);
        level.setGameTime(0);
        float aggressive = total(402.5, 80, 0.5);
        level.setRoofHeight(200);
        level.setGameTime(9);
        assertEquals(aggressive, total(407.5, 80, 0.5));
    }

    @Test
    void windFieldIsCappedAtLengthOneAndSmoothAcrossChunkEdges() throws Exception {
        // High macro scale and chunk strengths of 2 to 3 would give a longer vector, so a
        // horizontal length of exactly 1 shows the cap.
        Fixtures.set("wind", "windMacroScale", 3.0);
        Fixtures.set("wind", "chunkStrengthMin", 2.0);
        Fixtures.set("wind", "chunkStrengthMax", 3.0);
        for (int x = 0; x < 64; x += 3) {
            Vec3 wind = WindField.sample(level, x, 80, x * 0.7, 0, 42L, 10.0);
            assertEquals(1.0, Math.hypot(wind.x, wind.z), 1e-9);
        }

        // Reset restores default wind settings. The samples then straddle x = 16 and z = 16 by
        // 2e-5 each and must agree within 1e-4.
        Fixtures.reset();
        Vec3 west = WindField.sample(level, 15.99999, 80, 5, 0, 42L, 10.0);
        Vec3 east = WindField.sample(level, 16.00001, 80, 5, 0, 42L, 10.0);
        assertEquals(west.x, east.x, 1e-4);
        assertEquals(west.z, east.z, 1e-4);
        Vec3 north = WindField.sample(level, 5, 80, 15.99999, 0, 42L, 10.0);
        Vec3 south = WindField.sample(level, 5, 80, 16.00001, 0, 42L, 10.0);
        assertEquals(north.x, south.x, 1e-4);
        assertEquals(north.z, south.z, 1e-4);
    }

    @Test
    void stormBoostActsOnlyAboveOneAndLiftPeaksAtMidLife() {
        LeafTrajectoryConfig config = LeafTrajectoryConfig.get();
        Vec3 wind = new Vec3(1.0, 0.0, 0.0);
        // Totals of 0.5 and 1.0 give the same push. A total of 2.0 adds 0.6, so the boost only
        // acts above 1.
        double weak = AerodynamicModel.horizontalAcceleration(wind, 0.0, 0.5f, 0.0, 0.5f, config).x;
        double even = AerodynamicModel.horizontalAcceleration(wind, 0.0, 0.5f, 0.0, 1.0f, config).x;
        double storm = AerodynamicModel.horizontalAcceleration(wind, 0.0, 0.5f, 0.0, 2.0f, config).x;
        assertEquals(weak, even);
        assertEquals(even + 0.6, storm, 1e-9);

        // Lift at birth, life fraction 0.0, is expected to be 0.75 of the lift at mid-life, 0.5,
        // with all other inputs the same.
        double midLife = AerodynamicModel.flutterLift(10.0, 0.5f, 7L, 1.0f, 0.0, config);
        double birth = AerodynamicModel.flutterLift(10.0, 0.0f, 7L, 1.0f, 0.0, config);
        assertEquals(0.75, birth / midLife, 1e-9);
    }
}
