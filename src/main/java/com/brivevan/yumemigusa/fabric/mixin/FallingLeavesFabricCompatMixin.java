/*
 * Hooks the Falling Leaves leaf particle so that, while the trajectory config is enabled, its
 * motion follows sampled wind, aerodynamic acceleration and flutter lift. The constructor hook
 * scales lifetime, size and initial fall speed. Within tick, a HEAD hook snapshots velocity for
 * OVERRIDE mode, a hook before move restores it, adds wind forces and picks friction, and a hook
 * after move applies that friction and a horizontal floor. Wind and weather samples are cached per
 * particle and refreshed every few ticks, and an active GPU trajectory also swaps the render type
 * and caches acceleration and lift.
 */
package com.brivevan.yumemigusa.fabric.mixin;

import com.brivevan.yumemigusa.client.LeafGpuRenderBridge;
import com.brivevan.yumemigusa.compat.YumemigusaFallingLeafParticle;
import com.brivevan.yumemigusa.config.FallingLeavesCompatMode;
import com.brivevan.yumemigusa.config.LeafTrajectoryConfig;
import com.brivevan.yumemigusa.physics.AerodynamicModel;
import com.brivevan.yumemigusa.physics.LeafMotionState;
import com.brivevan.yumemigusa.physics.WindField;
import com.brivevan.yumemigusa.system.LeafAnimationClock;
import com.brivevan.yumemigusa.system.WeatherModifier;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import randommcsomethin.fallingleaves.particle.FallingLeafParticle;

@Pseudo
@Mixin(FallingLeafParticle.class)
public abstract class FallingLeavesFabricCompatMixin extends TextureSheetParticle implements LeafMotionState, YumemigusaFallingLeafParticle {
    /**
     * Zero means not yet derived; the pre-move hook fills it lazily on its first enabled tick,
     * together with the noise phase.
     */
    @Unique private long yumemigusaSeed;
    @Unique private double yumemigusaNoisePhase;
    /**
     * Lifetime after scaling, used as the denominator of relativeAge; it stays 0 if the config was
     * disabled at construction and is then filled from lifetime on the first enhanced tick.
     */
    @Unique private int yumemigusaInitialLifetime;
    /**
     * Counts enhanced ticks, capped at the initial lifetime, and is the clock for the sampling
     * interval and for wind sampling.
     */
    @Unique private int yumemigusaAliveTicks;
    @Unique private Vec3 yumemigusaCachedWind = Vec3.ZERO;
    @Unique private float yumemigusaCachedTotalWind = 1.0F;
    @Unique private Vec3 yumemigusaCachedHorizontalAccel = Vec3.ZERO;
    @Unique private double yumemigusaCachedLift;
    /**
     * MIN_VALUE marks never sampled; the hasMotionCache flag is what forces the first sample,
     * since aliveTicks minus MIN_VALUE overflows to a negative int.
     */
    @Unique private int yumemigusaLastDynamicsSampleTick = Integer.MIN_VALUE;
    @Unique private boolean yumemigusaHasMotionCache;
    /**
     * Velocity captured at tick HEAD in OVERRIDE mode, valid only while yumemigusaHasBaseVelocity
     * is true.
     */
    @Unique private double yumemigusaBaseXd;
    @Unique private double yumemigusaBaseYd;
    @Unique private double yumemigusaBaseZd;
    @Unique private boolean yumemigusaHasBaseVelocity;

    /**
     * Present only so the mixin class compiles against TextureSheetParticle; Mixin does not merge
     * this constructor into the target.
     */
    protected FallingLeavesFabricCompatMixin(ClientLevel level, double x, double y, double z) {
        super(level, x, y, z);
    }

