// Stand-in for Minecraft's ShaderInstance (the host game is not available here): a core shader program read from
// assets/<namespace>/shaders/core/ on the class path. There is no GL context, so the program is only read and its
// vertex shader checked for an input per element of the vertex format.
package net.minecraft.client.renderer;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import net.minecraft.resources.ResourceLocation;

public class ShaderInstance implements AutoCloseable {
    private final String name;
    private boolean closed;

    public ShaderInstance(ResourceLocation id, VertexFormat format) throws IOException {
        this.name = id.toString();
        JsonObject program = new JsonParser().parse(read(id, id.getPath() + ".json")).getAsJsonObject();
        String vertex = read(id, program.get("vertex").getAsString() + ".vsh");
        read(id, program.get("fragment").getAsString() + ".fsh");
        for (String attribute : format.getElementAttributeNames()) {
            if (!vertex.matches("(?s).*\\bin\\s+\\w+\\s+" + attribute + "\\s*;.*")) {
                throw new IOException("Shader " + name + " has no input for " + attribute);
            }
        }
    }

    private static String read(ResourceLocation id, String file) throws IOException {
        int colon = file.indexOf(':');
        String namespace = colon < 0 ? id.getNamespace() : file.substring(0, colon);
        String path = "assets/" + namespace + "/shaders/core/" + file.substring(colon + 1);
        try (InputStream in = ShaderInstance.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) {
                throw new FileNotFoundException(path);
            }
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    public boolean isClosed() {
        return closed;
    }

    @Override
    public void close() {
        closed = true;
    }
}
