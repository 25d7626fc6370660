/*
 * Follows leaves through ticks to check the motion rules for cherry, Fabric Falling Leaves and
 * NeoForge Falling Leaves particles. Settings go through Fixtures.set, which rewrites a TOML file
 * and registers again, so each test edits one key and then spawns. Private state is read through
 * LeafMotionState accessors and a reflected friction field. The tests cover spawn scaling, wind
 * drift, repair of non-finite positions, the two Falling Leaves compat modes, storm friction, and
 * how often wind is sampled.
 */
package com.brivevan.yumemigusa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brivevan.yumemigusa.client.LeafGpuShaderRegistry;
import com.brivevan.yumemigusa.physics.LeafMotionState;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.junit.jupiter.params.provider.MethodSource;

class LeafMotionTest {
    @BeforeEach
    void defaults() throws Exception {
        Fixtures.reset();
    }

    static List<Fixtures.Spawner> allLeaves() {
        return List.of(Fixtures.CHERRY, Fixtures.FABRIC_LEAF, Fixtures.NEOFORGE_LEAF);
    }

    /**
     * Reads Particle's private friction field by reflection, since the tests compare it with
     * values derived from the wind.
     */
    private static float friction(Particle leaf) throws ReflectiveOperationException {
        Field friction = Particle.class.getDeclaredField("friction");
        friction.setAccessible(true);
        return friction.getFloat(leaf);
    }

    @ParameterizedTest
    @MethodSource("allLeaves")
    void leavesAreScaledAtSpawnAndDriftInTheWind(Fixtures.Spawner spawner) {
        // The disabled run gives the baseline lifetime and size. It also shows that no motion
        // cache is built when the mod is off.
        Fixtures.set("general", "enabled", false);
        ClientLevel plainLevel = new ClientLevel();
        Particle plain = spawner.spawn(plainLevel, 0.5, 80, 0.5, 0, -0.02, 0);
        int plainLifetime = plain.getLifetime();
        float plainSize = ((SingleQuadParticle) plain).getQuadSize(1.0f);
        Fixtures.tick(plainLevel, plain, 40);
        assertFalse(((LeafMotionState) plain).yumemigusa$hasMotionCache());

        Fixtures.set("general", "enabled", true);
        Fixtures.set("general", "globalWindStrength", 3.0);
        ClientLevel level = new ClientLevel();
        Particle leaf = spawner.spawn(level, 0.5, 80, 0.5, 0, -0.02, 0);
        // Enabled leaves live 1.4 times longer, floored, so a 100-tick baseline becomes 140. They
        // are 1.2 times larger, and their spawn fall speed is scaled by 0.9, so -0.02 becomes
        // -0.018.
        assertEquals(Math.floor(plainLifetime * 1.4f), leaf.getLifetime());
        assertEquals(plainSize * 1.2f, ((SingleQuadParticle) leaf).getQuadSize(1.0f), 1e-6);
        assertEquals(-0.02 * 0.9, leaf.velocity().y, 1e-9);
        Fixtures.tick(level, leaf, 40);
        LeafMotionState motion = (LeafMotionState) leaf;
        assertTrue(motion.yumemigusa$hasMotionCache());
        assertTrue(motion.yumemigusa$getCachedTotalWind() > 1.0f);
        Vec3 pos = leaf.position();
        // Forty ticks at wind strength 3 must carry the leaf more than 0.3 blocks sideways from
        // the column it spawned in.
        assertTrue(Math.hypot(pos.x - 0.5, pos.z - 0.5) > 0.3, pos.toString());
        assertTrue(pos.y < 80.0);
    }

    @ParameterizedTest
    @MethodSource("allLeaves")
    void nonFinitePositionsAreMended(Fixtures.Spawner spawner) {
        ClientLevel level = new ClientLevel();
        // A NaN x and an infinite z are expected to be replaced within three ticks by finite
        // values less than one block from the origin.
        Particle leaf = spawner.spawn(level, Double.NaN, 80, Double.POSITIVE_INFINITY, 0, 0, 0);
        Fixtures.tick(level, leaf, 3);
        Vec3 pos = leaf.position();
        assertTrue(Double.isFinite(pos.x) && Double.isFinite(pos.z) && Math.abs(pos.x) < 1 && Math.abs(pos.z) < 1, pos.toString());
        assertTrue(Double.isFinite(leaf.velocity().x));
    }

