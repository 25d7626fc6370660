// Stand-in for Minecraft's ParticleRenderType (the host game is not available here): a sheet sets the render
// state and begins a buffer of particle quads.
package net.minecraft.client.particle;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureManager;

/**
 * Offers only the two particle sheets, and the translucent one enables blending without the
 * default blend function that Minecraft also sets.
 */
public interface ParticleRenderType {
    ParticleRenderType PARTICLE_SHEET_OPAQUE = sheet("PARTICLE_SHEET_OPAQUE", false);
    ParticleRenderType PARTICLE_SHEET_TRANSLUCENT = sheet("PARTICLE_SHEET_TRANSLUCENT", true);

    BufferBuilder begin(Tesselator tesselator, TextureManager textureManager);

    private static ParticleRenderType sheet(String name, boolean translucent) {
        return new ParticleRenderType() {
            @Override
            public BufferBuilder begin(Tesselator tesselator, TextureManager textureManager) {
                RenderSystem.depthMask(true);
                RenderSystem.setShader(GameRenderer::getParticleShader);
                RenderSystem.setShaderTexture(0, TextureAtlas.LOCATION_PARTICLES);
                if (translucent) {
                    RenderSystem.enableBlend();
                } else {
                    RenderSystem.disableBlend();
                }
                return tesselator.begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.PARTICLE);
            }

            @Override
            public String toString() {
                return name;
            }
        };
    }
}
