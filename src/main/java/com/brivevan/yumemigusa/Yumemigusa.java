package com.brivevan.yumemigusa;

import com.brivevan.yumemigusa.client.LeafGpuShaderRegistry;
import com.brivevan.yumemigusa.config.LeafTrajectoryConfig;

/**
 * Setup shared by the Fabric and NeoForge entry points.
 */
public final class Yumemigusa {
    private Yumemigusa() {
    }

    public static void init() {
        LeafTrajectoryConfig.register();
        LeafGpuShaderRegistry.register();
    }
}
