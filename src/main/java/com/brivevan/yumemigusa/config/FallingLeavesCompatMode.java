/*
 * Defines an enum with two modes, OVERLAY and OVERRIDE.
 */
package com.brivevan.yumemigusa.config;

public enum FallingLeavesCompatMode {
    OVERLAY,
    OVERRIDE
}
