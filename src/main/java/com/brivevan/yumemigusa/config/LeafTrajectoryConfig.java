/*
 * Defines the client-side settings for a leaf particle trajectory system as six config units:
 * general, physics, wind, environment, tumble and performance. Each unit is a typed record kept in
 * its own TOML file in a "yumemigusa" directory. Each unit is built with
 * ConfigRecordCodecBuilder.createClient from named fields that carry bounds and defaults, and each
 * field's getter maps back onto the record; register() then hands every unit to
 * ConfigManager.registerClient. Callers reach values through the single instance from get(), whose
 * accessors read the matching unit's current record on every call and cache nothing. Whether the
 * GPU path is actually running is not a config field but a volatile static flag, set at runtime
 * and read beside the stored GPU request.
 */
package com.brivevan.yumemigusa.config;

import cc.sighs.oelib.config.ConfigManager;
import cc.sighs.oelib.config.ConfigRecordCodecBuilder;
import cc.sighs.oelib.config.ConfigUnit;
import cc.sighs.oelib.config.field.ConfigField;
import cc.sighs.oelib.config.model.ConfigStorageFormat;

import net.minecraft.resources.ResourceLocation;

/**
 * Holds no per-instance state. The constructor is private and empty, and every accessor is an
 * instance method that reads a static unit, so the one shared instance is only a handle that
 * callers pass around.
 */
public final class LeafTrajectoryConfig {
    private static final String BASE_PATH = "leaf_trajectory";

    /**
     * Created before the units below, because static initializers run in textual order. This works
     * only because the constructor reads nothing. A constructor that touched GENERAL_UNIT or any
     * other unit declared further down would see null at that point.
     */
    private static final LeafTrajectoryConfig INSTANCE = new LeafTrajectoryConfig();
    /**
     * Runtime state, not configuration. It starts false, is written only through
     * setGpuTrajectoryRuntimeActive and belongs to no unit, so it is never saved to or loaded from
     * a TOML file. volatile makes a write from one thread visible to later reads on other threads
     * without locking.
     */
    private static volatile boolean gpuTrajectoryRuntimeActive = false;

    /**
     * General unit: the master enabled switch plus five scalar multipliers. Each doubleRange takes
     * its lower and upper bound after the name, and each default sits inside them; for example,
     * visibilityBoost 1.35 lies within 0.25–4.0. The meta lambda sets the directory, the TOML
     * format and a file name equal to the id path, so this unit maps to the file
     * leaf_trajectory_general. Field order in group must match the General record's component
     * order, because General::new receives the values positionally.
     */
    public static final ConfigUnit<General> GENERAL_UNIT = ConfigRecordCodecBuilder.createClient(
            id("leaf_trajectory_general"),
            instance -> instance.group(
                    ConfigField.bool("enabled")
                            .defaultValue(true)
                            .comment("Enable custom leaf trajectory system.")
                            .tooltip()
                            .forGetter(General::enabled),
                    ConfigField.doubleRange("visibilityBoost", 0.25D, 4.0D)
                            .defaultValue(1.35D)
                            .comment("Global visibility/intensity boost.")
                            .tooltip()
                            .forGetter(General::visibilityBoost),
                    ConfigField.doubleRange("globalWindStrength", 0.0D, 3.0D)
                            .defaultValue(1.1D)
                            .comment("Global wind strength multiplier.")
                            .tooltip()
                            .forGetter(General::globalWindStrength),
                    ConfigField.doubleRange("sizeMultiplier", 0.5D, 3.0D)
                            .defaultValue(1.2D)
                            .comment("Leaf particle size multiplier.")
                            .tooltip()
                            .forGetter(General::sizeMultiplier),
                    ConfigField.doubleRange("lifetimeMultiplier", 0.5D, 4.0D)
                            .defaultValue(1.4D)
                            .comment("Leaf particle lifetime multiplier.")
                            .tooltip()
                            .forGetter(General::lifetimeMultiplier),
                    ConfigField.doubleRange("initialFallSpeedMultiplier", 0.2D, 2.0D)
                            .defaultValue(0.9D)
                            .comment("Initial downward speed multiplier.")
                            .tooltip()
                            .forGetter(General::initialFallSpeedMultiplier)
            ).apply(instance, General::new),
            meta -> meta.directory("yumemigusa").fileName("leaf_trajectory_general").format(ConfigStorageFormat.TOML)
    );