    @ParameterizedTest
    @MethodSource("com.brivevan.yumemigusa.Fixtures#fallingLeaves")
    void overrideReplacesFallingLeavesMotionWhereOverlayAddsToIt(Fixtures.Spawner spawner) throws Exception {
        // Interpolation is turned off so the velocity read after one tick is the raw physics
        // result.
        Fixtures.set("performance", "smoothInterpolation", false);
        // The first run uses the default compat mode. Its x velocity, from a 5.0 start, is the
        // baseline that OVERRIDE is measured against.
        double overlay = firstTick(spawner).velocity().x;
        // Enum values are written with quotes because TOML strings need them.
        Fixtures.set("performance", "fallingLeavesCompatMode", "\"OVERRIDE\"");
        Particle leaf = firstTick(spawner);
        // Falling Leaves' own drag (5 x 0.96) is dropped under OVERRIDE; friction is applied after the move.
        assertEquals(0.2 * friction(leaf), leaf.velocity().x - overlay, 0.001);
    }

    private static Particle firstTick(Fixtures.Spawner spawner) {
        ClientLevel level = new ClientLevel();
        Particle leaf = spawner.spawn(level, 0.5, 80, 0.5, 5.0, 0, 0);
        Fixtures.tick(level, leaf, 1);
        return leaf;
    }

    @Test
    void stormFrictionRisesWithTheWindUpToItsCap() throws Exception {
        ClientLevel level = new ClientLevel();
        Fixtures.set("general", "globalWindStrength", 0.5);
        Particle calm = Fixtures.CHERRY.spawn(level, 0.5, 80, 0.5, 0, 0, 0);
        Fixtures.tick(level, calm, 1);
        assertEquals(0.98f, friction(calm));

        Fixtures.set("general", "globalWindStrength", 1.1);
        level.setRainLevel(1.0f);
        level.setThunderLevel(1.0f);
        Particle storm = Fixtures.CHERRY.spawn(level, 0.5, 80, 0.5, 0, 0, 0);
        Fixtures.tick(level, storm, 1);
        float total = ((LeafMotionState) storm).yumemigusa$getCachedTotalWind();
        // In a storm the friction is 0.98 plus 0.0065 per unit of total wind, capped at 1.0. For
        // example, a total of 2.0 gives 0.993.
        assertEquals(Math.min(1.0f, (float) (0.98f + total * 0.0065)), friction(storm), 1e-6);
        assertTrue(friction(storm) > 0.98f);

        // Lowering maxFriction to 0.985 caps the storm leaf's friction on its very next tick.
        Fixtures.set("physics", "maxFriction", 0.985);
        Fixtures.tick(level, storm, 1);
        assertEquals(0.985f, friction(storm), 1e-6);
    }

    /** Counts the wind samples a cherry leaf takes in eight ticks. */
    @ParameterizedTest
    @CsvSource({"OFF, false, true, 8", "BALANCED, false, true, 4", "AGGRESSIVE, false, true, 2",
            "OFF, true, false, 3", "AGGRESSIVE, true, true, 3"})
    void sampleIntervalFollowsOptimisationLevelAndGpuFallback(String level, boolean gpu, boolean shaderLoaded, int samples) {
        // Each row sets the optimisation level and the GPU request. When the shader is marked not
        // loaded, it is cleared before spawning. The expected counts are 8, 4 and 2 for OFF,
        // BALANCED and AGGRESSIVE on the CPU path, and 3 in both GPU rows.
        Fixtures.set("performance", "cpuOptimizationLevel", "\"" + level + "\"");
        Fixtures.set("performance", "useGpuTrajectoryWhenAvailable", gpu);
        if (!shaderLoaded) {
            LeafGpuShaderRegistry.set(null);
        }
        ClientLevel world = new ClientLevel();
        Particle leaf = Fixtures.CHERRY.spawn(world, 0.5, 80, 0.5, 0, 0, 0);
        List<Double> winds = new ArrayList<>();
        for (int tick = 0; tick < 8; tick++) {
            Fixtures.tick(world, leaf, 1);
            double wind = ((LeafMotionState) leaf).yumemigusa$getCachedWind().x;
            // A new sample is counted only when the cached wind x differs from the last recorded
            // value, so ticks that reuse the cached wind add nothing.
            if (winds.isEmpty() || winds.get(winds.size() - 1) != wind) {
                winds.add(wind);
            }
        }
        assertEquals(samples, winds.size());
    }
}
