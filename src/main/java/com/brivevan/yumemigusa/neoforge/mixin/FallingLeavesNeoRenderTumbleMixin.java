/*
 * Tilts and tumbles falling-leaf particles at render time by rotating the quad's quaternion just
 * before the quad is drawn. Each frame it checks the particle type, ground contact, config
 * switches and camera distance, and seeds per-leaf phase data on first use. It gets wind either
 * from the physics cache exposed through LeafMotionState or from its own throttled WindField
 * sample. Wind direction plus sine oscillators become yaw, pitch and roll, which are damped when
 * the leaf would turn edge-on, optionally eased over time, and then applied to the captured
 * quaternion.
 */
package com.brivevan.yumemigusa.neoforge.mixin;

import com.brivevan.yumemigusa.compat.YumemigusaFallingLeafParticle;
import com.brivevan.yumemigusa.config.LeafTrajectoryConfig;
import com.brivevan.yumemigusa.physics.LeafMotionState;
import com.brivevan.yumemigusa.physics.WindField;
import com.brivevan.yumemigusa.system.LeafAnimationClock;
import com.brivevan.yumemigusa.system.WeatherModifier;
import com.llamalad7.mixinextras.sugar.Local;
import com.mojang.blaze3d.vertex.VertexConsumer;

import de.cheaterpaul.fallingleaves.util.FallingLeafParticle;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(FallingLeafParticle.class)
public abstract class FallingLeavesNeoRenderTumbleMixin extends TextureSheetParticle {
    /**
     * Set once the seed, phase and lifetime below have been filled in, so they stay fixed for the
     * rest of the particle's life.
     */
    @Unique
    private boolean yumemigusa$tumbleInit;

    /**
     * Per-leaf seed that feeds the tumble phase and the WindField sample.
     */
    @Unique
    private long yumemigusa$tumbleSeed;

    /**
     * Phase offset in [0, 2π] shared by every oscillator, so leaves spawned together do not swing
     * in step.
     */
    @Unique
    private double yumemigusa$tumblePhase;

    /**
     * Lifetime captured at first render, at least 1, used as the divisor for the age factor.
     */
    @Unique
    private int yumemigusa$initialLifetime;

    /**
     * Long.MIN_VALUE means no wind sample has been taken yet, which forces a sample on the first
     * render.
     */
    @Unique
    private long yumemigusa$lastRenderSampleTick = Long.MIN_VALUE;

    /**
     * Last sampled wind, reused between samples when physics wind is not borrowed.
     */
    @Unique
    private Vec3 yumemigusa$renderWind = Vec3.ZERO;

    /**
     * Last sampled weather wind multiplier; starts at 1, meaning no weather effect.
     */
    @Unique
    private float yumemigusa$renderTotalWind = 1f;

    /**
     * False until the smoothed angles hold a real value; smoothing then starts by snapping to the
     * current target instead of easing from zero.
     */
    @Unique
    private boolean yumemigusa$hasSmoothedAngles;

    @Unique
    private float yumemigusa$smoothedYaw;

    @Unique
    private float yumemigusa$smoothedPitch;

    @Unique
    private float yumemigusa$smoothedRoll;

    /**
     * NaN marks that no animation time has been recorded yet, so the first smoothing step gets a
     * zero delta.
     */
    @Unique
    private double yumemigusa$lastAngleTime = Double.NaN;

    /**
     * Exists only to satisfy the TextureSheetParticle constructor; Mixin merges this class into
     * the target and never calls it.
     */
    protected FallingLeavesNeoRenderTumbleMixin(ClientLevel level, double x, double y, double z) {
        super(level, x, y, z);
    }