    /**
     * Runs after the target constructor has set lifetime, size and velocity, so the multipliers
     * scale those values; when disabled nothing is scaled.
     */
    @Inject(method = "<init>(Lnet/minecraft/core/particles/ParticleType;Lnet/minecraft/client/multiplayer/ClientLevel;DDDDDDLnet/minecraft/client/particle/SpriteSet;)V", at = @At("TAIL"))
    private void yumemigusa$onInit(CallbackInfo ci) {
        LeafTrajectoryConfig config = LeafTrajectoryConfig.get();
        if (!config.enabled()) {
            return;
        }

        // Example: lifetime 200 with multiplier 1.5 gives 300; the max keeps at least one tick
        // even for a zero or negative multiplier.
        this.lifetime = Math.max(1, Mth.floor(this.lifetime * (float) config.lifetimeMultiplier()));
        this.yumemigusaInitialLifetime = this.lifetime;

        float sizeScale = (float) config.sizeMultiplier();
        this.quadSize *= sizeScale;
        // The hitbox is scaled by the same factor as the rendered quad.
        this.setSize(this.bbWidth * sizeScale, this.bbHeight * sizeScale);

        this.yd *= config.initialFallSpeedMultiplier();
    }

    /**
     * Cancelling at HEAD skips the original method and returns the GPU render type whenever the
     * bridge reports the GPU trajectory active.
     */
    @Inject(method = "getRenderType()Lnet/minecraft/client/particle/ParticleRenderType;", at = @At("HEAD"), cancellable = true)
    private void yumemigusa$useGpuRenderType(CallbackInfoReturnable<ParticleRenderType> cir) {
        LeafTrajectoryConfig config = LeafTrajectoryConfig.get();
        if (!config.enabled()) {
            return;
        }
        if (LeafGpuRenderBridge.isGpuTrajectoryActive(config)) {
            cir.setReturnValue(LeafGpuRenderBridge.gpuRenderType());
        }
    }

    /**
     * Snapshots velocity before the target's own tick logic changes it, so the pre-move hook can
     * discard those changes in OVERRIDE mode; in any other mode, or when disabled, the flag is
     * cleared so stale values are never restored.
     */
    @Inject(method = "tick()V", at = @At("HEAD"))
    private void yumemigusa$captureBaseVelocity(CallbackInfo ci) {
        LeafTrajectoryConfig config = LeafTrajectoryConfig.get();
        if (!config.enabled()) {
            this.yumemigusaHasBaseVelocity = false;
            return;
        }
        if (config.fallingLeavesCompatMode() != FallingLeavesCompatMode.OVERRIDE) {
            this.yumemigusaHasBaseVelocity = false;
            return;
        }

        yumemigusa$sanitizeMotionState();
        this.yumemigusaBaseXd = this.xd;
        this.yumemigusaBaseYd = this.yd;
        this.yumemigusaBaseZd = this.zd;
        this.yumemigusaHasBaseVelocity = true;
    }

