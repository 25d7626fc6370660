/*
 * Tilts and tumbles falling-leaf particles by rotating, in place, the quaternion that
 * SingleQuadParticle's render passes to renderRotatedQuad, just before that call. A seed and phase
 * are fixed on the first processed frame, and the wind comes either from the physics motion cache
 * or from WindField samples this class caches. From these, the code builds yaw, pitch and roll
 * oscillations around the wind heading. It scales them down near edge-on, can smooth them over
 * animation time, and applies them in Y, X, Z order.
 */
package com.brivevan.yumemigusa.mixin;

import com.brivevan.yumemigusa.compat.YumemigusaFallingLeafParticle;
import com.brivevan.yumemigusa.config.LeafTrajectoryConfig;
import com.brivevan.yumemigusa.physics.LeafMotionState;
import com.brivevan.yumemigusa.physics.WindField;
import com.brivevan.yumemigusa.system.LeafAnimationClock;
import com.brivevan.yumemigusa.system.WeatherModifier;
import com.llamalad7.mixinextras.sugar.Local;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(SingleQuadParticle.class)
public abstract class SingleQuadParticleMixin extends Particle {
    @Unique
    private boolean yumemigusa$tumbleInit;

    @Unique
    private long yumemigusa$tumbleSeed;

    @Unique
    private double yumemigusa$tumblePhase;

    @Unique
    private int yumemigusa$initialLifetime;

    /**
     * Long.MIN_VALUE marks that no wind sample has been taken yet, so the first render always
     * samples.
     */
    @Unique
    private long yumemigusa$lastRenderSampleTick = Long.MIN_VALUE;

    @Unique
    private Vec3 yumemigusa$renderWind = Vec3.ZERO;

    @Unique
    private float yumemigusa$renderTotalWind = 1.0F;

    /**
     * False makes the next smoothing pass snap to the raw angles instead of easing toward them.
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
     * NaN means no earlier frame, so the first smoothing step uses zero elapsed time.
     */
    @Unique
    private double yumemigusa$lastAngleTime = Double.NaN;

    protected SingleQuadParticleMixin(ClientLevel level, double x, double y, double z) {
        super(level, x, y, z);
    }

