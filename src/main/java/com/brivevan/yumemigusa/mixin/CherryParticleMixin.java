/*
 * Mixin into vanilla CherryParticle that, while the config is enabled, scales lifetime, size and
 * initial fall speed at construction and replaces the per-tick motion with wind-driven dynamics.
 * Each tick runs in a fixed order: the head saves the velocity, the step just before move restores
 * it, subtracts gravity, adds wind acceleration and lift and sets friction, and the step after
 * move repairs non-finite state and keeps a minimum horizontal speed while airborne. Wind is
 * sampled only every few ticks and cached, and the GPU path also caches the resulting acceleration
 * and lift. LeafMotionState exposes the cached values to other code.
 */
package com.brivevan.yumemigusa.mixin;

import com.brivevan.yumemigusa.client.LeafGpuRenderBridge;
import com.brivevan.yumemigusa.config.LeafTrajectoryConfig;
import com.brivevan.yumemigusa.physics.AerodynamicModel;
import com.brivevan.yumemigusa.physics.LeafMotionState;
import com.brivevan.yumemigusa.physics.WindField;
import com.brivevan.yumemigusa.system.LeafAnimationClock;
import com.brivevan.yumemigusa.system.WeatherModifier;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.CherryParticle;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(CherryParticle.class)
public abstract class CherryParticleMixin extends TextureSheetParticle implements LeafMotionState {
    /**
     * Zero means not yet seeded; the first enhanced tick derives it from x and the game time.
     */
    @Unique
    private long yumemigusaSeed;
    @Unique
    private double yumemigusaNoisePhase;
    /**
     * Lifetime after the multiplier, used as the denominator of relativeAge.
     */
    @Unique
    private int yumemigusaInitialLifetime;
    /**
     * Counts enhanced ticks, capped at yumemigusaInitialLifetime so relativeAge never exceeds 1.
     */
    @Unique
    private int yumemigusaAliveTicks;
    @Unique
    private Vec3 yumemigusaCachedWind = Vec3.ZERO;
    @Unique
    private float yumemigusaCachedTotalWind = 1.0F;
    @Unique
    private Vec3 yumemigusaCachedHorizontalAccel = Vec3.ZERO;
    @Unique
    private double yumemigusaCachedLift = 0.0D;
    /**
     * Tick of the last wind sample. The first sample is forced by yumemigusaHasMotionCache being
     * false, not by this starting value.
     */
    @Unique
    private int yumemigusaLastDynamicsSampleTick = Integer.MIN_VALUE;
    @Unique
    private boolean yumemigusaHasMotionCache;
    /**
     * Velocity captured at the head of tick, restored just before move so any vanilla changes made
     * in between are discarded.
     */
    @Unique
    private double yumemigusaBaseXd;
    @Unique
    private double yumemigusaBaseYd;
    @Unique
    private double yumemigusaBaseZd;
    /**
     * Cleared when the config is disabled so an old capture is not restored after it is
     * re-enabled.
     */
    @Unique
    private boolean yumemigusaHasBaseVelocity;

    protected CherryParticleMixin(ClientLevel clientLevel, double x, double y, double z) {
        super(clientLevel, x, y, z);
    }

    @Inject(method = "<init>", at = @At("TAIL"))
    private void yumemigusa$onInit(ClientLevel level, double x, double y, double z, SpriteSet sprites, CallbackInfo ci) {
        LeafTrajectoryConfig config = LeafTrajectoryConfig.get();
        if (!config.enabled()) {
            return;
        }
        // Example: lifetime 100 with multiplier 0.5 gives 50; the max keeps a multiplier of 0 from
        // leaving a zero lifetime.
        this.lifetime = Math.max(1, Mth.floor(this.lifetime * (float) config.lifetimeMultiplier()));
        this.yumemigusaInitialLifetime = this.lifetime;
        float sizeScale = (float) config.sizeMultiplier();
        this.quadSize = this.quadSize * sizeScale;
        // The hitbox is scaled by the same factor as the drawn quad.
        this.setSize(this.bbWidth * sizeScale, this.bbHeight * sizeScale);
        this.yd = this.yd * config.initialFallSpeedMultiplier();
    }

    /**
     * Swaps in the opaque GPU sheet only when enabled and the GPU path is active; otherwise the
     * vanilla render type is returned.
     */
    @Inject(method = "getRenderType", at = @At("HEAD"), cancellable = true)
    private void yumemigusa$useGpuRenderType(CallbackInfoReturnable<ParticleRenderType> cir) {
        LeafTrajectoryConfig config = LeafTrajectoryConfig.get();
        if (!config.enabled()) {
            return;
        }
        if (LeafGpuRenderBridge.isGpuTrajectoryActive(config)) {
            cir.setReturnValue(LeafGpuRenderBridge.gpuRenderTypeOpaque());
        }
    }