    /**
     * Injected just before move, so the velocity adjusted here is what gets applied this
     * tick.
     */
    @Inject(
            method = "tick()V",
            at = @At(
                    value = "INVOKE",
                    target = "Lrandommcsomethin/fallingleaves/particle/FallingLeafParticle;move(DDD)V",
                    shift = At.Shift.BEFORE
            )
    )
    private void yumemigusa$enhancedTick(CallbackInfo ci) {
        LeafTrajectoryConfig config = LeafTrajectoryConfig.get();
        if (!config.enabled()) {
            return;
        }

        yumemigusa$sanitizeMotionState();

        // Restores the HEAD snapshot, replacing whatever the target's tick did to xd, yd and zd
        // between HEAD and move.
        if (config.fallingLeavesCompatMode() == FallingLeavesCompatMode.OVERRIDE && this.yumemigusaHasBaseVelocity) {
            this.xd = this.yumemigusaBaseXd;
            // Only a fixed 0.04 × gravity step is added downward, e.g. gravity = 0.5
            // subtracts 0.02.
            this.yd = this.yumemigusaBaseYd - 0.04 * this.gravity;
            this.zd = this.yumemigusaBaseZd;
            yumemigusa$sanitizeMotionState();
        }

        // The seed mixes the bits of x with game time; its low 16 bits map to a phase in [0, 2π],
        // e.g. 0x8000 gives about π. A seed that comes out 0 is simply recomputed on the next
        // tick.
        if (this.yumemigusaSeed == 0L) {
            this.yumemigusaSeed = Double.doubleToLongBits(this.x) * 31L ^ this.level.getGameTime() * 104729L;
            this.yumemigusaNoisePhase = (this.yumemigusaSeed & 0xFFFFL) / 65535.0 * Math.PI * 2.0;
        }
        if (this.yumemigusaInitialLifetime <= 0) {
            this.yumemigusaInitialLifetime = Math.max(1, this.lifetime);
        }

        // Capping aliveTicks keeps relativeAge within 0 to 1, e.g. tick 150 of an initial 300
        // gives 0.5, and it stays at 1.0 past the end.
        this.yumemigusaAliveTicks = Math.min(this.yumemigusaAliveTicks + 1, this.yumemigusaInitialLifetime);
        float relativeAge = Mth.clamp((float) this.yumemigusaAliveTicks / this.yumemigusaInitialLifetime, 0.0F, 1.0F);
        double animationTime = LeafAnimationClock.animationTime(this.level, config);

        // The GPU path applies cached acceleration and lift and returns, skipping the per-tick
        // recomputation below.
        if (LeafGpuRenderBridge.isGpuTrajectoryActive(config)) {
            yumemigusa$applyGpuApproximateCpuDynamics(config, relativeAge, animationTime);
            return;
        }

        int sampleInterval = yumemigusa$resolvePhysicsSampleInterval(config);
        // Wind and weather are resampled only on the first tick or once sampleInterval ticks have
        // passed since the last sample; between samples the cached values are reused.
        if (!this.yumemigusaHasMotionCache || this.yumemigusaAliveTicks - this.yumemigusaLastDynamicsSampleTick >= sampleInterval) {
            this.yumemigusaCachedTotalWind = WeatherModifier.totalWindMultiplier(this.level, this.x, this.y, this.z, 1.0F);
            this.yumemigusaCachedWind = WindField.sample(this.level, this.x, this.y, this.z, this.yumemigusaAliveTicks, this.yumemigusaSeed, animationTime);
            this.yumemigusaLastDynamicsSampleTick = this.yumemigusaAliveTicks;
            this.yumemigusaHasMotionCache = true;
        }

        float totalWind = this.yumemigusaCachedTotalWind;
        // Unlike the GPU path, acceleration is recomputed every tick from the cached wind, so
        // animation time and relative age still vary it between samples.
        Vec3 accel = AerodynamicModel.horizontalAcceleration(this.yumemigusaCachedWind, animationTime, relativeAge, this.yumemigusaNoisePhase, totalWind, config);
        double visibility = config.visibilityBoost();
        // Scaled down by 0.0025, e.g. accel.x = 2 with visibility 1.5 adds 0.0075 to xd.
        this.xd += accel.x * 0.0025 * visibility;
        this.zd += accel.z * 0.0025 * visibility;

        // Speed is taken after the acceleration above, so lift sees this tick's horizontal motion.
        double horizontalSpeed = Math.sqrt(this.xd * this.xd + this.zd * this.zd);
        this.yd += AerodynamicModel.flutterLift(animationTime, relativeAge, this.yumemigusaSeed, totalWind, horizontalSpeed, config) * visibility;

        // Base friction is held in [0.7, 1] and max in [base, 1]; above the storm threshold, e.g.
        // base 0.9, wind 2 and scale 0.03 give 0.96, capped at max. The chosen value is applied by
        // the after-move hook.
        float baseFriction = (float) Mth.clamp(config.baseFriction(), 0.7, 1.0);
        float maxFriction = (float) Mth.clamp(config.maxFriction(), baseFriction, 1.0);
        if (totalWind > config.frictionStormThreshold()) {
            this.friction = Math.min(maxFriction, (float) (baseFriction + totalWind * config.stormFrictionScale()));
        } else {
            this.friction = baseFriction;
        }

        // Flooring before the final sanitize means the velocity handed to move is never exactly
        // zero on either horizontal axis.
        yumemigusa$ensureHorizontalMotionFloor();
        yumemigusa$sanitizeMotionState();
    }

