/*
 * Fabric entry point that runs the shared Yumemigusa.init() when Fabric initializes the mod.
 */
package com.brivevan.yumemigusa.fabric;

import com.brivevan.yumemigusa.Yumemigusa;

import net.fabricmc.api.ModInitializer;

public class YumemigusaFabric implements ModInitializer {
    @Override
    public void onInitialize() {
        Yumemigusa.init();
    }
}
