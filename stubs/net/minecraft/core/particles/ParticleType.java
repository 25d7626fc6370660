// Stand-in for Minecraft's ParticleType (the host game is not available here): a particle kind, with no behaviour.
package net.minecraft.core.particles;

public class ParticleType<T> {
}