    /**
     * Physics unit: sixteen values covering side force, gusts, lift and friction. The lift fields
     * have very narrow bounds; liftBase is 0–0.005 with a default of 0.0007, so a value of 0.01
     * already lies outside its range. baseFriction (default 0.98) and maxFriction (default 1.0)
     * share the 0.7–1.0 bounds, and frictionStormThreshold starts at 0.8 with a default of 1.08.
     * Since most fields are doubles, swapping two of them in this list would hand each value to
     * the other's record component.
     */
    public static final ConfigUnit<Physics> PHYSICS_UNIT = ConfigRecordCodecBuilder.createClient(
            id("leaf_trajectory_physics"),
            instance -> instance.group(
                    ConfigField.doubleRange("baseSideStrength", 0.0D, 20.0D)
                            .defaultValue(2.2D)
                            .comment("Base horizontal side force.")
                            .tooltip()
                            .forGetter(Physics::baseSideStrength),
                    ConfigField.doubleRange("horizontalAccelerationMultiplier", 0.0D, 5.0D)
                            .defaultValue(1.2D)
                            .comment("Horizontal acceleration multiplier.")
                            .tooltip()
                            .forGetter(Physics::horizontalAccelerationMultiplier),
                    ConfigField.doubleRange("gustBase", 0.0D, 2.0D)
                            .defaultValue(0.3D)
                            .comment("Base gust amount.")
                            .tooltip()
                            .forGetter(Physics::gustBase),
                    ConfigField.doubleRange("gustAgeMultiplier", 0.0D, 2.0D)
                            .defaultValue(0.85D)
                            .comment("Gust growth with age.")
                            .tooltip()
                            .forGetter(Physics::gustAgeMultiplier),
                    ConfigField.doubleRange("gustAgeExponent", 0.1D, 3.0D)
                            .defaultValue(1.15D)
                            .comment("Gust age exponent.")
                            .tooltip()
                            .forGetter(Physics::gustAgeExponent),
                    ConfigField.doubleRange("stormBoostMultiplier", 0.0D, 2.0D)
                            .defaultValue(0.6D)
                            .comment("Extra acceleration in strong wind.")
                            .tooltip()
                            .forGetter(Physics::stormBoostMultiplier),
                    ConfigField.doubleRange("horizontalMicroJitter", 0.0D, 1.0D)
                            .defaultValue(0.2D)
                            .comment("Micro jitter strength.")
                            .tooltip()
                            .forGetter(Physics::horizontalMicroJitter),
                    ConfigField.doubleRange("liftBase", 0.0D, 0.005D)
                            .defaultValue(0.0007D)
                            .comment("Base flutter lift.")
                            .tooltip()
                            .forGetter(Physics::liftBase),
                    ConfigField.doubleRange("liftSpeedInfluence", 0.0D, 0.003D)
                            .defaultValue(0.00035D)
                            .comment("Lift contribution from horizontal speed.")
                            .tooltip()
                            .forGetter(Physics::liftSpeedInfluence),
                    ConfigField.doubleRange("liftWindInfluence", 0.0D, 0.002D)
                            .defaultValue(0.0002D)
                            .comment("Lift contribution from wind strength.")
                            .tooltip()
                            .forGetter(Physics::liftWindInfluence),
                    ConfigField.doubleRange("liftOscillationScale", 0.0D, 2.0D)
                            .defaultValue(1.0D)
                            .comment("Lift oscillation scale.")
                            .tooltip()
                            .forGetter(Physics::liftOscillationScale),
                    ConfigField.doubleRange("liftAgeEnvelopeSharpness", 0.0D, 1.5D)
                            .defaultValue(0.5D)
                            .comment("Age envelope sharpness for lift.")
                            .tooltip()
                            .forGetter(Physics::liftAgeEnvelopeSharpness),
                    ConfigField.doubleRange("baseFriction", 0.7D, 1.0D)
                            .defaultValue(0.98D)
                            .comment("Base airborne friction.")
                            .tooltip()
                            .forGetter(Physics::baseFriction),
                    ConfigField.doubleRange("stormFrictionScale", 0.0D, 0.05D)
                            .defaultValue(0.0065D)
                            .comment("Extra friction per wind unit.")
                            .tooltip()
                            .forGetter(Physics::stormFrictionScale),
                    ConfigField.doubleRange("maxFriction", 0.7D, 1.0D)
                            .defaultValue(1.0D)
                            .comment("Maximum friction cap.")
                            .tooltip()
                            .forGetter(Physics::maxFriction),
                    ConfigField.doubleRange("frictionStormThreshold", 0.8D, 3.0D)
                            .defaultValue(1.08D)
                            .comment("Wind threshold for friction boost.")
                            .tooltip()
                            .forGetter(Physics::frictionStormThreshold)
            ).apply(instance, Physics::new),
            meta -> meta.directory("yumemigusa").fileName("leaf_trajectory_physics").format(ConfigStorageFormat.TOML)
    );

