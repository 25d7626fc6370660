// Stand-in for Blaze3D's VertexConsumer (Minecraft's renderer is not available here): takes vertex positions.
package com.mojang.blaze3d.vertex;

public interface VertexConsumer {
    VertexConsumer addVertex(float x, float y, float z);
}
