// Stand-in for Blaze3D's RenderSystem (Minecraft's renderer is not available here): keeps the state it is given.
package com.mojang.blaze3d.systems;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;

public final class RenderSystem {
    private static final Map<Integer, ResourceLocation> SHADER_TEXTURES = new HashMap<>();
    private static Supplier<ShaderInstance> shader = () -> null;
    private static boolean blend;
    private static boolean depthMask = true;

    private RenderSystem() {
    }

    public static void setShader(Supplier<ShaderInstance> supplier) {
        shader = supplier;
    }

    public static ShaderInstance getShader() {
        return shader.get();
    }

    public static void setShaderTexture(int unit, ResourceLocation texture) {
        SHADER_TEXTURES.put(unit, texture);
    }

    public static ResourceLocation getShaderTexture(int unit) {
        return SHADER_TEXTURES.get(unit);
    }

    public static void enableBlend() {
        blend = true;
    }

    public static void disableBlend() {
        blend = false;
    }

    public static boolean isBlendEnabled() {
        return blend;
    }

    /** The stand-in blends with one function only, source alpha over one minus source alpha. */
    public static void defaultBlendFunc() {
    }

    public static void depthMask(boolean enabled) {
        depthMask = enabled;
    }

    public static boolean isDepthMaskEnabled() {
        return depthMask;
    }
}