    /**
     * Wind unit: nine values covering time scales, macro wind, micro turbulence, and per-chunk
     * strength and drift. windTemporalScale has a lower bound of 0.001 rather than 0, unlike
     * windAgeTemporalScale, so the game-time term can be made small but not zero. chunkStrengthMin
     * (0–2, default 0.55) and chunkStrengthMax (0–3, default 1.0) are bounded separately, and
     * nothing in this class orders one against the other.
     */
    public static final ConfigUnit<Wind> WIND_UNIT = ConfigRecordCodecBuilder.createClient(
            id("leaf_trajectory_wind"),
            instance -> instance.group(
                    ConfigField.doubleRange("windTemporalScale", 0.001D, 1.0D)
                            .defaultValue(0.02D)
                            .comment("Game-time contribution to wind sampling.")
                            .tooltip()
                            .forGetter(Wind::windTemporalScale),
                    ConfigField.doubleRange("windAgeTemporalScale", 0.0D, 1.0D)
                            .defaultValue(0.03D)
                            .comment("Particle-age contribution to wind sampling.")
                            .tooltip()
                            .forGetter(Wind::windAgeTemporalScale),
                    ConfigField.doubleRange("windMacroScale", 0.0D, 3.0D)
                            .defaultValue(1.1D)
                            .comment("Macro wind scale.")
                            .tooltip()
                            .forGetter(Wind::windMacroScale),
                    ConfigField.doubleRange("windMicroScale", 0.0D, 2.0D)
                            .defaultValue(0.35D)
                            .comment("Micro turbulence scale.")
                            .tooltip()
                            .forGetter(Wind::windMicroScale),
                    ConfigField.doubleRange("windMicroFrequency", 0.1D, 10.0D)
                            .defaultValue(4.5D)
                            .comment("Micro turbulence frequency.")
                            .tooltip()
                            .forGetter(Wind::windMicroFrequency),
                    ConfigField.doubleRange("chunkStrengthMin", 0.0D, 2.0D)
                            .defaultValue(0.55D)
                            .comment("Chunk wind min strength.")
                            .tooltip()
                            .forGetter(Wind::chunkStrengthMin),
                    ConfigField.doubleRange("chunkStrengthMax", 0.0D, 3.0D)
                            .defaultValue(1.0D)
                            .comment("Chunk wind max strength.")
                            .tooltip()
                            .forGetter(Wind::chunkStrengthMax),
                    ConfigField.doubleRange("chunkDriftSpeed", 0.0D, 1.0D)
                            .defaultValue(0.08D)
                            .comment("Chunk wind drift speed.")
                            .tooltip()
                            .forGetter(Wind::chunkDriftSpeed),
                    ConfigField.doubleRange("chunkDriftAmplitude", 0.0D, 2.0D)
                            .defaultValue(0.55D)
                            .comment("Chunk wind drift amplitude.")
                            .tooltip()
                            .forGetter(Wind::chunkDriftAmplitude)
            ).apply(instance, Wind::new),
            meta -> meta.directory("yumemigusa").fileName("leaf_trajectory_wind").format(ConfigStorageFormat.TOML)
    );

    /**
     * Environment unit: rain, thunder, seasonal, shelter, altitude and temperature influences on
     * wind, a pair of bounds on the combined environment multiplier, and two integer cache
     * settings. intRange takes int bounds the same way doubleRange does. environmentCacheTickStep
     * is 1–40 (default 6) and environmentCacheCellSize is 1–16 (default 4), so neither can be
     * stored as 0. Whether the cache is used at all is decided by a different setting,
     * environmentCacheEnabled in the performance unit.
     */
    public static final ConfigUnit<Environment> ENVIRONMENT_UNIT = ConfigRecordCodecBuilder.createClient(
            id("leaf_trajectory_environment"),
            instance -> instance.group(
                    ConfigField.doubleRange("rainWindInfluence", 0.0D, 1.0D)
                            .defaultValue(0.3D)
                            .comment("Rain contribution to wind.")
                            .tooltip()
                            .forGetter(Environment::rainWindInfluence),
                    ConfigField.doubleRange("thunderWindInfluence", 0.0D, 2.0D)
                            .defaultValue(0.65D)
                            .comment("Thunder contribution to wind.")
                            .tooltip()
                            .forGetter(Environment::thunderWindInfluence),
                    ConfigField.bool("seasonalCycleEnabled")
                            .defaultValue(true)
                            .comment("Enable daily seasonal wind cycle.")
                            .tooltip()
                            .forGetter(Environment::seasonalCycleEnabled),
                    ConfigField.doubleRange("seasonalWindMin", 0.5D, 2.0D)
                            .defaultValue(0.9D)
                            .comment("Seasonal wind lower bound.")
                            .tooltip()
                            .forGetter(Environment::seasonalWindMin),
                    ConfigField.doubleRange("seasonalWindMax", 0.5D, 2.0D)
                            .defaultValue(1.2D)
                            .comment("Seasonal wind upper bound.")
                            .tooltip()
                            .forGetter(Environment::seasonalWindMax),
                    ConfigField.doubleRange("openSkyBoost", 0.5D, 2.0D)
                            .defaultValue(1.1D)
                            .comment("Wind boost in open sky.")
                            .tooltip()
                            .forGetter(Environment::openSkyBoost),
                    ConfigField.doubleRange("shelterDamping", 0.1D, 1.5D)
                            .defaultValue(0.78D)
                            .comment("Wind damping under shelter.")
                            .tooltip()
                            .forGetter(Environment::shelterDamping),
                    ConfigField.doubleRange("altitudeInfluence", 0.0D, 1.0D)
                            .defaultValue(0.18D)
                            .comment("Altitude influence on wind.")
                            .tooltip()
                            .forGetter(Environment::altitudeInfluence),
                    ConfigField.doubleRange("temperatureInfluence", 0.0D, 1.0D)
                            .defaultValue(0.12D)
                            .comment("Temperature influence on wind.")
                            .tooltip()
                            .forGetter(Environment::temperatureInfluence),
                    ConfigField.doubleRange("precipitationExposureBoost", 0.0D, 1.0D)
                            .defaultValue(0.2D)
                            .comment("Extra wind when exposed to precipitation.")
                            .tooltip()
                            .forGetter(Environment::precipitationExposureBoost),
                    ConfigField.doubleRange("minEnvironmentMultiplier", 0.2D, 2.0D)
                            .defaultValue(0.7D)
                            .comment("Minimum environment multiplier.")
                            .tooltip()
                            .forGetter(Environment::minEnvironmentMultiplier),
                    ConfigField.doubleRange("maxEnvironmentMultiplier", 0.2D, 3.0D)
                            .defaultValue(1.6D)
                            .comment("Maximum environment multiplier.")
                            .tooltip()
                            .forGetter(Environment::maxEnvironmentMultiplier),
                    ConfigField.intRange("environmentCacheTickStep", 1, 40)
                            .defaultValue(6)
                            .comment("Environment cache time step.")
                            .tooltip()
                            .forGetter(Environment::environmentCacheTickStep),
                    ConfigField.intRange("environmentCacheCellSize", 1, 16)
                            .defaultValue(4)
                            .comment("Environment cache spatial cell size.")
                            .tooltip()
                            .forGetter(Environment::environmentCacheCellSize)
            ).apply(instance, Environment::new),
            meta -> meta.directory("yumemigusa").fileName("leaf_trajectory_environment").format(ConfigStorageFormat.TOML)
    );