    @Inject(
            method = "tick()V",
            at = @At(
                    value = "INVOKE",
                    target = "Lrandommcsomethin/fallingleaves/particle/FallingLeafParticle;move(DDD)V",
                    shift = At.Shift.AFTER
            )
    )
    private void yumemigusa$stabilizeAfterMove(CallbackInfo ci) {
        LeafTrajectoryConfig config = LeafTrajectoryConfig.get();
        // After the move, all three velocity fields are damped by friction. Nothing is done
        // when removed is set. When onGround is set, the horizontal floor is not reapplied.
        if (!config.enabled() || this.removed) {
            return;
        }

        // The friction chosen before move damps the velocity move just used, so it sets the
        // starting velocity that the next tick's HEAD hook captures.
        this.xd *= this.friction;
        this.yd *= this.friction;
        this.zd *= this.friction;
        yumemigusa$sanitizeMotionState();

        if (this.onGround) {
            return;
        }
        yumemigusa$ensureHorizontalMotionFloor();
        yumemigusa$sanitizeMotionState();
    }

    /**
     * Samples wind, acceleration and lift together and caches all three, so between samples each
     * tick adds the same increments; friction selection mirrors the CPU path.
     */
    @Unique
    private void yumemigusa$applyGpuApproximateCpuDynamics(LeafTrajectoryConfig config, float relativeAge, double animationTime) {
        int sampleInterval = yumemigusa$resolveGpuPhysicsSampleInterval(config);
        if (!this.yumemigusaHasMotionCache || this.yumemigusaAliveTicks - this.yumemigusaLastDynamicsSampleTick >= sampleInterval) {
            this.yumemigusaCachedTotalWind = WeatherModifier.totalWindMultiplier(this.level, this.x, this.y, this.z, 1.0F);
            this.yumemigusaCachedWind = WindField.sample(this.level, this.x, this.y, this.z, this.yumemigusaAliveTicks, this.yumemigusaSeed, animationTime);
            this.yumemigusaCachedHorizontalAccel = AerodynamicModel.horizontalAcceleration(this.yumemigusaCachedWind, animationTime, relativeAge, this.yumemigusaNoisePhase, this.yumemigusaCachedTotalWind, config);
            double horizontalSpeed = Math.sqrt(this.xd * this.xd + this.zd * this.zd);
            this.yumemigusaCachedLift = AerodynamicModel.flutterLift(animationTime, relativeAge, this.yumemigusaSeed, this.yumemigusaCachedTotalWind, horizontalSpeed, config);
            this.yumemigusaLastDynamicsSampleTick = this.yumemigusaAliveTicks;
            this.yumemigusaHasMotionCache = true;
        }

        double visibility = config.visibilityBoost();
        this.xd += this.yumemigusaCachedHorizontalAccel.x * 0.0025 * visibility;
        this.zd += this.yumemigusaCachedHorizontalAccel.z * 0.0025 * visibility;
        this.yd += this.yumemigusaCachedLift * visibility;

        float totalWind = this.yumemigusaCachedTotalWind;
        float baseFriction = (float) Mth.clamp(config.baseFriction(), 0.7, 1.0);
        float maxFriction = (float) Mth.clamp(config.maxFriction(), baseFriction, 1.0);
        if (totalWind > config.frictionStormThreshold()) {
            this.friction = Math.min(maxFriction, (float) (baseFriction + totalWind * config.stormFrictionScale()));
        } else {
            this.friction = baseFriction;
        }

        yumemigusa$ensureHorizontalMotionFloor();
        yumemigusa$sanitizeMotionState();
    }

    /**
     * GPU path interval: the config value (at least 1), raised to 2 for BALANCED or 3 for
     * AGGRESSIVE, e.g. config 1 with AGGRESSIVE gives 3.
     */
    @Unique
    private int yumemigusa$resolveGpuPhysicsSampleInterval(LeafTrajectoryConfig config) {
        int interval = Math.max(1, config.physicsSampleIntervalTicks());
        return switch (config.cpuOptimizationLevel()) {
            case OFF -> interval;
            case BALANCED -> Math.max(interval, 2);
            case AGGRESSIVE -> Math.max(interval, 3);
        };
    }

