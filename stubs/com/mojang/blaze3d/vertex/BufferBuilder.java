// Stand-in for Blaze3D's BufferBuilder (Minecraft's renderer is not available here): keeps the vertices it is sent.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

import org.joml.Vector3f;

public class BufferBuilder implements VertexConsumer {
    private final List<Vector3f> vertices = new ArrayList<>();

    @Override
    public VertexConsumer addVertex(float x, float y, float z) {
        vertices.add(new Vector3f(x, y, z));
        return this;
    }

    public List<Vector3f> vertices() {
        return vertices;
    }
}