    /**
     * Tumble unit: sixteen values covering rendered tilt, the pitch, yaw and roll oscillations,
     * smoothing and camera-facing protection. tumbleEnabled defaults to false, while every other
     * field still carries its own default. Names ending in Degrees and Rad store angles in
     * different units; baseTiltDegrees 46 is about 0.80 radians, next to a primary pitch amplitude
     * of 0.42. Every frequency has a lower bound of 0.01, so none can be stored as zero.
     * maxTiltDegrees tops out at 89, one below baseTiltDegrees' 90.
     */
    public static final ConfigUnit<Tumble> TUMBLE_UNIT = ConfigRecordCodecBuilder.createClient(
            id("leaf_trajectory_tumble"),
            instance -> instance.group(
                    ConfigField.bool("tumbleEnabled")
                            .defaultValue(false)
                            .comment("Enable tumble rendering.")
                            .tooltip()
                            .forGetter(Tumble::tumbleEnabled),
                    ConfigField.doubleRange("tumbleIntensity", 0.0D, 3.0D)
                            .defaultValue(1.1D)
                            .comment("Global tumble intensity.")
                            .tooltip()
                            .forGetter(Tumble::tumbleIntensity),
                    ConfigField.doubleRange("baseTiltDegrees", 0.0D, 90.0D)
                            .defaultValue(46.0D)
                            .comment("Base tilt angle in degrees.")
                            .tooltip()
                            .forGetter(Tumble::baseTiltDegrees),
                    ConfigField.doubleRange("maxTiltDegrees", 0.0D, 89.0D)
                            .defaultValue(67.0D)
                            .comment("Maximum allowed tilt to avoid disappearing edge-on leaves.")
                            .tooltip()
                            .forGetter(Tumble::maxTiltDegrees),
                    ConfigField.doubleRange("pitchPrimaryAmplitudeRad", 0.0D, 2.0D)
                            .defaultValue(0.42D)
                            .comment("Primary pitch amplitude.")
                            .tooltip()
                            .forGetter(Tumble::pitchPrimaryAmplitudeRad),
                    ConfigField.doubleRange("pitchSecondaryAmplitudeRad", 0.0D, 1.0D)
                            .defaultValue(0.12D)
                            .comment("Secondary pitch amplitude.")
                            .tooltip()
                            .forGetter(Tumble::pitchSecondaryAmplitudeRad),
                    ConfigField.doubleRange("yawAmplitudeRad", 0.0D, 1.5D)
                            .defaultValue(0.3D)
                            .comment("Yaw amplitude.")
                            .tooltip()
                            .forGetter(Tumble::yawAmplitudeRad),
                    ConfigField.doubleRange("rollAmplitudeRad", 0.0D, 1.5D)
                            .defaultValue(0.26D)
                            .comment("Roll amplitude.")
                            .tooltip()
                            .forGetter(Tumble::rollAmplitudeRad),
                    ConfigField.doubleRange("pitchPrimaryFrequency", 0.01D, 1.0D)
                            .defaultValue(0.1D)
                            .comment("Primary pitch frequency.")
                            .tooltip()
                            .forGetter(Tumble::pitchPrimaryFrequency),
                    ConfigField.doubleRange("pitchSecondaryFrequency", 0.01D, 2.0D)
                            .defaultValue(0.32D)
                            .comment("Secondary pitch frequency.")
                            .tooltip()
                            .forGetter(Tumble::pitchSecondaryFrequency),
                    ConfigField.doubleRange("yawFrequency", 0.01D, 1.0D)
                            .defaultValue(0.07D)
                            .comment("Yaw frequency.")
                            .tooltip()
                            .forGetter(Tumble::yawFrequency),
                    ConfigField.doubleRange("rollFrequency", 0.01D, 2.0D)
                            .defaultValue(0.16D)
                            .comment("Roll frequency.")
                            .tooltip()
                            .forGetter(Tumble::rollFrequency),
                    ConfigField.bool("tumbleSmoothingEnabled")
                            .defaultValue(true)
                            .comment("Enable inertial smoothing for tumble angles to reduce abrupt motion.")
                            .tooltip()
                            .forGetter(Tumble::tumbleSmoothingEnabled),
                    ConfigField.doubleRange("tumbleSmoothingResponsiveness", 1.0D, 30.0D)
                            .defaultValue(8.0D)
                            .comment("Higher values track target angles faster; lower values look softer.")
                            .tooltip()
                            .forGetter(Tumble::tumbleSmoothingResponsiveness),
                    ConfigField.doubleRange("minFacingDot", 0.05D, 0.98D)
                            .defaultValue(0.22D)
                            .comment("Minimum camera-facing dot before applying protection.")
                            .tooltip()
                            .forGetter(Tumble::minFacingDot),
                    ConfigField.doubleRange("cameraFacingProtection", 0.0D, 1.0D)
                            .defaultValue(0.35D)
                            .comment("How aggressively to prevent edge-on disappearance.")
                            .tooltip()
                            .forGetter(Tumble::cameraFacingProtection)
            ).apply(instance, Tumble::new),
            meta -> meta.directory("yumemigusa").fileName("leaf_trajectory_tumble").format(ConfigStorageFormat.TOML)
    );