    @Inject(
            method = "render",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/client/particle/SingleQuadParticle;renderRotatedQuad(Lcom/mojang/blaze3d/vertex/VertexConsumer;Lnet/minecraft/client/Camera;Lorg/joml/Quaternionf;F)V",
                    shift = At.Shift.BEFORE
            )
    )
    private void yumemigusa$tiltAndTumble(VertexConsumer buffer,
                                          Camera camera,
                                          float partialTick,
                                          CallbackInfo ci,
                                          @Local Quaternionf quaternionf) {
        // Leaves that have landed or been removed keep the plain camera-facing orientation.
        if (!(this instanceof YumemigusaFallingLeafParticle) || this.onGround || this.removed) {
            return;
        }

        LeafTrajectoryConfig config = LeafTrajectoryConfig.get();
        if (!config.enabled() || !config.tumbleEnabled()) {
            return;
        }

        // Compares squared distances to skip the square root; for example, a 32-block limit
        // compares against 1024.
        if (config.skipTumbleWhenFar()) {
            double maxDistance = config.tumbleMaxDistance();
            Vec3 camPos = camera.getPosition();
            double dx = this.x - camPos.x;
            double dy = this.y - camPos.y;
            double dz = this.z - camPos.z;
            if (dx * dx + dy * dy + dz * dz > maxDistance * maxDistance) {
                return;
            }
        }

        // Mixes the spawn X/Z bits with the particle's random, so leaves spawned together still
        // differ; the phase maps the low 16 bits onto 0 to 2π, so 0x8000 (32768) gives about π.
        if (!this.yumemigusa$tumbleInit) {
            this.yumemigusa$tumbleSeed = Double.doubleToLongBits(this.x) * 31L
                    ^ Double.doubleToLongBits(this.z) * 131L
                    ^ this.random.nextLong();
            this.yumemigusa$tumblePhase = ((this.yumemigusa$tumbleSeed & 0xFFFFL) / 65535.0D) * Math.PI * 2.0D;
            // Kept at least 1; ticks alive are the particle's age, held to this as the physics
            // tick holds its count.
            this.yumemigusa$initialLifetime = Math.max(1, this.lifetime);
            this.yumemigusa$tumbleInit = true;
        }

        int alive = Math.min(this.age, this.yumemigusa$initialLifetime);
        long gameTick = this.level.getGameTime();
        double animationTime = LeafAnimationClock.animationTime(this.level, partialTick, config);
        Vec3 wind;
        float totalWind;
        // The physics path supplies its own wind, multiplier and alive ticks, which overrides the
        // capped age computed above.
        if (config.reusePhysicsWindForRender() && this instanceof LeafMotionState motionState && motionState.yumemigusa$hasMotionCache()) {
            wind = motionState.yumemigusa$getCachedWind();
            totalWind = motionState.yumemigusa$getCachedTotalWind();
            alive = motionState.yumemigusa$getAliveTicks();
        } else {
            int renderInterval = this.yumemigusa$resolveRenderSampleInterval(config);
            // Samples at most once per interval in game ticks; with an interval of 4, frames in
            // the ticks between reuse the last sample.
            if (this.yumemigusa$lastRenderSampleTick == Long.MIN_VALUE
                    || gameTick - this.yumemigusa$lastRenderSampleTick >= renderInterval) {
                this.yumemigusa$renderWind = WindField.sample(
                        this.level,
                        this.x,
                        this.y,
                        this.z,
                        alive,
                        this.yumemigusa$tumbleSeed,
                        animationTime
                );
                this.yumemigusa$renderTotalWind = WeatherModifier.totalWindMultiplier(this.level, this.x, this.y, this.z, partialTick);
                this.yumemigusa$lastRenderSampleTick = gameTick;
            }

            wind = this.yumemigusa$renderWind;
            totalWind = this.yumemigusa$renderTotalWind;
        }

        // Heading of the wind in the horizontal plane, measured from +X toward +Z.
        float windYaw = (float) Mth.atan2((float) wind.z, (float) wind.x);
        float tumbleIntensity = (float) (config.tumbleIntensity() * config.visibilityBoost());
        // Weather scales the tumble within 0.6 to 2.2: a multiplier of 1.0 gives 0.85, 0.5 gives
        // 0.425, which is raised to 0.6, and 3.0 gives 2.55, which is capped at 2.2.
        tumbleIntensity *= Mth.clamp(totalWind * 0.85F, 0.6F, 2.2F);

        // Two sines at different frequencies, the second at half the phase, make the pitch wobble
        // less regular; the result is offset by the base tilt and then clamped to ±maxTilt.
        double wobble1 = Math.sin(animationTime * config.pitchPrimaryFrequency() + this.yumemigusa$tumblePhase);
        double wobble2 = Math.sin(animationTime * config.pitchSecondaryFrequency() + this.yumemigusa$tumblePhase * 0.5D);
        float baseTilt = (float) Math.toRadians(config.baseTiltDegrees());
        float maxTilt = (float) Math.toRadians(config.maxTiltDegrees());
        float pitch = (float) (baseTilt + (wobble1 * config.pitchPrimaryAmplitudeRad() + wobble2 * config.pitchSecondaryAmplitudeRad()) * tumbleIntensity);
        pitch = Mth.clamp(pitch, -maxTilt, maxTilt);

        float yaw = windYaw + (float) (Math.cos(animationTime * config.yawFrequency() + this.yumemigusa$tumblePhase) * config.yawAmplitudeRad() * tumbleIntensity);
        float roll = (float) (Math.sin(animationTime * config.rollFrequency() + this.yumemigusa$tumblePhase) * config.rollAmplitudeRad() * tumbleIntensity);

        // Scale the rotation down when the leaf would be seen nearly edge-on
        float safetyScale = yumemigusa$edgeOnSafetyScale(yaw, pitch, roll, config);
        // The same factor shrinks all three angles, including the wind-heading part of yaw.
        yaw *= safetyScale;
        pitch *= safetyScale;
        roll *= safetyScale;

        if (config.tumbleSmoothingEnabled()) {
            float deltaTicks;
            // The elapsed time is clamped to 0–5 ticks, so time running backwards gives no step
            // and a long pause cannot overshoot the exponential.
            if (Double.isNaN(this.yumemigusa$lastAngleTime)) {
                deltaTicks = 0.0F;
            } else {
                deltaTicks = (float) Mth.clamp(animationTime - this.yumemigusa$lastAngleTime, 0.0D, 5.0D);
            }
            this.yumemigusa$lastAngleTime = animationTime;

            float responsiveness = (float) Mth.clamp(config.tumbleSmoothingResponsiveness(), 1.0D, 30.0D);
            float alpha;
            if (config.smoothInterpolation()) {
                // Frame-rate-independent easing: with responsiveness 10, a 1-tick gap gives about
                // 0.97 and a 0.1-tick gap gives about 0.30; the 0.04 floor keeps the angles moving
                // even when no time has passed.
                alpha = 1.0F - (float) Math.exp(-responsiveness * deltaTicks * 0.35F);
                alpha = Mth.clamp(alpha, 0.04F, 1.0F);
            } else {
                // A fixed step per frame: responsiveness 9 gives 0.5, and 1 gives about 0.056,
                // which is raised to 0.08.
                alpha = Mth.clamp(responsiveness / 18.0F, 0.08F, 1.0F);
            }

            if (!this.yumemigusa$hasSmoothedAngles) {
                this.yumemigusa$smoothedYaw = yaw;
                this.yumemigusa$smoothedPitch = pitch;
                this.yumemigusa$smoothedRoll = roll;
                this.yumemigusa$hasSmoothedAngles = true;
            } else {
                // Yaw and roll ease along the shorter way around the circle, so going from 3.1 to
                // -3.1 moves about 0.08 rad across ±π rather than 6.2 rad back. Pitch stays within
                // ±maxTilt, so it needs no wrapping.
                this.yumemigusa$smoothedYaw += yumemigusa$wrapRadians(yaw - this.yumemigusa$smoothedYaw) * alpha;
                this.yumemigusa$smoothedPitch += (pitch - this.yumemigusa$smoothedPitch) * alpha;
                this.yumemigusa$smoothedRoll += yumemigusa$wrapRadians(roll - this.yumemigusa$smoothedRoll) * alpha;
            }

            yaw = this.yumemigusa$smoothedYaw;
            pitch = this.yumemigusa$smoothedPitch;
            roll = this.yumemigusa$smoothedRoll;
        } else {
            // Resetting here makes re-enabling smoothing start from fresh angles instead of stale
            // ones.
            this.yumemigusa$hasSmoothedAngles = false;
            this.yumemigusa$lastAngleTime = animationTime;
        }

        // This order must match the test rotation in the edge-on check.
        quaternionf.rotateY(yaw);
        quaternionf.rotateX(pitch);
        quaternionf.rotateZ(roll);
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
            wrapped -= (float) (Math.PI * 2.0D);
        }
        while (wrapped < (float) -Math.PI) {
            wrapped += (float) (Math.PI * 2.0D);
        }
        return wrapped;
    }

    @Unique
    private float yumemigusa$edgeOnSafetyScale(float yaw, float pitch, float roll, LeafTrajectoryConfig config) {
        Quaternionf testRotation = new Quaternionf().rotateY(yaw).rotateX(pitch).rotateZ(roll);
        Vector3f normal = new Vector3f(0.0F, 0.0F, 1.0F).rotate(testRotation);
        float facingDot = Math.abs(normal.z);

        float minFacingDot = (float) Mth.clamp(config.minFacingDot(), 0.05D, 0.98D);
        if (facingDot >= minFacingDot) {
            return 1.0F;
        }

        float ratio = Mth.clamp(facingDot / minFacingDot, 0.0F, 1.0F);
        float protectionFloor = (float) Mth.clamp(config.cameraFacingProtection(), 0.0D, 1.0D);
        return Mth.lerp(ratio, protectionFloor, 1.0F);
    }
}
