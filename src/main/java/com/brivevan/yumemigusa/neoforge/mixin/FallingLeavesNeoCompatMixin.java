/*
 * Replaces the motion of Falling Leaves particles with this mod's wind and aerodynamic model. At
 * construction it scales lifetime, size and initial fall speed. On each tick, the hook at the head
 * records the incoming velocity in OVERRIDE mode. The hook just before `move` adds wind
 * acceleration and flutter lift and picks a friction value, and the hook just after `move` applies
 * that friction and keeps some sideways drift. Wind samples, seed and alive-tick count are
 * per-particle state shared by all hooks and exposed through the `LeafMotionState` accessors. When
 * the GPU trajectory is active, the particle renders through a custom sheet and the CPU reuses
 * cached acceleration and lift between samples.
 */
package com.brivevan.yumemigusa.neoforge.mixin;

import com.brivevan.yumemigusa.client.LeafGpuRenderBridge;
import com.brivevan.yumemigusa.client.LeafGpuShaderRegistry;
import com.brivevan.yumemigusa.compat.YumemigusaFallingLeafParticle;
import com.brivevan.yumemigusa.config.FallingLeavesCompatMode;
import com.brivevan.yumemigusa.config.LeafTrajectoryConfig;
import com.brivevan.yumemigusa.physics.AerodynamicModel;
import com.brivevan.yumemigusa.physics.LeafMotionState;
import com.brivevan.yumemigusa.physics.WindField;
import com.brivevan.yumemigusa.system.LeafAnimationClock;
import com.brivevan.yumemigusa.system.WeatherModifier;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import de.cheaterpaul.fallingleaves.data.LeafTypeLoader;
import de.cheaterpaul.fallingleaves.util.FallingLeafParticle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(FallingLeafParticle.class)
public abstract class FallingLeavesNeoCompatMixin extends TextureSheetParticle implements LeafMotionState, YumemigusaFallingLeafParticle {
    /**
     * Custom sheet used while the GPU trajectory is active. It draws quads in the vanilla particle
     * vertex format against the Falling Leaves atlas, with standard alpha blending.
     */
    @Unique
    private static final ParticleRenderType YUMEMIGUSA_GPU_LEAVES_SHEET_TRANSLUCENT = new ParticleRenderType() {
        @Override
        public BufferBuilder begin(Tesselator tesselator, TextureManager textureManager) {
            RenderSystem.depthMask(true);
            // The supplier is evaluated when the shader is fetched, so the vanilla particle shader
            // covers the time before the registry reports ready.
            RenderSystem.setShader(() -> LeafGpuShaderRegistry.ready() ? LeafGpuShaderRegistry.shader() : GameRenderer.getParticleShader());
            RenderSystem.setShaderTexture(0, LeafTypeLoader.LEAVES_ATLAS);
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            return tesselator.begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.PARTICLE);
        }