    /**
     * Performance unit: the GPU request, two enum presets, sampling intervals, and switches for
     * interpolation, wind reuse, distance culling and the environment cache. enumValue is given
     * the enum class, so each of those fields holds one of its constants; fallingLeavesCompatMode
     * defaults to OVERLAY and cpuOptimizationLevel to BALANCED. Both sample intervals are 1–8
     * ticks, with physics defaulting to 1 and render to 2. tumbleMaxDistance ranges over 8–256
     * with a default of 96.
     */
    public static final ConfigUnit<Performance> PERFORMANCE_UNIT = ConfigRecordCodecBuilder.createClient(
            id("leaf_trajectory_performance"),
            instance -> instance.group(
                    ConfigField.bool("useGpuTrajectoryWhenAvailable")
                            .defaultValue(false)
                            .comment("Enable GPU render takeover for leaf particles when available, while keeping cached CPU-like dynamics for trajectory consistency.")
                            .tooltip()
                            .forGetter(Performance::useGpuTrajectoryWhenAvailable),
                    ConfigField.enumValue("fallingLeavesCompatMode", FallingLeavesCompatMode.class)
                            .defaultValue(FallingLeavesCompatMode.OVERLAY)
                            .comment("How to integrate with the FallingLeaves mod when installed.")
                            .tooltip()
                            .forGetter(Performance::fallingLeavesCompatMode),
                    ConfigField.enumValue("cpuOptimizationLevel", CpuOptimizationLevel.class)
                            .defaultValue(CpuOptimizationLevel.BALANCED)
                            .comment("CPU optimization preset.")
                            .tooltip()
                            .forGetter(Performance::cpuOptimizationLevel),
                    ConfigField.intRange("physicsSampleIntervalTicks", 1, 8)
                            .defaultValue(1)
                            .comment("Ticks between physics wind/environment resampling.")
                            .tooltip()
                            .forGetter(Performance::physicsSampleIntervalTicks),
                    ConfigField.intRange("renderSampleIntervalTicks", 1, 8)
                            .defaultValue(2)
                            .comment("Ticks between render-side tumble resampling.")
                            .tooltip()
                            .forGetter(Performance::renderSampleIntervalTicks),
                    ConfigField.bool("smoothInterpolation")
                            .defaultValue(true)
                            .comment("Use real-time smooth interpolation for animation phases; disable to use tick-locked timing.")
                            .tooltip()
                            .forGetter(Performance::smoothInterpolation),
                    ConfigField.bool("reusePhysicsWindForRender")
                            .defaultValue(true)
                            .comment("Reuse physics cached wind in render to reduce per-frame cost.")
                            .tooltip()
                            .forGetter(Performance::reusePhysicsWindForRender),
                    ConfigField.bool("skipTumbleWhenFar")
                            .defaultValue(true)
                            .comment("Skip expensive tumble animation for far leaves.")
                            .tooltip()
                            .forGetter(Performance::skipTumbleWhenFar),
                    ConfigField.doubleRange("tumbleMaxDistance", 8.0D, 256.0D)
                            .defaultValue(96.0D)
                            .comment("Maximum tumble distance when distance culling is enabled.")
                            .tooltip()
                            .forGetter(Performance::tumbleMaxDistance),
                    ConfigField.bool("environmentCacheEnabled")
                            .defaultValue(true)
                            .comment("Enable environment multiplier cache.")
                            .tooltip()
                            .forGetter(Performance::environmentCacheEnabled)
            ).apply(instance, Performance::new),
            meta -> meta.directory("yumemigusa").fileName("leaf_trajectory_performance").format(ConfigStorageFormat.TOML)
    );

