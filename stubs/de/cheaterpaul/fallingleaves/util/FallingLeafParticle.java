// Stand-in for the NeoForge Falling Leaves mod's leaf particle (that mod is not available here): a leaf that
// drifts down with its own gentle sway and air drag, and renders its own camera-facing quad.
package de.cheaterpaul.fallingleaves.util;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;

import org.joml.Quaternionf;

public class FallingLeafParticle extends TextureSheetParticle {
    public FallingLeafParticle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd, SpriteSet sprites) {
        super(level, x, y, z, xd, yd, zd);
        this.lifetime = 200;
        this.gravity = 0.1f;
        this.quadSize = 0.15f;
    }

    @Override
    public ParticleRenderType getRenderType() {
        return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
    }

    @Override
    public void tick() {
        super.tick();
        if (removed) {
            return;
        }
        xd = xd * 0.96;
        yd = yd * 0.96 - 0.04 * gravity;
        zd = zd * 0.96 + Math.cos(age * 0.15) * 0.0008;
        this.move(xd, yd, zd);
    }

    @Override
    public void render(VertexConsumer buffer, Camera camera, float partialTick) {
        Quaternionf rotation = new Quaternionf(camera.rotation());
        super.renderRotatedQuad(buffer, camera, rotation, partialTick);
    }
}
