// Stand-in for Minecraft's CherryParticle (the host game is not available here): a cherry leaf that sways gently
// as it falls, then slows by its friction after each move.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;

public class CherryParticle extends TextureSheetParticle {
    private final double swayPhase = random.nextDouble() * Math.PI * 2.0;

    public CherryParticle(ClientLevel level, double x, double y, double z, SpriteSet sprites) {
        super(level, x, y, z);
        this.lifetime = 300;
        this.gravity = 0.002f;
        this.yd = -0.02;
        this.quadSize = 0.1f;
    }

    @Override
    public ParticleRenderType getRenderType() {
        return ParticleRenderType.PARTICLE_SHEET_OPAQUE;
    }

    @Override
    public void tick() {
        super.tick();
        if (removed) {
            return;
        }
        double sway = Math.sin(age * 0.1 + swayPhase) * 0.001;
        xd += sway;
        zd += sway * 0.5;
        yd -= gravity;
        this.move(xd, yd, zd);
        xd *= friction;
        yd *= friction;
        zd *= friction;
    }
}