    /**
     * Private so that INSTANCE stays the only object. It sets nothing, because all state lives in
     * the static units and the static GPU flag.
     */
    private LeafTrajectoryConfig() {
    }

    /**
     * Always returns the same object, created during class initialization. Calling it registers
     * nothing; register() is a separate step.
     */
    public static LeafTrajectoryConfig get() {
        return INSTANCE;
    }

    /**
     * Hands all six units to ConfigManager.registerClient, one call each, in declaration order.
     * This is the only place in the class that registers units, so a newly added unit also needs a
     * line here.
     */
    public static void register() {
        ConfigManager.registerClient(GENERAL_UNIT);
        ConfigManager.registerClient(PHYSICS_UNIT);
        ConfigManager.registerClient(WIND_UNIT);
        ConfigManager.registerClient(ENVIRONMENT_UNIT);
        ConfigManager.registerClient(TUMBLE_UNIT);
        ConfigManager.registerClient(PERFORMANCE_UNIT);
    }

    /**
     * Reads the general unit's current record through get() on every call. No accessor here keeps
     * a copy, so two calls can return different values if the unit's record is replaced between
     * them.
     */
    public boolean enabled() {
        return GENERAL_UNIT.get().enabled();
    }

    public double visibilityBoost() {
        return GENERAL_UNIT.get().visibilityBoost();
    }

    public double globalWindStrength() {
        return GENERAL_UNIT.get().globalWindStrength();
    }

    public double sizeMultiplier() {
        return GENERAL_UNIT.get().sizeMultiplier();
    }

    public double lifetimeMultiplier() {
        return GENERAL_UNIT.get().lifetimeMultiplier();
    }

    public double initialFallSpeedMultiplier() {
        return GENERAL_UNIT.get().initialFallSpeedMultiplier();
    }

    /**
     * Physics accessors start here. The four friction accessors read the same unit but sit further
     * down, after the environment accessors.
     */
    public double baseSideStrength() {
        return PHYSICS_UNIT.get().baseSideStrength();
    }

    public double horizontalAccelerationMultiplier() {
        return PHYSICS_UNIT.get().horizontalAccelerationMultiplier();
    }

    public double gustBase() {
        return PHYSICS_UNIT.get().gustBase();
    }

    public double gustAgeMultiplier() {
        return PHYSICS_UNIT.get().gustAgeMultiplier();
    }

    public double gustAgeExponent() {
        return PHYSICS_UNIT.get().gustAgeExponent();
    }

    public double stormBoostMultiplier() {
        return PHYSICS_UNIT.get().stormBoostMultiplier();
    }

    public double horizontalMicroJitter() {
        return PHYSICS_UNIT.get().horizontalMicroJitter();
    }

    public double liftBase() {
        return PHYSICS_UNIT.get().liftBase();
    }

    public double liftSpeedInfluence() {
        return PHYSICS_UNIT.get().liftSpeedInfluence();
    }

    public double liftWindInfluence() {
        return PHYSICS_UNIT.get().liftWindInfluence();
    }

    public double liftOscillationScale() {
        return PHYSICS_UNIT.get().liftOscillationScale();
    }

    public double liftAgeEnvelopeSharpness() {
        return PHYSICS_UNIT.get().liftAgeEnvelopeSharpness();
    }

    /**
     * Wind accessors. Each returns the same-named component of the Wind record unchanged, with no
     * scaling in this class.
     */
    public double windTemporalScale() {
        return WIND_UNIT.get().windTemporalScale();
    }

    public double windAgeTemporalScale() {
        return WIND_UNIT.get().windAgeTemporalScale();
    }

    public double windMacroScale() {
        return WIND_UNIT.get().windMacroScale();
    }

    public double windMicroScale() {
        return WIND_UNIT.get().windMicroScale();
    }

    public double windMicroFrequency() {
        return WIND_UNIT.get().windMicroFrequency();
    }

    public double chunkStrengthMin() {
        return WIND_UNIT.get().chunkStrengthMin();
    }

    public double chunkStrengthMax() {
        return WIND_UNIT.get().chunkStrengthMax();
    }

    public double chunkDriftSpeed() {
        return WIND_UNIT.get().chunkDriftSpeed();
    }

    public double chunkDriftAmplitude() {
        return WIND_UNIT.get().chunkDriftAmplitude();
    }

    /**
     * Environment accessors. environmentCacheTickStep and environmentCacheCellSize return int,
     * matching their intRange fields, so callers get whole numbers of at least 1.
     */
    public double rainWindInfluence() {
        return ENVIRONMENT_UNIT.get().rainWindInfluence();
    }

    public double thunderWindInfluence() {
        return ENVIRONMENT_UNIT.get().thunderWindInfluence();
    }

    public boolean seasonalCycleEnabled() {
        return ENVIRONMENT_UNIT.get().seasonalCycleEnabled();
    }

    public double seasonalWindMin() {
        return ENVIRONMENT_UNIT.get().seasonalWindMin();
    }

    public double seasonalWindMax() {
        return ENVIRONMENT_UNIT.get().seasonalWindMax();
    }

