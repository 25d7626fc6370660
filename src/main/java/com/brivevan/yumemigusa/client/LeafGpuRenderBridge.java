/*
 * Supplies two particle render types that draw leaf quads with the registered leaf shader once it
 * has loaded, and with the vanilla particle shader until then. The shader is chosen inside the
 * supplier each time a sheet begins, so a shader that arrives later is picked up without
 * rebuilding either type. isGpuTrajectoryActive decides whether the GPU path is in use and writes
 * that answer back into the config's runtime flag on every call, so callers that ask each tick
 * keep that flag current.
 */
package com.brivevan.yumemigusa.client;

import com.brivevan.yumemigusa.config.LeafTrajectoryConfig;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureManager;

public final class LeafGpuRenderBridge {
    /**
     * Opaque sheet: writes depth and turns blending off. Both sheets bind the particle atlas and
     * begin QUADS in the vanilla PARTICLE vertex format, the same format the leaf shader is
     * registered with.
     */
    private static final ParticleRenderType GPU_PARTICLE_SHEET_OPAQUE = new ParticleRenderType() {
        public BufferBuilder begin(Tesselator tesselator, TextureManager textureManager) {
            RenderSystem.depthMask(true);
            RenderSystem.setShader(() -> {
                if (LeafGpuShaderRegistry.ready()) {
                    return LeafGpuShaderRegistry.shader();
                }
                return GameRenderer.getParticleShader();
            });
            RenderSystem.setShaderTexture(0, TextureAtlas.LOCATION_PARTICLES);
            RenderSystem.disableBlend();
            return tesselator.begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.PARTICLE);
        }

        public String toString() {
            return "YUMEMIGUSA_LEAF_GPU_SHEET_OPAQUE";
        }
    };
    private static final ParticleRenderType GPU_PARTICLE_SHEET_TRANSLUCENT = new ParticleRenderType() {
        public BufferBuilder begin(Tesselator tesselator, TextureManager textureManager) {
            RenderSystem.depthMask(true);
            RenderSystem.setShader(() -> {
                if (LeafGpuShaderRegistry.ready()) {
                    return LeafGpuShaderRegistry.shader();
                }
                return GameRenderer.getParticleShader();
            });
            RenderSystem.setShaderTexture(0, TextureAtlas.LOCATION_PARTICLES);
            // The translucent sheet blends with the default function but still writes depth,
            // unlike a typical translucent pass.
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            return tesselator.begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.PARTICLE);
        }

        public String toString() {
            return "YUMEMIGUSA_LEAF_GPU_SHEET_TRANSLUCENT";
        }
    };

    private LeafGpuRenderBridge() {
    }

    /**
     * When GPU trajectory is not requested, this clears the runtime flag and reports false without
     * consulting the shader. Otherwise it is active only after the leaf shader has been delivered
     * to the registry.
     */
    public static boolean isGpuTrajectoryActive(LeafTrajectoryConfig config) {
        if (!config.gpuTrajectoryRequested()) {
            LeafTrajectoryConfig.setGpuTrajectoryRuntimeActive(false);
            return false;
        }
        boolean active = LeafGpuShaderRegistry.ready();
        LeafTrajectoryConfig.setGpuTrajectoryRuntimeActive(active);
        return active;
    }

    public static ParticleRenderType gpuRenderType() {
        return GPU_PARTICLE_SHEET_TRANSLUCENT;
    }

    public static ParticleRenderType gpuRenderTypeOpaque() {
        return GPU_PARTICLE_SHEET_OPAQUE;
    }
}
