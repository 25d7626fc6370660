// Stand-in for oelib's ShaderRegister (the config library cc.sighs.oelib is not available here): loads a core
// shader and hands it on; the stand-in renderer has no GL context to wait for, so this happens at once.
package cc.sighs.oelib.registry.extra;

import com.mojang.blaze3d.vertex.VertexFormat;

import java.io.IOException;
import java.util.function.Consumer;

import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;

public final class ShaderRegister {
    private ShaderRegister() {
    }

    public static void register(ResourceLocation id, VertexFormat format, Consumer<ShaderInstance> callback) {
        try {
            callback.accept(new ShaderInstance(id, format));
        } catch (IOException e) {
            System.err.println("Could not load shader " + id + ": " + e.getMessage());
        }
    }
}