    public double openSkyBoost() {
        return ENVIRONMENT_UNIT.get().openSkyBoost();
    }

    public double shelterDamping() {
        return ENVIRONMENT_UNIT.get().shelterDamping();
    }

    public double altitudeInfluence() {
        return ENVIRONMENT_UNIT.get().altitudeInfluence();
    }

    public double temperatureInfluence() {
        return ENVIRONMENT_UNIT.get().temperatureInfluence();
    }

    public double precipitationExposureBoost() {
        return ENVIRONMENT_UNIT.get().precipitationExposureBoost();
    }

    public double minEnvironmentMultiplier() {
        return ENVIRONMENT_UNIT.get().minEnvironmentMultiplier();
    }

    public double maxEnvironmentMultiplier() {
        return ENVIRONMENT_UNIT.get().maxEnvironmentMultiplier();
    }

    public int environmentCacheTickStep() {
        return ENVIRONMENT_UNIT.get().environmentCacheTickStep();
    }

    public int environmentCacheCellSize() {
        return ENVIRONMENT_UNIT.get().environmentCacheCellSize();
    }

    /**
     * These four read PHYSICS_UNIT even though they sit among the later accessors. The Physics
     * record holds them as its last four components.
     */
    public double baseFriction() {
        return PHYSICS_UNIT.get().baseFriction();
    }

    public double stormFrictionScale() {
        return PHYSICS_UNIT.get().stormFrictionScale();
    }

    public double maxFriction() {
        return PHYSICS_UNIT.get().maxFriction();
    }

    public double frictionStormThreshold() {
        return PHYSICS_UNIT.get().frictionStormThreshold();
    }

    /**
     * Tumble accessors. Angles come back in the unit their name states, degrees for the tilt
     * values and radians for the Rad amplitudes, with no conversion here.
     */
    public boolean tumbleEnabled() {
        return TUMBLE_UNIT.get().tumbleEnabled();
    }

    public double tumbleIntensity() {
        return TUMBLE_UNIT.get().tumbleIntensity();
    }

    public double baseTiltDegrees() {
        return TUMBLE_UNIT.get().baseTiltDegrees();
    }

    public double maxTiltDegrees() {
        return TUMBLE_UNIT.get().maxTiltDegrees();
    }

    public double pitchPrimaryAmplitudeRad() {
        return TUMBLE_UNIT.get().pitchPrimaryAmplitudeRad();
    }

    public double pitchSecondaryAmplitudeRad() {
        return TUMBLE_UNIT.get().pitchSecondaryAmplitudeRad();
    }

    public double yawAmplitudeRad() {
        return TUMBLE_UNIT.get().yawAmplitudeRad();
    }

    public double rollAmplitudeRad() {
        return TUMBLE_UNIT.get().rollAmplitudeRad();
    }

    public double pitchPrimaryFrequency() {
        return TUMBLE_UNIT.get().pitchPrimaryFrequency();
    }

    public double pitchSecondaryFrequency() {
        return TUMBLE_UNIT.get().pitchSecondaryFrequency();
    }

    public double yawFrequency() {
        return TUMBLE_UNIT.get().yawFrequency();
    }

    public double rollFrequency() {
        return TUMBLE_UNIT.get().rollFrequency();
    }

    public boolean tumbleSmoothingEnabled() {
        return TUMBLE_UNIT.get().tumbleSmoothingEnabled();
    }

    public double tumbleSmoothingResponsiveness() {
        return TUMBLE_UNIT.get().tumbleSmoothingResponsiveness();
    }

    public double minFacingDot() {
        return TUMBLE_UNIT.get().minFacingDot();
    }

    public double cameraFacingProtection() {
        return TUMBLE_UNIT.get().cameraFacingProtection();
    }

    /**
     * Reports only the stored preference useGpuTrajectoryWhenAvailable, which defaults to false.
     * It does not tell whether the GPU path is running; gpuTrajectoryActive reports that.
     */
    public boolean gpuTrajectoryRequested() {
        return PERFORMANCE_UNIT.get().useGpuTrajectoryWhenAvailable();
    }

    public FallingLeavesCompatMode fallingLeavesCompatMode() {
        return PERFORMANCE_UNIT.get().fallingLeavesCompatMode();
    }

    /**
     * Reads the volatile static flag, not any unit. It stays false until
     * setGpuTrajectoryRuntimeActive(true) is called, whatever the stored request says; for
     * example, a request of true with no such call still reads false here.
     */
    public boolean gpuTrajectoryActive() {
        return gpuTrajectoryRuntimeActive;
    }

    /**
     * Static, unlike the other accessors, so it can be called without get(). The value lasts only
     * for the running process and resets to false on restart, because nothing writes it to a file.
     */
    public static void setGpuTrajectoryRuntimeActive(boolean active) {
        gpuTrajectoryRuntimeActive = active;
    }

    /**
     * Performance accessors from here on return the stored preset, interval and switch values
     * unchanged. The two interval accessors return ints in the 1–8 tick range declared on their
     * fields.
     */
    public CpuOptimizationLevel cpuOptimizationLevel() {
        return PERFORMANCE_UNIT.get().cpuOptimizationLevel();
    }

