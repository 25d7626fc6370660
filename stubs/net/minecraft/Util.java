// Stand-in for Minecraft's Util (the host game is not available here): the wall clock only.
package net.minecraft;

public final class Util {
    private Util() {
    }

    public static long getMillis() {
        return System.nanoTime() / 1_000_000L;
    }
}
