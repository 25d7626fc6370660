// Stand-in for Minecraft's Particle (the host game is not available here): position, velocity, an age that
// counts up to the lifetime and removal, gravity, friction, a box, and a move that stops at the level's ground.
package net.minecraft.client.particle;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Random;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.phys.Vec3;

public abstract class Particle {
    protected final ClientLevel level;
    protected final Random random = new Random();
    protected double xo;
    protected double yo;
    protected double zo;
    protected double x;
    protected double y;
    protected double z;
    protected double xd;
    protected double yd;
    protected double zd;
    protected boolean onGround;
    protected boolean removed;
    protected float bbWidth = 0.2f;
    protected float bbHeight = 0.2f;
    protected int lifetime = 40;
    protected int age;
    protected float gravity;
    protected float friction = 0.98f;

    protected Particle(ClientLevel level, double x, double y, double z) {
        this.level = level;
        this.x = this.xo = x;
        this.y = this.yo = y;
        this.z = this.zo = z;
    }

    protected Particle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
        this(level, x, y, z);
        this.xd = xd;
        this.yd = yd;
        this.zd = zd;
    }

    /** Remembers the previous position and counts the age up to the lifetime; each particle adds its own motion. */
    public void tick() {
        xo = x;
        yo = y;
        zo = z;
        if (age++ >= lifetime) {
            remove();
        }
    }

    public abstract void render(VertexConsumer buffer, Camera camera, float partialTick);

    public abstract ParticleRenderType getRenderType();

    public void move(double dx, double dy, double dz) {
        double ground = level.getGroundHeight();
        onGround = y + dy <= ground;
        if (onGround) {
            dy = ground - y;
            yd = 0.0;
        }
        x += dx;
        y += dy;
        z += dz;
    }

    protected void setSize(float width, float height) {
        bbWidth = width;
        bbHeight = height;
    }

    public void remove() {
        removed = true;
    }

    public int getLifetime() {
        return lifetime;
    }

    public Vec3 position() {
        return new Vec3(x, y, z);
    }

    public Vec3 velocity() {
        return new Vec3(xd, yd, zd);
    }
}
