/*
 * Declares an empty interface that particle classes can implement as a marker.
 */
package com.brivevan.yumemigusa.compat;

public interface YumemigusaFallingLeafParticle {
}
