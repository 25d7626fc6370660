// Stand-in for Minecraft's GameRenderer (the host game is not available here): the vanilla particle shader, read
// from the class path on first use.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;

import java.io.IOException;
import java.io.UncheckedIOException;

import net.minecraft.resources.ResourceLocation;

public class GameRenderer {
    private static ShaderInstance particleShader;

    public static synchronized ShaderInstance getParticleShader() {
        if (particleShader == null) {
            try {
                particleShader = new ShaderInstance(ResourceLocation.withDefaultNamespace("particle"), DefaultVertexFormat.PARTICLE);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return particleShader;
    }
}