    /**
     * Runs right before renderRotatedQuad, so the rotations added to the local quaternion q reach
     * the drawn quad.
     */
    @Inject(
            method = "render",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/client/particle/TextureSheetParticle;renderRotatedQuad(Lcom/mojang/blaze3d/vertex/VertexConsumer;Lnet/minecraft/client/Camera;Lorg/joml/Quaternionf;F)V",
                    shift = At.Shift.BEFORE
            )
    )
    private void yumemigusa$tiltAndTumble(VertexConsumer buffer, Camera camera, float partialTick, CallbackInfo ci,
                                          @Local Quaternionf q) {
        // Only YumemigusaFallingLeafParticle instances that are airborne and not removed get
        // tilted; any other leaf renders with the plain quaternion.
        if (!(this instanceof YumemigusaFallingLeafParticle) || this.onGround || this.removed) {
            return;
        }

        LeafTrajectoryConfig config = LeafTrajectoryConfig.get();
        if (!config.enabled() || !config.tumbleEnabled()) {
            return;
        }

        // Skip tumble computation for leaves beyond the configured distance
        if (config.skipTumbleWhenFar()) {
            double maxDist = config.tumbleMaxDistance();
            Vec3 camPos = camera.getPosition();
            double dx = this.x - camPos.x;
            double dy = this.y - camPos.y;
            double dz = this.z - camPos.z;
            // Squared distances are compared to avoid a square root, e.g. a 64-block limit
            // compares against 4096.
            if (dx * dx + dy * dy + dz * dz > maxDist * maxDist) {
                return;
            }
        }

        if (!yumemigusa$tumbleInit) {
            // Mixes the bit patterns of x and z with a random long, so two leaves spawned at the
            // same spot still get different seeds.
            yumemigusa$tumbleSeed = Double.doubleToLongBits(this.x) * 31L
                    ^ Double.doubleToLongBits(this.z) * 131L
                    ^ this.random.nextLong();
            // The low 16 bits map to [0, 2π]; for example 0x8000 gives about π.
            yumemigusa$tumblePhase = ((yumemigusa$tumbleSeed & 0xFFFFL) / 65535.0) * Math.PI * 2.0;
            yumemigusa$initialLifetime = Math.max(1, this.lifetime);
            yumemigusa$tumbleInit = true;
        }

        // Alive is the particle's age, held to the captured lifetime.
        int alive = Math.min(this.age, yumemigusa$initialLifetime);

        long gameTick = this.level.getGameTime();
        double animationTime = LeafAnimationClock.animationTime(this.level, partialTick, config);
        Vec3 wind;
        float totalWind;

        // When the physics side already holds wind for this tick, its wind, multiplier and alive
        // ticks replace the values computed here, keeping the rendered tilt consistent with the
        // motion.
        if (config.reusePhysicsWindForRender() && this instanceof LeafMotionState motionState
                && motionState.yumemigusa$hasMotionCache()) {
            wind = motionState.yumemigusa$getCachedWind();
            totalWind = motionState.yumemigusa$getCachedTotalWind();
            alive = motionState.yumemigusa$getAliveTicks();
        } else {
            int renderSampleInterval = yumemigusa$resolveRenderSampleInterval(config);
            // The sentinel is tested first because gameTick minus Long.MIN_VALUE would overflow.
            if (yumemigusa$lastRenderSampleTick == Long.MIN_VALUE
                    || gameTick - yumemigusa$lastRenderSampleTick >= renderSampleInterval) {
                yumemigusa$renderTotalWind = WeatherModifier.totalWindMultiplier(
                        this.level,
                        this.x,
                        this.y,
                        this.z,
                        partialTick
                );
                yumemigusa$renderWind = WindField.sample(
                        this.level,
                        this.x,
                        this.y,
                        this.z,
                        alive,
                        yumemigusa$tumbleSeed,
                        animationTime
                );
                yumemigusa$lastRenderSampleTick = gameTick;
            }

            wind = yumemigusa$renderWind;
            totalWind = yumemigusa$renderTotalWind;
        }
        // Wind along +x gives atan2 = 0 and so yaw −π/2; the quarter-turn offset lines the leaf's
        // facing up with the wind direction.
        float windYaw = (float) Math.atan2(wind.z, wind.x) - (float) (Math.PI * 0.5);

        // A leaf at age 50 of 100 gets ageFactor 0.5, so the next line scales intensity by 0.35 +
        // 0.325 = 0.675; older leaves tumble harder.
        float ageFactor = Mth.clamp(alive / (float) Math.max(1, yumemigusa$initialLifetime), 0.0f, 1.0f);
        float tumbleIntensity = (float) Mth.clamp(config.tumbleIntensity(), 0.0, 2.0);
        tumbleIntensity *= 0.35f + ageFactor * 0.65f;
        // Weather wind scales the intensity, held to [0.1, 4] so calm air still leaves some motion
        // and storms cannot spin the leaf wildly.
        tumbleIntensity *= (float) Mth.clamp(totalWind, 0.1, 4.0);

        double wobble1 = Math.sin(animationTime * config.pitchPrimaryFrequency() + yumemigusa$tumblePhase);
        // A second, slower wobble at half the phase keeps the pitch motion from looking like one
        // plain sine.
        double wobble2 = Math.sin(animationTime * config.pitchSecondaryFrequency() + yumemigusa$tumblePhase * 0.5);
        float baseTilt = (float) Math.toRadians(config.baseTiltDegrees());
        float maxTilt = (float) Math.toRadians(config.maxTiltDegrees());
        float pitch = (float) (baseTilt + (wobble1 * config.pitchPrimaryAmplitudeRad()
                + wobble2 * config.pitchSecondaryAmplitudeRad()) * tumbleIntensity);
        // Pitch is held to ±maxTilt after the wobbles are added to the base tilt.
        pitch = Mth.clamp(pitch, -maxTilt, maxTilt);
        float yaw = windYaw + (float) (Math.cos(animationTime * config.yawFrequency() + yumemigusa$tumblePhase)
                * config.yawAmplitudeRad() * tumbleIntensity);
        float roll = (float) (Math.sin(animationTime * config.rollFrequency() + yumemigusa$tumblePhase)
                * config.rollAmplitudeRad() * tumbleIntensity);

        // One scale is applied to all three angles, yaw included, so the leaf keeps the shape of
        // its pose while easing back toward facing the camera.
        float safetyScale = yumemigusa$edgeOnSafetyScale(yaw, pitch, roll, config);
        yaw *= safetyScale;
        pitch *= safetyScale;
        roll *= safetyScale;

        if (config.tumbleSmoothingEnabled()) {
            float deltaTicks;
            if (Double.isNaN(yumemigusa$lastAngleTime)) {
                deltaTicks = 0.0f;
            } else {
                // Time gaps are held to [0, 5] ticks, so a long pause or a backwards clock cannot
                // produce a huge or negative step.
                deltaTicks = (float) Mth.clamp(animationTime - yumemigusa$lastAngleTime, 0.0, 5.0);
            }
            yumemigusa$lastAngleTime = animationTime;

            float responsiveness = (float) Mth.clamp(config.tumbleSmoothingResponsiveness(), 1.0, 30.0);
            float alpha;
            if (config.smoothInterpolation()) {
                // Frame-rate-independent easing: responsiveness 10 over a 1-tick step gives alpha
                // = 1 − e^−3.5 ≈ 0.97; the 0.04 floor keeps angles moving on very short frames.
                alpha = 1.0f - (float) Math.exp(-responsiveness * deltaTicks * 0.35f);
                alpha = Mth.clamp(alpha, 0.04f, 1.0f);
            } else {
                // Without interpolation alpha is a fixed fraction per frame, e.g. responsiveness
                // 10 gives 10/18 ≈ 0.56.
                alpha = Mth.clamp(responsiveness / 18.0f, 0.08f, 1.0f);
            }

            if (!yumemigusa$hasSmoothedAngles) {
                yumemigusa$smoothedYaw = yaw;
                yumemigusa$smoothedPitch = pitch;
                yumemigusa$smoothedRoll = roll;
                yumemigusa$hasSmoothedAngles = true;
            } else {
                // Yaw and roll differences are wrapped so the easing turns the short way around
                // the circle; pitch is already clamped and needs no wrap.
                yumemigusa$smoothedYaw += yumemigusa$wrapRadians(yaw - yumemigusa$smoothedYaw) * alpha;
                yumemigusa$smoothedPitch += (pitch - yumemigusa$smoothedPitch) * alpha;
                yumemigusa$smoothedRoll += yumemigusa$wrapRadians(roll - yumemigusa$smoothedRoll) * alpha;
            }

            yaw = yumemigusa$smoothedYaw;
            pitch = yumemigusa$smoothedPitch;
            roll = yumemigusa$smoothedRoll;
        } else {
            // Clearing the flag makes a later re-enable snap to the target instead of easing from
            // stale angles, and the time is still recorded so the first delta after re-enabling
            // stays small.
            yumemigusa$hasSmoothedAngles = false;
            yumemigusa$lastAngleTime = animationTime;
        }

        // Y, then X, then Z is the same order used in the edge-on test, so the check matches the
        // rotation actually drawn.
        q.rotateY(yaw);
        q.rotateX(pitch);
        q.rotateZ(roll);
    }

    @Unique
    private int yumemigusa$resolveRenderSampleInterval(LeafTrajectoryConfig config) {
        if (config.smoothInterpolation()) {
            return 1;
        }
        int interval = Math.max(1, config.renderSampleIntervalTicks());
        if (config.gpuTrajectoryRequested() && !config.gpuTrajectoryActive()) {
            interval = Math.max(interval, 3);
        }
        return switch (config.cpuOptimizationLevel()) {
            case OFF -> interval;
            case BALANCED -> Math.max(interval, 2);
            case AGGRESSIVE -> Math.max(interval, 4);
        };
    }

    @Unique
    private float yumemigusa$wrapRadians(float angle) {
        float wrapped = angle;
        while (wrapped > (float) Math.PI) {
            wrapped -= (float) (Math.PI * 2.0);
        }
        while (wrapped < -(float) Math.PI) {
            wrapped += (float) (Math.PI * 2.0);
        }
        return wrapped;
    }

    @Unique
    private float yumemigusa$edgeOnSafetyScale(float yaw, float pitch, float roll, LeafTrajectoryConfig config) {
        Quaternionf testRotation = new Quaternionf()
                .rotateY(yaw)
                .rotateX(pitch)
                .rotateZ(roll);
        Vector3f normal = new Vector3f(0.0f, 0.0f, 1.0f).rotate(testRotation);
        float facingDot = Math.abs(normal.z);
        float minFacingDot = (float) Mth.clamp(config.minFacingDot(), 0.05, 0.98);
        if (facingDot >= minFacingDot) {
            return 1.0f;
        }

        float ratio = Mth.clamp(facingDot / minFacingDot, 0.0f, 1.0f);
        float protectionFloor = (float) Mth.clamp(config.cameraFacingProtection(), 0.0, 1.0);
        return Mth.lerp(ratio, protectionFloor, 1.0f);
    }
}
