// Stand-in for Minecraft's ClientLevel (the host game is not available here): a flat level whose time, weather,
// biome, roof and ground the host sets.
package net.minecraft.client.multiplayer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;

public class ClientLevel {
    private long gameTime;
    private float rainLevel;
    private float thunderLevel;
    private int seaLevel = 63;
    private int minBuildHeight = -64;
    private int maxBuildHeight = 320;
    private final double groundHeight = 64.0;
    /** Blocks below this height are sheltered; the minimum build height leaves the whole sky open. */
    private int roofHeight = minBuildHeight;
    private Holder<Biome> biome = Holder.direct(new Biome(0.8f));

    public void tick() {
        gameTime++;
    }

    public long getGameTime() {
        return gameTime;
    }

    public void setGameTime(long gameTime) {
        this.gameTime = gameTime;
    }

    public float getRainLevel(float partialTick) {
        return rainLevel;
    }

    public void setRainLevel(float rainLevel) {
        this.rainLevel = rainLevel;
    }

    public float getThunderLevel(float partialTick) {
        return thunderLevel;
    }

    public void setThunderLevel(float thunderLevel) {
        this.thunderLevel = thunderLevel;
    }

    public int getSeaLevel() {
        return seaLevel;
    }

    public int getMinBuildHeight() {
        return minBuildHeight;
    }

    public int getMaxBuildHeight() {
        return maxBuildHeight;
    }

    public double getGroundHeight() {
        return groundHeight;
    }

    public void setRoofHeight(int roofHeight) {
        this.roofHeight = roofHeight;
    }

    public boolean canSeeSky(BlockPos pos) {
        return pos.getY() >= roofHeight;
    }

    public boolean isRainingAt(BlockPos pos) {
        return rainLevel > 0.2f && canSeeSky(pos);
    }

    public Holder<Biome> getBiome(BlockPos pos) {
        return biome;
    }

    public void setBiome(Biome biome) {
        this.biome = Holder.direct(biome);
    }
}
