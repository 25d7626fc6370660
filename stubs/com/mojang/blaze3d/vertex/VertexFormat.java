// Stand-in for Blaze3D's VertexFormat (Minecraft's renderer is not available here): the attribute names of a vertex.
package com.mojang.blaze3d.vertex;

import java.util.List;

public class VertexFormat {
    private final List<String> attributeNames;

    public VertexFormat(String... attributeNames) {
        this.attributeNames = List.of(attributeNames);
    }

    public List<String> getElementAttributeNames() {
        return attributeNames;
    }

    public enum Mode {
        QUADS
    }
}