    /**
     * CPU path interval: at least 3 when the GPU trajectory was requested but is not active, then
     * at least 2 or 4 by optimization level, e.g. config 1, requested but inactive, BALANCED gives
     * 3.
     */
    @Unique
    private int yumemigusa$resolvePhysicsSampleInterval(LeafTrajectoryConfig config) {
        int interval = Math.max(1, config.physicsSampleIntervalTicks());
        if (config.gpuTrajectoryRequested() && !config.gpuTrajectoryActive()) {
            interval = Math.max(interval, 3);
        }
        return switch (config.cpuOptimizationLevel()) {
            case OFF -> interval;
            case BALANCED -> Math.max(interval, 2);
            case AGGRESSIVE -> Math.max(interval, 4);
        };
    }

    /**
     * Any horizontal component below 0.0001 in magnitude is replaced by ±0.0001, with the sign
     * taken from axisFloor rather than the old value, e.g. xd = -0.00005 may become +0.0001.
     */
    @Unique
    private void yumemigusa$ensureHorizontalMotionFloor() {
        double floor = 0.0001;
        if (Math.abs(this.xd) < floor) {
            this.xd = yumemigusa$axisFloor(floor, true);
        }
        if (Math.abs(this.zd) < floor) {
            this.zd = yumemigusa$axisFloor(floor, false);
        }
    }

    @Unique
    private double yumemigusa$axisFloor(double floor, boolean xAxis) {
        // Until the seed exists, a hash of the x and z bits is used instead.
        // Only the lowest bit picks the sign, so it changes with the parity of
        // yumemigusaAliveTicks.
        long hash = this.yumemigusaSeed == 0L
                ? Double.doubleToLongBits(this.x) * 31L ^ Double.doubleToLongBits(this.z) * 131L
                : this.yumemigusaSeed;
        hash ^= this.yumemigusaAliveTicks * 0x9E3779B97F4A7C15L;
        hash ^= xAxis ? 0xA24BAED4963EE407L : 0x9FB21C651E98DF25L;
        return (hash & 1L) == 0L ? floor : -floor;
    }

    @Unique
    private void yumemigusa$sanitizeMotionState() {
        // Non-finite velocities fall back to a tiny floor or a slight descent. Non-finite
        // positions fall back to xo, yo and zo. If those are also
        // non-finite, they fall back to 0, or one above getMinBuildHeight of level.
        if (!Double.isFinite(this.xd)) {
            this.xd = yumemigusa$axisFloor(0.0001, true);
        }
        if (!Double.isFinite(this.yd)) {
            this.yd = -0.00075;
        }
        if (!Double.isFinite(this.zd)) {
            this.zd = yumemigusa$axisFloor(0.0001, false);
        }
        if (!Double.isFinite(this.x)) {
            this.x = Double.isFinite(this.xo) ? this.xo : 0.0;
        }
        if (!Double.isFinite(this.y)) {
            this.y = Double.isFinite(this.yo) ? this.yo : this.level.getMinBuildHeight() + 1.0;
        }
        if (!Double.isFinite(this.z)) {
            this.z = Double.isFinite(this.zo) ? this.zo : 0.0;
        }
    }

    /**
     * Accessors for LeafMotionState; before the first sample they return Vec3.ZERO, 1.0F, 0 and
     * false.
     */
    @Override
    public Vec3 yumemigusa$getCachedWind() {
        return this.yumemigusaCachedWind;
    }

    @Override
    public float yumemigusa$getCachedTotalWind() {
        return this.yumemigusaCachedTotalWind;
    }

    @Override
    public int yumemigusa$getAliveTicks() {
        return this.yumemigusaAliveTicks;
    }

    @Override
    public boolean yumemigusa$hasMotionCache() {
        return this.yumemigusaHasMotionCache;
    }
}
