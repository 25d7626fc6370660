// Stand-in for Minecraft's TextureManager (the host game is not available here): the stand-in renderer keeps no
// textures, so nothing is asked of it.
package net.minecraft.client.renderer.texture;

public class TextureManager {
}
