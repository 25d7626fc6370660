/*
 * Holds the one leaf particle shader handed over by the shader registration callback; being ready
 * means only that a shader has been received.
 */
package com.brivevan.yumemigusa.client;

import cc.sighs.oelib.registry.extra.ShaderRegister;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;

import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;

public final class LeafGpuShaderRegistry {
    private static volatile ShaderInstance leafParticleShader;

    private LeafGpuShaderRegistry() {
    }

    public static ShaderInstance shader() {
        return leafParticleShader;
    }

    public static boolean ready() {
        return leafParticleShader != null;
    }

    /**
     * Replaces the held shader and closes the one it displaces, unless it is the same instance, so
     * a reload releases the old program; passing null closes the current shader and makes ready()
     * false.
     */
    public static void set(ShaderInstance shader) {
        ShaderInstance previous = leafParticleShader;
        leafParticleShader = shader;
        if (previous != null && previous != shader) {
            previous.close();
        }
    }

    public static void register() {
        ShaderRegister.register(ResourceLocation.fromNamespaceAndPath("yumemigusa", "particle_leaf_gpu"), DefaultVertexFormat.PARTICLE, LeafGpuShaderRegistry::set);
    }
}
