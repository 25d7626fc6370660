// Stand-in for the NeoForge Falling Leaves mod's LeafTypeLoader (that mod is not available here): its leaf atlas.
package de.cheaterpaul.fallingleaves.data;

import net.minecraft.resources.ResourceLocation;

public class LeafTypeLoader {
    public static final ResourceLocation LEAVES_ATLAS = ResourceLocation.fromNamespaceAndPath("fallingleaves", "textures/atlas/leaves.png");
}
