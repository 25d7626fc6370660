/*
 * Renders leaves and checks the normal of the quad they send, to test the tumble rules. Each test
 * starts from defaults with tumbling on. Fixtures.cameraNear puts a camera six blocks south
 * looking north, so an untilted quad has the normal PLAIN. The tests tell when Falling Leaves
 * particles tilt and when they stay flat: cherry leaves, tumbling off, a far camera, or a landed
 * leaf. They also cover turning edge-on leaves back toward the camera, smoothing toward a new
 * target, and render wind that follows the leaf's age.
 */
package com.brivevan.yumemigusa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.MethodSource;

class TumbleRenderTest {
    /**
     * Normal of an untilted quad seen from Fixtures.cameraNear, pointing back at the camera along
     * +z.
     */
    private static final Vector3f PLAIN = new Vector3f(0.0f, 0.0f, 1.0f);
    /**
     * One level for each test instance, so game-time and ground-height changes stay within that
     * test.
     */
    private final ClientLevel level = new ClientLevel();

    @BeforeEach
    void tumbleOn() throws Exception {
        Fixtures.reset();
        Fixtures.set("tumble", "tumbleEnabled", true);
    }

    private Particle leafAt(Fixtures.Spawner spawner, double y) {
        return spawner.spawn(level, 0.5, y, 0.5, 0, 0, 0);
    }

    /**
     * Counts a quad as plain when its normal lies within 1e-5 of PLAIN.
     */
    private static void assertPlain(Vector3f facing) {
        assertTrue(facing.distance(PLAIN) < 1e-5, facing.toString());
    }

    @Test
    void fallingLeavesTumbleAndCherryLeavesStayPlain() {
        for (Fixtures.Spawner spawner : Fixtures.fallingLeaves()) {
            Particle leaf = leafAt(spawner, 80);
            assertTrue(Fixtures.facing(leaf, Fixtures.cameraNear(leaf.position())).distance(PLAIN) > 0.1);
        }
        Particle cherry = leafAt(Fixtures.CHERRY, 80);
        assertPlain(Fixtures.facing(cherry, Fixtures.cameraNear(cherry.position())));
        Fixtures.set("tumble", "tumbleEnabled", false);
        Particle leaf = leafAt(Fixtures.FABRIC_LEAF, 80);
        assertPlain(Fixtures.facing(leaf, Fixtures.cameraNear(leaf.position())));
    }

    @ParameterizedTest
    @MethodSource("com.brivevan.yumemigusa.Fixtures#fallingLeaves")
    void farAndLandedLeavesStayPlain(Fixtures.Spawner spawner) {
        Particle far = leafAt(spawner, 80);
        // The camera is about 99.5 blocks away on z. With skipTumbleWhenFar at its default the
        // quad stays plain, and with it off the same leaf tilts.
        assertPlain(Fixtures.facing(far, new Camera(new Vec3(0.5, 80, 100), 0.0f, 0.0f)));
        Fixtures.set("performance", "skipTumbleWhenFar", false);
        assertTrue(Fixtures.facing(far, new Camera(new Vec3(0.5, 80, 100), 0.0f, 0.0f)).distance(PLAIN) > 0.1);

        // A leaf spawned at ground height that has ticked once counts as landed and renders plain.
        Particle landed = leafAt(spawner, level.getGroundHeight());
        Fixtures.tick(level, landed, 1);
        assertPlain(Fixtures.facing(landed, Fixtures.cameraNear(landed.position())));
    }

    @ParameterizedTest
    @MethodSource("com.brivevan.yumemigusa.Fixtures#fallingLeaves")
    void edgeOnLeavesAreTurnedBackTowardTheCamera(Fixtures.Spawner spawner) {
        // Zero intensity and an 89-degree tilt give a nearly edge-on leaf. This isolates the turn
        // back toward the camera, which depends on minFacingDot and cameraFacingProtection.
        Fixtures.set("tumble", "tumbleIntensity", 0.0);
        Fixtures.set("tumble", "baseTiltDegrees", 89.0);
        Fixtures.set("tumble", "maxTiltDegrees", 89.0);
        Fixtures.set("tumble", "minFacingDot", 0.5);
        Fixtures.set("tumble", "cameraFacingProtection", 1.0);
        Particle leaf = leafAt(spawner, 80);
        // With cameraFacingProtection at 1.0 the normal's z is expected below 0.1. Setting it to
        // 0.0 must raise z by more than 0.3.
        float unprotected = Math.abs(Fixtures.facing(leaf, Fixtures.cameraNear(leaf.position())).z);
        Fixtures.set("tumble", "cameraFacingProtection", 0.0);
        leaf = leafAt(spawner, 80);
        float protectedDot = Math.abs(Fixtures.facing(leaf, Fixtures.cameraNear(leaf.position())).z);
        assertTrue(unprotected < 0.1f && protectedDot > unprotected + 0.3f, unprotected + " " + protectedDot);
    }

    @ParameterizedTest
    @MethodSource("com.brivevan.yumemigusa.Fixtures#fallingLeaves")
    void smoothingEasesTowardANewTarget(Fixtures.Spawner spawner) {
        Fixtures.set("performance", "smoothInterpolation", false);
        // The first render at game time 0 sets the start. Advancing to 20 gives the eased facing.
        // Turning smoothing off then gives the target it eases toward.
        Fixtures.set("tumble", "tumbleSmoothingResponsiveness", 1.0);
        Particle leaf = leafAt(spawner, 80);
        Camera camera = Fixtures.cameraNear(leaf.position());
        Vector3f first = Fixtures.facing(leaf, camera);
        level.setGameTime(20);
        Vector3f eased = Fixtures.facing(leaf, camera);
        Fixtures.set("tumble", "tumbleSmoothingEnabled", false);
        Vector3f target = Fixtures.facing(leaf, camera);
        float full = first.angle(target);
        assertTrue(full > 0.05f, "the target moved by " + full);
        // With responsiveness 1.0 the eased facing is expected to cover about 8 percent of the
        // angle to the target, give or take 5 percent of that angle.
        assertEquals(0.08f * full, first.angle(eased), 0.05f * full);
    }

    @ParameterizedTest
    @MethodSource("com.brivevan.yumemigusa.Fixtures#fallingLeaves")
    void renderWindFollowsTheLeafsAge(Fixtures.Spawner spawner) {
        // These settings remove render-wind reuse, smoothing, tumble intensity and most of the
        // time dependence. What remains is the leaf's age, so any change in facing comes from
        // windAgeTemporalScale.
        Fixtures.set("performance", "reusePhysicsWindForRender", false);
        Fixtures.set("tumble", "tumbleSmoothingEnabled", false);
        Fixtures.set("tumble", "tumbleIntensity", 0.0);
        Fixtures.set("wind", "windTemporalScale", 0.001);
        Fixtures.set("wind", "windAgeTemporalScale", 0.0);
        Particle leaf = leafAt(spawner, 80);
        for (int i = 0; i < 40; i++) {
            leaf.tick();
        }
        Camera camera = Fixtures.cameraNear(leaf.position());
        Vector3f ageless = Fixtures.facing(leaf, camera);
        Fixtures.set("wind", "windAgeTemporalScale", 1.0);
        level.setGameTime(1);
        // After 40 ticks of age, switching the age scale from 0 to 1 must turn the quad by more
        // than 0.05.
        assertTrue(Fixtures.facing(leaf, camera).distance(ageless) > 0.05);
    }
}