    public int physicsSampleIntervalTicks() {
        return PERFORMANCE_UNIT.get().physicsSampleIntervalTicks();
    }

    public int renderSampleIntervalTicks() {
        return PERFORMANCE_UNIT.get().renderSampleIntervalTicks();
    }

    public boolean reusePhysicsWindForRender() {
        return PERFORMANCE_UNIT.get().reusePhysicsWindForRender();
    }

    public boolean smoothInterpolation() {
        return PERFORMANCE_UNIT.get().smoothInterpolation();
    }

    public boolean skipTumbleWhenFar() {
        return PERFORMANCE_UNIT.get().skipTumbleWhenFar();
    }

    public double tumbleMaxDistance() {
        return PERFORMANCE_UNIT.get().tumbleMaxDistance();
    }

    public boolean environmentCacheEnabled() {
        return PERFORMANCE_UNIT.get().environmentCacheEnabled();
    }

    /**
     * Builds every unit id in the "yumemigusa" namespace from the given path; for example,
     * "leaf_trajectory_general" becomes the id for the general unit, and the same text is used as
     * that unit's file name. It is a static method, so the static field initializers above can
     * call it without reading any initialized field.
     */
    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("yumemigusa", path);
    }

    /**
     * Component order must stay in step with the field order in GENERAL_UNIT's group, because
     * General::new takes the values in that order.
     */
    public record General(
            boolean enabled,
            double visibilityBoost,
            double globalWindStrength,
            double sizeMultiplier,
            double lifetimeMultiplier,
            double initialFallSpeedMultiplier
    ) {
    }

    /**
     * Sixteen components in the same order as PHYSICS_UNIT's fields; the last four are the
     * friction values.
     */
    public record Physics(
            double baseSideStrength,
            double horizontalAccelerationMultiplier,
            double gustBase,
            double gustAgeMultiplier,
            double gustAgeExponent,
            double stormBoostMultiplier,
            double horizontalMicroJitter,
            double liftBase,
            double liftSpeedInfluence,
            double liftWindInfluence,
            double liftOscillationScale,
            double liftAgeEnvelopeSharpness,
            double baseFriction,
            double stormFrictionScale,
            double maxFriction,
            double frictionStormThreshold
    ) {
    }

    /**
     * Nine components in the same order as WIND_UNIT's fields, all doubles, so a reordering here
     * would still line up by type but not by meaning.
     */
    public record Wind(
            double windTemporalScale,
            double windAgeTemporalScale,
            double windMacroScale,
            double windMicroScale,
            double windMicroFrequency,
            double chunkStrengthMin,
            double chunkStrengthMax,
            double chunkDriftSpeed,
            double chunkDriftAmplitude
    ) {
    }

    /**
     * Fourteen components in ENVIRONMENT_UNIT's field order. The boolean sits third and the two
     * ints come last, matching the intRange fields.
     */
    public record Environment(
            double rainWindInfluence,
            double thunderWindInfluence,
            boolean seasonalCycleEnabled,
            double seasonalWindMin,
            double seasonalWindMax,
            double openSkyBoost,
            double shelterDamping,
            double altitudeInfluence,
            double temperatureInfluence,
            double precipitationExposureBoost,
            double minEnvironmentMultiplier,
            double maxEnvironmentMultiplier,
            int environmentCacheTickStep,
            int environmentCacheCellSize
    ) {
    }

    /**
     * Sixteen components matching TUMBLE_UNIT's field order. The two booleans sit first and
     * thirteenth, as they do in the field list.
     */
    public record Tumble(
            boolean tumbleEnabled,
            double tumbleIntensity,
            double baseTiltDegrees,
            double maxTiltDegrees,
            double pitchPrimaryAmplitudeRad,
            double pitchSecondaryAmplitudeRad,
            double yawAmplitudeRad,
            double rollAmplitudeRad,
            double pitchPrimaryFrequency,
            double pitchSecondaryFrequency,
            double yawFrequency,
            double rollFrequency,
            boolean tumbleSmoothingEnabled,
            double tumbleSmoothingResponsiveness,
            double minFacingDot,
            double cameraFacingProtection
    ) {
    }

    /**
     * Ten components matching PERFORMANCE_UNIT's field order, including the two enum types that
     * its enumValue fields hold.
     */
    public record Performance(
            boolean useGpuTrajectoryWhenAvailable,
            FallingLeavesCompatMode fallingLeavesCompatMode,
            CpuOptimizationLevel cpuOptimizationLevel,
            int physicsSampleIntervalTicks,
            int renderSampleIntervalTicks,
            boolean smoothInterpolation,
            boolean reusePhysicsWindForRender,
            boolean skipTumbleWhenFar,
            double tumbleMaxDistance,
            boolean environmentCacheEnabled
    ) {
    }

    /**
     * Presets for the cpuOptimizationLevel field, which defaults to BALANCED. This class gives the
     * constants no behaviour; it only returns the chosen one.
     */
    public enum CpuOptimizationLevel {
        OFF,
        BALANCED,
        AGGRESSIVE
    }
}
