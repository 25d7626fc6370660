// Stand-in for Blaze3D's DefaultVertexFormat (Minecraft's renderer is not available here): the particle format.
package com.mojang.blaze3d.vertex;

public final class DefaultVertexFormat {
    public static final VertexFormat PARTICLE = new VertexFormat("Position", "UV0", "Color", "UV2");

    private DefaultVertexFormat() {
    }
}
