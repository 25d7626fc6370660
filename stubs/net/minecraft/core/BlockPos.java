// Stand-in for Minecraft's BlockPos (the host game is not available here): a block position and its packed form.
package net.minecraft.core;

public class BlockPos {
    private final int x;
    private final int y;
    private final int z;

    public BlockPos(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** Packs 26 bits of x, 26 of z and 12 of y into one long. */
    public static long asLong(int x, int y, int z) {
        return ((long) x & 0x3FFFFFFL) << 38 | ((long) z & 0x3FFFFFFL) << 12 | ((long) y & 0xFFFL);
    }

    public BlockPos above() {
        return new BlockPos(x, y + 1, z);
    }

    public int getY() {
        return y;
    }
}