        @Override
        public String toString() {
            return "YUMEMIGUSA_FALLINGLEAVES_GPU_SHEET_TRANSLUCENT";
        }
    };

    /**
     * Required to extend `TextureSheetParticle`.
     */
    protected FallingLeavesNeoCompatMixin(ClientLevel level, double x, double y, double z) {
        super(level, x, y, z);
    }

    /**
     * Zero means not yet seeded. It is derived lazily on the first enhanced tick, and a hash that
     * happens to be zero is simply recomputed on the next tick.
     */
    @Unique
    private long yumemigusaSeed;

    /**
     * Phase in the range 0 to 2π taken from the low 16 bits of the seed and passed to the
     * horizontal acceleration.
     */
    @Unique
    private double yumemigusaNoisePhase;

    /**
     * Lifetime after scaling, used as the denominator of relative age. It stays 0 if the init hook
     * returned early.
     */
    @Unique
    private int yumemigusaInitialLifetime;

    /**
     * Incremented only by the before-move hook and capped at the initial lifetime, so relative age
     * never exceeds 1.
     */
    @Unique
    private int yumemigusaAliveTicks;

    /**
     * Wind vector from the last sample, reused between samples and readable through the accessor.
     */
    @Unique
    private Vec3 yumemigusaCachedWind = Vec3.ZERO;

    @Unique
    private float yumemigusaCachedTotalWind = 1.0F;

    /**
     * Used only on the GPU path, where the acceleration itself is cached rather than recomputed
     * each tick.
     */
    @Unique
    private Vec3 yumemigusaCachedHorizontalAccel = Vec3.ZERO;

    @Unique
    private double yumemigusaCachedLift;

    /**
     * The sentinel is never subtracted on the first tick, because the false motion-cache flag
     * short-circuits the interval test and avoids int overflow.
     */
    @Unique
    private int yumemigusaLastDynamicsSampleTick = Integer.MIN_VALUE;

    @Unique
    private boolean yumemigusaHasMotionCache;

    /**
     * Velocity captured at tick head in OVERRIDE mode. It is restored before `move`, which
     * discards whatever the original tick did to the velocity.
     */
    @Unique
    private double yumemigusaBaseXd;

    @Unique
    private double yumemigusaBaseYd;

    @Unique
    private double yumemigusaBaseZd;

    @Unique
    private boolean yumemigusaHasBaseVelocity;

    /**
     * Example: lifetime 40 with multiplier 1.5 gives 60. A multiplier of 0 still yields 1 through
     * the `max`. Size scales both the rendered quad and the collision box.
     */
    @Inject(method = "<init>", at = @At("TAIL"))
    private void yumemigusa$onInit(CallbackInfo ci) {
        LeafTrajectoryConfig config = LeafTrajectoryConfig.get();
        if (!config.enabled()) {
            return;
        }

        this.lifetime = Math.max(1, Mth.floor(this.lifetime * (float) config.lifetimeMultiplier()));
        this.yumemigusaInitialLifetime = this.lifetime;

        float sizeScale = (float) config.sizeMultiplier();
        this.quadSize *= sizeScale;
        this.setSize(this.bbWidth * sizeScale, this.bbHeight * sizeScale);

        this.yd *= config.initialFallSpeedMultiplier();
    }

    /**
     * When the GPU path is inactive, the original `getRenderType` runs unchanged.
     */
    @Inject(method = "getRenderType", at = @At("HEAD"), cancellable = true)
    private void yumemigusa$useGpuRenderType(CallbackInfoReturnable<ParticleRenderType> cir) {
        LeafTrajectoryConfig config = LeafTrajectoryConfig.get();
        if (!config.enabled()) {
            return;
        }
        if (LeafGpuRenderBridge.isGpuTrajectoryActive(config)) {
            // EXPERIMENTAL: 这里用于试验"真实 GPU 渲染"
            cir.setReturnValue(YUMEMIGUSA_GPU_LEAVES_SHEET_TRANSLUCENT);
        }
    }

    /**
     * Runs before the original tick alters velocity. The flag is cleared in the other modes so a
     * stale capture is never restored.
     */
    @Inject(method = "tick", at = @At("HEAD"))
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
        this.yumemigusa$sanitizeMotionState();
        this.yumemigusaBaseXd = this.xd;
        this.yumemigusaBaseYd = this.yd;
        this.yumemigusaBaseZd = this.zd;
        this.yumemigusaHasBaseVelocity = true;
    }

    @Inject(
            method = "tick",
            at = @At(
                    value = "INVOKE",
                    target = "Lde/cheaterpaul/fallingleaves/util/FallingLeafParticle;move(DDD)V",
                    shift = At.Shift.BEFORE
            )
    )
    private void yumemigusa$enhancedTick(CallbackInfo ci) {
        LeafTrajectoryConfig config = LeafTrajectoryConfig.get();
        if (!config.enabled()) {
            return;
        }
        this.yumemigusa$sanitizeMotionState();
        if (config.fallingLeavesCompatMode() == FallingLeavesCompatMode.OVERRIDE && this.yumemigusaHasBaseVelocity) {
            this.xd = this.yumemigusaBaseXd;
            // The restored vertical speed gets a gravity step of 0.04 × `gravity`, because the
            // original tick's own changes were discarded.
            this.yd = this.yumemigusaBaseYd - 0.04D * this.gravity;
            this.zd = this.yumemigusaBaseZd;
            this.yumemigusa$sanitizeMotionState();
        }

        if (this.yumemigusaSeed == 0L) {
            this.yumemigusaSeed = Double.doubleToLongBits(this.x) * 31L ^ this.level.getGameTime() * 104729L;
            // Example: low bits 0x8000 = 32768 give 32768/65535 × 2π ≈ π.
            this.yumemigusaNoisePhase = ((this.yumemigusaSeed & 0xFFFFL) / 65535.0D) * Math.PI * 2.0D;
        }

        // Covers particles whose init hook was skipped, for instance when the config was disabled
        // at spawn time.
        if (this.yumemigusaInitialLifetime <= 0) {
            this.yumemigusaInitialLifetime = Math.max(1, this.lifetime);
        }

        this.yumemigusaAliveTicks = Math.min(this.yumemigusaAliveTicks + 1, this.yumemigusaInitialLifetime);
        // Example: initial lifetime 60 at alive tick 30 gives relative age 0.5.
        float relativeAge = Mth.clamp((float) this.yumemigusaAliveTicks / this.yumemigusaInitialLifetime, 0.0F, 1.0F);
        double animationTime = LeafAnimationClock.animationTime(this.level, config);

        if (LeafGpuRenderBridge.isGpuTrajectoryActive(config)) {
            // GPU 模式：vertex 已经负责 wave + fract flutter
            // CPU 只保留低频“气流态”，波本体与摆动不采样
            this.yumemigusa$applyGpuApproximateCpuDynamics(config, relativeAge, animationTime);
            return;
        }

        int sampleInterval = this.yumemigusa$resolvePhysicsSampleInterval(config);
        // With interval 3, samples happen at alive ticks 1, 4, 7 and so on. Between samples the
        // cached wind is reused, but acceleration is still recomputed each tick with the current
        // time and age.
        boolean shouldSample = !this.yumemigusaHasMotionCache
                || this.yumemigusaAliveTicks - this.yumemigusaLastDynamicsSampleTick >= sampleInterval;
        if (shouldSample) {
            this.yumemigusaCachedTotalWind = WeatherModifier.totalWindMultiplier(this.level, this.x, this.y, this.z, 1.0F);
            this.yumemigusaCachedWind = WindField.sample(this.level, this.x, this.y, this.z, this.yumemigusaAliveTicks, this.yumemigusaSeed, animationTime);
            this.yumemigusaLastDynamicsSampleTick = this.yumemigusaAliveTicks;
            this.yumemigusaHasMotionCache = true;
        }

        float totalWind = this.yumemigusaCachedTotalWind;
        Vec3 accel = AerodynamicModel.horizontalAcceleration(
                this.yumemigusaCachedWind,
                animationTime,
                relativeAge,
                this.yumemigusaNoisePhase,
                totalWind,
                config
        );

        // CPU侧的保守环境支撑
        double visibility = config.visibilityBoost();
        // The acceleration is scaled down by 0.0025 and by the visibility boost before being added
        // to velocity.
        this.xd += accel.x * 0.0025D * visibility;
        this.zd += accel.z * 0.0025D * visibility;

        // 扑动升力
        double horizontalSpeed = Math.sqrt(this.xd * this.xd + this.zd * this.zd);
        this.yd += AerodynamicModel.flutterLift(
                animationTime,
                relativeAge,
                this.yumemigusaSeed,
                totalWind,
                horizontalSpeed,
                config
        ) * visibility;

        // 按风力调整摩擦
        float baseFriction = (float) Mth.clamp(config.baseFriction(), 0.7D, 1.0D);
        // Base friction is clamped to 0.7–1 and the maximum to base–1. Example: base 0.9, total
        // wind 2 and scale 0.02 give 0.94, capped at the maximum. Friction is only chosen here and
        // is applied after `move`.
        float maxFriction = (float) Mth.clamp(config.maxFriction(), baseFriction, 1.0D);
        if (totalWind > config.frictionStormThreshold()) {
            this.friction = Math.min(maxFriction, (float) (baseFriction + totalWind * config.stormFrictionScale()));
        } else {
            this.friction = baseFriction;
        }

        this.yumemigusa$ensureHorizontalMotionFloor();
        this.yumemigusa$sanitizeMotionState();
    }

    @Inject(
            method = "tick",
            at = @At(
                    value = "INVOKE",
                    target = "Lde/cheaterpaul/fallingleaves/util/FallingLeafParticle;move(DDD)V",
                    shift = At.Shift.AFTER
            )
    )
    private void yumemigusa$stabilizeAfterMove(CallbackInfo ci) {
        LeafTrajectoryConfig config = LeafTrajectoryConfig.get();
        if (!config.enabled() || this.removed) {
            return;
        }

        // friction这一步，include GPU path，也不新增CPU噪声采样
        this.xd *= this.friction;
        this.yd *= this.friction;
        this.zd *= this.friction;

        this.yumemigusa$sanitizeMotionState();
        // Grounded leaves keep their damped velocity and skip the drift floor, so they can come to
        // rest.
        if (this.onGround) {
            return;
        }

        this.yumemigusa$ensureHorizontalMotionFloor();
        this.yumemigusa$sanitizeMotionState();
    }

    @Unique
    private void yumemigusa$applyGpuApproximateCpuDynamics(LeafTrajectoryConfig config, float relativeAge, double animationTime) {
        int sampleInterval = this.yumemigusa$resolveGpuPhysicsSampleInterval(config);
        boolean shouldSample = !this.yumemigusaHasMotionCache
                || this.yumemigusaAliveTicks - this.yumemigusaLastDynamicsSampleTick >= sampleInterval;
        if (shouldSample) {
            this.yumemigusaCachedTotalWind = WeatherModifier.totalWindMultiplier(this.level, this.x, this.y, this.z, 1.0F);
            this.yumemigusaCachedWind = WindField.sample(this.level, this.x, this.y, this.z, this.yumemigusaAliveTicks, this.yumemigusaSeed, animationTime);
            this.yumemigusaCachedHorizontalAccel = AerodynamicModel.horizontalAcceleration(
                    this.yumemigusaCachedWind,
                    animationTime,
                    relativeAge,
                    this.yumemigusaNoisePhase,
                    this.yumemigusaCachedTotalWind,
                    config
            );
            double horizontalSpeed = Math.sqrt(this.xd * this.xd + this.zd * this.zd);
            this.yumemigusaCachedLift = AerodynamicModel.flutterLift(
                    animationTime,
                    relativeAge,
                    this.yumemigusaSeed,
                    this.yumemigusaCachedTotalWind,
                    horizontalSpeed,
                    config
            );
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
        int interval = Math.max(1, config.physicsSampleIntervalTicks());
        return switch (config.cpuOptimizationLevel()) {
            case OFF -> interval;
            case BALANCED -> Math.max(interval, 2);
            case AGGRESSIVE -> Math.max(interval, 3);
        };
    }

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

    @Unique
    private void yumemigusa$ensureHorizontalMotionFloor() {
        double floor = 0.0001D;
        if (Math.abs(this.xd) < floor) {
            this.xd = this.yumemigusa$axisFloor(floor, true);
        }
        if (Math.abs(this.zd) < floor) {
            this.zd = this.yumemigusa$axisFloor(floor, false);
        }
    }

    @Unique
    private double yumemigusa$axisFloor(double floor, boolean xAxis) {
        long hash = this.yumemigusaSeed == 0L
                ? Double.doubleToLongBits(this.x) * 31L ^ Double.doubleToLongBits(this.z) * 131L
                : this.yumemigusaSeed;
        hash ^= this.yumemigusaAliveTicks * 0x9E3779B97F4A7C15L;
        hash ^= xAxis ? 0xA24BAED4963EE407L : 0x9FB21C651E98DF25L;
        return ((hash & 1L) == 0L) ? floor : -floor;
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

    /**
     * Accessors through which other code reads this particle's cached wind, wind multiplier, alive
     * ticks and cache state.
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
