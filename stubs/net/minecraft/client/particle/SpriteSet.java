// Stand-in for Minecraft's SpriteSet (the host game is not available here): the stand-in renderer has no sprites,
// so nothing is asked of it.
package net.minecraft.client.particle;

public interface SpriteSet {
}
