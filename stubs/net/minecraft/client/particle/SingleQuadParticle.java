// Stand-in for Minecraft's SingleQuadParticle (the host game is not available here): a quad that faces the camera.
package net.minecraft.client.particle;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Writes only the corner positions, with no texture coordinates, colour or light per vertex as
 * Minecraft's writes, and ignores the particle's roll angle.
 */
public abstract class SingleQuadParticle extends Particle {
    private static final float[][] CORNERS = {{1, -1}, {1, 1}, {-1, 1}, {-1, -1}};

    protected float quadSize = 0.1f;

    protected SingleQuadParticle(ClientLevel level, double x, double y, double z) {
        super(level, x, y, z);
    }

    protected SingleQuadParticle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
        super(level, x, y, z, xd, yd, zd);
    }

    @Override
    public void render(VertexConsumer buffer, Camera camera, float partialTick) {
        Quaternionf rotation = new Quaternionf(camera.rotation());
        this.renderRotatedQuad(buffer, camera, rotation, partialTick);
    }

    protected void renderRotatedQuad(VertexConsumer buffer, Camera camera, Quaternionf rotation, float partialTick) {
        Vec3 cam = camera.getPosition();
        float px = (float) (Mth.lerp(partialTick, xo, x) - cam.x);
        float py = (float) (Mth.lerp(partialTick, yo, y) - cam.y);
        float pz = (float) (Mth.lerp(partialTick, zo, z) - cam.z);
        float size = getQuadSize(partialTick);
        for (float[] corner : CORNERS) {
            Vector3f v = new Vector3f(corner[0], corner[1], 0.0f).rotate(rotation).mul(size).add(px, py, pz);
            buffer.addVertex(v.x, v.y, v.z);
        }
    }

    public float getQuadSize(float partialTick) {
        return quadSize;
    }
}