    @Inject(method = "tick", at = @At("HEAD"))
    private void yumemigusa$captureBaseVelocity(CallbackInfo ci) {
        LeafTrajectoryConfig config = LeafTrajectoryConfig.get();
        if (!config.enabled()) {
            this.yumemigusaHasBaseVelocity = false;
            return;
        }
        // Sanitizing first keeps a non-finite velocity from being captured and later restored.
        this.yumemigusa$sanitizeMotionState();
        this.yumemigusaBaseXd = this.xd;
        this.yumemigusaBaseYd = this.yd;
        this.yumemigusaBaseZd = this.zd;
        this.yumemigusaHasBaseVelocity = true;
    }

    @Inject(method = "tick", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/particle/CherryParticle;move(DDD)V", shift = At.Shift.BEFORE))
    private void yumemigusa$enhancedTick(CallbackInfo ci) {
        LeafTrajectoryConfig config = LeafTrajectoryConfig.get();
        if (!config.enabled()) {
            return;
        }
        this.yumemigusa$sanitizeMotionState();
        if (this.yumemigusaHasBaseVelocity) {
            this.xd = this.yumemigusaBaseXd;
            // Gravity is subtracted exactly once here, because the restored base velocity replaces
            // whatever vanilla set.
            this.yd = this.yumemigusaBaseYd - this.gravity;
            this.zd = this.yumemigusaBaseZd;
            this.yumemigusa$sanitizeMotionState();
        }
        // The seed is recomputed on every tick for as long as it evaluates to zero. The noise
        // phase maps the low 16 bits into 0 to 2π; for example, bits 32767 give about π.
        if (this.yumemigusaSeed == 0L) {
            this.yumemigusaSeed = Double.doubleToLongBits(this.x) * 31L ^ (this.level.getGameTime() * 104729L);
            this.yumemigusaNoisePhase = (this.yumemigusaSeed & 65535L) / 65535.0D * 2.0D * Math.PI;
        }
        // Covers particles built while the config was disabled, when the constructor hook returned
        // before setting this.
        if (this.yumemigusaInitialLifetime <= 0) {
            this.yumemigusaInitialLifetime = Math.max(1, this.lifetime);
        }
        // Example: initial lifetime 50 after 25 enhanced ticks gives relativeAge 0.5, and it stays
        // 1.0 once the cap is reached.
        this.yumemigusaAliveTicks = Math.min(this.yumemigusaAliveTicks + 1, this.yumemigusaInitialLifetime);
        float relativeAge = Mth.clamp((float) this.yumemigusaAliveTicks / this.yumemigusaInitialLifetime, 0.0F, 1.0F);
        double animationTime = LeafAnimationClock.animationTime(this.level, config);
        // The GPU path uses its own cached dynamics and returns early, skipping the CPU sampling
        // below.
        if (LeafGpuRenderBridge.isGpuTrajectoryActive(config)) {
            this.yumemigusa$applyGpuApproximateCpuDynamics(config, relativeAge, animationTime);
            return;
        }
        int sampleInterval = this.yumemigusa$resolvePhysicsSampleInterval(config);
        // Refreshes the weather multiplier and wind vector only when the cache is empty or the
        // interval has passed; the acceleration and lift below are still recomputed every tick
        // from the cached wind.
        if (!this.yumemigusaHasMotionCache || this.yumemigusaAliveTicks - this.yumemigusaLastDynamicsSampleTick >= sampleInterval) {
            this.yumemigusaCachedTotalWind = WeatherModifier.totalWindMultiplier(this.level, this.x, this.y, this.z, 1.0F);
            this.yumemigusaCachedWind = WindField.sample(this.level, this.x, this.y, this.z, this.yumemigusaAliveTicks, this.yumemigusaSeed, animationTime);
            this.yumemigusaLastDynamicsSampleTick = this.yumemigusaAliveTicks;
            this.yumemigusaHasMotionCache = true;
        }
        float totalWind = this.yumemigusaCachedTotalWind;
        Vec3 accel = AerodynamicModel.horizontalAcceleration(this.yumemigusaCachedWind, animationTime, relativeAge, this.yumemigusaNoisePhase, totalWind, config);
        double visibility = config.visibilityBoost();
        // Example: accel.x 2 with visibilityBoost 1 adds 0.005 to xd.
        this.xd += accel.x * 0.0025D * visibility;
        this.zd += accel.z * 0.0025D * visibility;
        double horizontalSpeed = Math.sqrt(this.xd * this.xd + this.zd * this.zd);
        // The lift uses the horizontal speed after this tick's wind push has been added.
        this.yd += AerodynamicModel.flutterLift(animationTime, relativeAge, this.yumemigusaSeed, totalWind, horizontalSpeed, config) * visibility;
        // Example: baseFriction 0.9, maxFriction 0.98, stormFrictionScale 0.02 and totalWind 3
        // above the threshold give 0.9 + 0.06 = 0.96, below the 0.98 cap; at or below the
        // threshold friction is 0.9.
        float baseFriction = (float) Mth.clamp(config.baseFriction(), 0.7D, 1.0D);
        float maxFriction = (float) Mth.clamp(config.maxFriction(), baseFriction, 1.0D);
        if (totalWind > config.frictionStormThreshold()) {
            this.friction = Math.min(maxFriction, (float) (baseFriction + totalWind * config.stormFrictionScale()));
        } else {
            this.friction = baseFriction;
        }
        this.yumemigusa$ensureHorizontalMotionFloor();
        this.yumemigusa$sanitizeMotionState();
    }

    @Inject(method = "tick", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/particle/CherryParticle;move(DDD)V", shift = At.Shift.AFTER))
    private void yumemigusa$stabilizeAfterMove(CallbackInfo ci) {
        LeafTrajectoryConfig config = LeafTrajectoryConfig.get();
        // Removed particles are left alone after move.
        if (!config.enabled() || this.removed) {
            return;
        }
        this.yumemigusa$sanitizeMotionState();
        // Grounded leaves are not given the minimum horizontal speed, so they can come to rest.
        if (this.onGround) {
            return;
        }
        this.yumemigusa$ensureHorizontalMotionFloor();
        this.yumemigusa$sanitizeMotionState();
    }

    @Unique
    private void yumemigusa$applyGpuApproximateCpuDynamics(LeafTrajectoryConfig config, float relativeAge, double animationTime) {
        int sampleInterval = this.yumemigusa$resolveGpuPhysicsSampleInterval(config);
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
        this.xd += this.yumemigusaCachedHorizontalAccel.x * 0.0025D * visibility;
        this.zd += this.yumemigusaCachedHorizontalAccel.z * 0.0025D * visibility;
        this.yd += this.yumemigusaCachedLift * visibility;
        float totalWind = this.yumemigusaCachedTotalWind;
        float baseFriction = (float) Mth.clamp(config.baseFriction(), 0.7D, 1.0D);
        float maxFriction = (float) Mth.clamp(config.maxFriction(), baseFriction, 1.0D);
        if (totalWind > config.frictionStormThreshold()) {
            this.friction = Math.min(maxFriction, (float) (baseFriction + totalWind * config.stormFrictionScale()));
        } else {
            this.friction = baseFriction;
        }
        this.yumemigusa$ensureHorizontalMotionFloor();
        this.yumemigusa$sanitizeMotionState();
    }

    @Unique
    private int yumemigusa$resolveGpuPhysicsSampleInterval(LeafTrajectoryConfig config) {
        // GPU path: at least 1 tick; BALANCED raises it to at least 2 and AGGRESSIVE to at least
        // 3.
        int interval = Math.max(1, config.physicsSampleIntervalTicks());
        return switch (config.cpuOptimizationLevel()) {
            case OFF -> interval;
            case BALANCED -> Math.max(interval, 2);
            case AGGRESSIVE -> Math.max(interval, 3);
        };
    }

    @Unique
    private int yumemigusa$resolvePhysicsSampleInterval(LeafTrajectoryConfig config) {
        // CPU path: at least 1 tick, raised to at least 3 when GPU trajectory is requested but the
        // config reports it inactive. BALANCED then raises it to at least 2 and AGGRESSIVE to at
        // least 4. Example: configured 1, requested but inactive, BALANCED gives 3.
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

    @Unique
    private void yumemigusa$ensureHorizontalMotionFloor() {
        // Any horizontal axis slower than 0.0001 in magnitude is set to exactly ±0.0001, so
        // neither axis rests at zero.
        double floor = 0.0001D;
        if (Math.abs(this.xd) < floor) {
            this.xd = this.yumemigusa$axisFloor(floor, true);
        }
        if (Math.abs(this.zd) < floor) {
            this.zd = this.yumemigusa$axisFloor(floor, false);
        }
    }

    // Picks a deterministic sign for the minimum axis speed from the particle's seed, age and axis.
    @Unique
    private double yumemigusa$axisFloor(double floor, boolean xAxis) {
        // Falls back to a hash of x and z while the particle is unseeded. Only the lowest bit
        // picks the sign, and because the age multiplier is odd that bit follows the parity of
        // yumemigusaAliveTicks, so the sign alternates from tick to tick.
        long hash = this.yumemigusaSeed == 0L
                ? (Double.doubleToLongBits(this.x) * 31L) ^ (Double.doubleToLongBits(this.z) * 131L)
                : this.yumemigusaSeed;
        hash ^= this.yumemigusaAliveTicks * 0x9E3779B97F4A7C15L;
        hash ^= xAxis ? 0xA24BAED4963EE407L : 0x9FB21C651E98DF25L;
        return (hash & 1L) == 0L ? floor : -floor;
    }

    @Unique
    private void yumemigusa$sanitizeMotionState() {
        if (!Double.isFinite(this.xd)) {
            this.xd = this.yumemigusa$axisFloor(0.0001D, true);
        }
        if (!Double.isFinite(this.yd)) {
            this.yd = -0.00075D;
        }
        if (!Double.isFinite(this.zd)) {
            this.zd = this.yumemigusa$axisFloor(0.0001D, false);
        }
        if (!Double.isFinite(this.x)) {
            this.x = Double.isFinite(this.xo) ? this.xo : 0.0D;
        }
        if (!Double.isFinite(this.y)) {
            this.y = Double.isFinite(this.yo) ? this.yo : this.level.getMinBuildHeight() + 1.0D;
        }
        if (!Double.isFinite(this.z)) {
            this.z = Double.isFinite(this.zo) ? this.zo : 0.0D;
        }
    }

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
