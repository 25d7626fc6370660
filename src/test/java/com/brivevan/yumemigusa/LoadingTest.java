/*
 * Checks startup and settings loading from an empty config folder with no shader. The Fabric path
 * takes its main entrypoint from fabric.mod.json. The NeoForge path constructs the mod class with
 * a new event bus after matching its @Mod id to neoforge.mods.toml. Both must leave all six TOML
 * files on disk and the leaf shader ready. Other tests check that a missing shader stays unloaded,
 * that the target particles carry the woven-in interfaces and fields, and how written, counted and
 * out-of-range settings behave.
 */
package com.brivevan.yumemigusa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cc.sighs.oelib.registry.extra.ShaderRegister;
import com.brivevan.yumemigusa.client.LeafGpuShaderRegistry;
import com.brivevan.yumemigusa.compat.YumemigusaFallingLeafParticle;
import com.brivevan.yumemigusa.config.FallingLeavesCompatMode;
import com.brivevan.yumemigusa.config.LeafTrajectoryConfig;
import com.brivevan.yumemigusa.neoforge.YumemigusaNeoForge;
import com.brivevan.yumemigusa.physics.LeafMotionState;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;

import java.nio.file.Files;
import java.util.List;

import net.fabricmc.api.ModInitializer;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.fml.common.Mod;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.tomlj.Toml;

class LoadingTest {
    /**
     * One TOML file per settings unit, each named leaf_trajectory_<unit>.toml.
     */
    private static final List<String> FILES = List.of("general", "physics", "wind", "environment", "tumble", "performance");

    @BeforeEach
    void emptyFolder() throws Exception {
        // Clearing the folder and the shader means each test must create both again for itself.
        Fixtures.clearConfig();
        LeafGpuShaderRegistry.set(null);
    }

    /**
     * Startup counts as loaded only when all six settings files exist and the shader registry
     * reports ready.
     */
    private static void assertLoaded() throws Exception {
        for (String name : FILES) {
            assertTrue(Files.exists(Fixtures.CONFIG.resolve("leaf_trajectory_" + name + ".toml")), name);
        }
        assertTrue(LeafGpuShaderRegistry.ready());
    }

    @Test
    void fabricStartsFromTheMainEntrypointOfFabricModJson() throws Exception {
        ((ModInitializer) Fixtures.entrypoint("main")).onInitialize();
        assertLoaded();
    }

    @Test
    void neoforgeConstructsTheModClassWithAnEventBus() throws Exception {
        // The mod id in neoforge.mods.toml must equal the @Mod value, since NeoForge matches the
        // class to the metadata by that id.
        try (var in = getClass().getClassLoader().getResourceAsStream("META-INF/neoforge.mods.toml")) {
            String modId = Toml.parse(in).getArray("mods").getTable(0).getString("modId");
            assertEquals(modId, YumemigusaNeoForge.class.getAnnotation(Mod.class).value());
        }
        new YumemigusaNeoForge(BusBuilder.builder().build());
        assertLoaded();
    }

    @Test
    void aMissingShaderLeavesTheVanillaPath() {
        // Registering a shader path that has no resources must leave the registry not ready, so
        // leaves keep the vanilla render path.
        ShaderRegister.register(ResourceLocation.fromNamespaceAndPath("yumemigusa", "missing"), DefaultVertexFormat.PARTICLE, LeafGpuShaderRegistry::set);
        assertFalse(LeafGpuShaderRegistry.ready());
    }

    @Test
    void theLoaderWeavesEveryParticleItTargets() {
        ClientLevel level = new ClientLevel();
        // A cherry particle only gains LeafMotionState. Each Falling Leaves particle is also
        // expected to be a YumemigusaFallingLeafParticle.
        assertInstanceOf(LeafMotionState.class, Fixtures.CHERRY.spawn(level, 0, 80, 0, 0, 0, 0));
        for (Fixtures.Spawner leaf : Fixtures.fallingLeaves()) {
            Object particle = leaf.spawn(level, 0, 80, 0, 0, 0, 0);
            assertInstanceOf(LeafMotionState.class, particle);
            assertInstanceOf(YumemigusaFallingLeafParticle.class, particle);
        }
        // A field whose name contains "yumemigusa" on SingleQuadParticle shows that state was
        // added to the base quad particle class.
        assertTrue(List.of(SingleQuadParticle.class.getDeclaredFields()).stream()
                .anyMatch(field -> field.getName().contains("yumemigusa")));
    }

    @Test
    void settingsFilesHoldEveryKeyWithItsCommentAndDefault() throws Exception {
        Yumemigusa.init();
        String general = Files.readString(Fixtures.CONFIG.resolve("leaf_trajectory_general.toml"));
        // Each key is written under its own comment line, with its default value.
        assertTrue(general.contains("# Enable custom leaf trajectory system.\nenabled = true\n"), general);
        int keys = 0;
        for (String name : FILES) {
            keys += Toml.parse(Fixtures.CONFIG.resolve("leaf_trajectory_" + name + ".toml")).keySet().size();
        }
        // The per-file key counts follow the FILES order: general 6, physics 16, wind 9,
        // environment 14, tumble 16, performance 10.
        assertEquals(6 + 16 + 9 + 14 + 16 + 10, keys);
        assertEquals(0.98, LeafTrajectoryConfig.get().baseFriction());
    }

    @Test
    void editedValuesComeBackHeldToTheirRanges() throws Exception {
        Yumemigusa.init();
        // The config object is taken before the edits and still reports the new values, so
        // registering again updates what callers already hold.
        LeafTrajectoryConfig config = LeafTrajectoryConfig.get();
        Fixtures.set("general", "globalWindStrength", 2.5);
        Fixtures.set("physics", "baseSideStrength", 99);
        Fixtures.set("environment", "environmentCacheCellSize", 0);
        Fixtures.set("performance", "fallingLeavesCompatMode", "\"OVERRIDE\"");
        Fixtures.set("performance", "cpuOptimizationLevel", "\"TURBO\"");
        Fixtures.set("tumble", "tumbleEnabled", "maybe");
        assertEquals(2.5, config.globalWindStrength());
        // Out-of-range values are expected back held to their ranges: baseSideStrength 99 becomes
        // 20.0, and a cell size of 0 becomes 1. An unknown level, TURBO, comes back as BALANCED,
        // and "maybe" for a boolean comes back false.
        assertEquals(20.0, config.baseSideStrength());
        assertEquals(1, config.environmentCacheCellSize());
        assertEquals(FallingLeavesCompatMode.OVERRIDE, config.fallingLeavesCompatMode());
        assertEquals(LeafTrajectoryConfig.CpuOptimizationLevel.BALANCED, config.cpuOptimizationLevel());
        assertFalse(config.tumbleEnabled());
        String physics = Files.readString(Fixtures.CONFIG.resolve("leaf_trajectory_physics.toml"));
        // The held value is written back to the physics file, so the file shows 20.0 instead of
        // the entered 99.
        assertTrue(physics.contains("baseSideStrength = 20.0"), physics);
    }
}
