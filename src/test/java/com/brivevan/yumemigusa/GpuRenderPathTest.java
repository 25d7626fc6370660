/*
 * Checks which particle render type a leaf gets once the GPU trajectory setting is requested. Each
 * test resets to defaults and turns the request on. The begin helper spawns a leaf and begins its
 * render type, so RenderSystem reflects that sheet's shader, blend, depth mask and texture. The
 * tests then compare the result with the shader registry's state: loaded, closed by set(null), or
 * loaded with the request switched off.
 */
package com.brivevan.yumemigusa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brivevan.yumemigusa.client.LeafGpuRenderBridge;
import com.brivevan.yumemigusa.client.LeafGpuShaderRegistry;
import com.brivevan.yumemigusa.config.LeafTrajectoryConfig;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.Tesselator;

import de.cheaterpaul.fallingleaves.data.LeafTypeLoader;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureManager;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class GpuRenderPathTest {
    /**
     * A fresh level comes with each test instance and is reused by every begin call within that
     * test.
     */
    private final ClientLevel level = new ClientLevel();

    @BeforeEach
    void gpuRequested() throws Exception {
        Fixtures.reset();
        Fixtures.set("performance", "useGpuTrajectoryWhenAvailable", true);
    }

    /**
     * Spawns a motionless leaf at (0.5, 80, 0.5) and begins its render type, so RenderSystem state
     * afterwards is whatever that sheet sets up.
     */
    private ParticleRenderType begin(Fixtures.Spawner spawner) {
        Particle leaf = spawner.spawn(level, 0.5, 80, 0.5, 0, 0, 0);
        ParticleRenderType type = leaf.getRenderType();
        type.begin(Tesselator.getInstance(), new TextureManager());
        return type;
    }

    @Test
    void leavesTakeTheLeafShaderSheetsOnceTheShaderIsLoaded() {
        // A cherry leaf takes the opaque GPU sheet: the registry's shader, blending off, and the
        // vanilla particle atlas bound to texture unit 0.
        assertEquals("YUMEMIGUSA_LEAF_GPU_SHEET_OPAQUE", begin(Fixtures.CHERRY).toString());
        assertSame(LeafGpuShaderRegistry.shader(), RenderSystem.getShader());
        assertFalse(RenderSystem.isBlendEnabled());
        assertEquals(TextureAtlas.LOCATION_PARTICLES, RenderSystem.getShaderTexture(0));
        assertTrue(LeafTrajectoryConfig.get().gpuTrajectoryActive());

        assertEquals("YUMEMIGUSA_LEAF_GPU_SHEET_TRANSLUCENT", begin(Fixtures.FABRIC_LEAF).toString());
        assertTrue(RenderSystem.isBlendEnabled());
        assertTrue(RenderSystem.isDepthMaskEnabled());

        // The NeoForge falling-leaf particle has a sheet of its own that binds the Falling Leaves
        // atlas rather than the particle atlas.
        assertEquals("YUMEMIGUSA_FALLINGLEAVES_GPU_SHEET_TRANSLUCENT", begin(Fixtures.NEOFORGE_LEAF).toString());
        assertSame(LeafGpuShaderRegistry.shader(), RenderSystem.getShader());
        assertEquals(LeafTypeLoader.LEAVES_ATLAS, RenderSystem.getShaderTexture(0));
    }

    @Test
    void requestedButNotLoadedKeepsVanillaSheets() {
        ParticleRenderType gpuSheet = LeafGpuRenderBridge.gpuRenderTypeOpaque();
        var shader = LeafGpuShaderRegistry.shader();
        // Clearing the registry is expected to close the previous shader, and after that leaves go
        // back to the vanilla sheets.
        LeafGpuShaderRegistry.set(null);
        assertTrue(shader.isClosed());
        assertSame(ParticleRenderType.PARTICLE_SHEET_OPAQUE, begin(Fixtures.CHERRY));
        assertSame(ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT, begin(Fixtures.NEOFORGE_LEAF));
        assertFalse(LeafTrajectoryConfig.get().gpuTrajectoryActive());
        // A GPU sheet kept from before falls back to the vanilla particle shader when it begins
        // without a loaded shader.
        gpuSheet.begin(Tesselator.getInstance(), new TextureManager());
        assertSame(GameRenderer.getParticleShader(), RenderSystem.getShader());
    }

    @Test
    void runtimeFlagFollowsTheRequestEvenWithTheShaderReady() {
        LeafTrajectoryConfig config = LeafTrajectoryConfig.get();
        assertTrue(LeafGpuRenderBridge.isGpuTrajectoryActive(config));
        // Turning the request off while the shader is still loaded brings back the vanilla sheet
        // and clears the runtime flag on the same config object.
        Fixtures.set("performance", "useGpuTrajectoryWhenAvailable", false);
        assertTrue(LeafGpuShaderRegistry.ready());
        assertSame(ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT, begin(Fixtures.FABRIC_LEAF));
        assertFalse(config.gpuTrajectoryActive());
    }
}
