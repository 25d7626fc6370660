/*
 * Registers the mod with NeoForge; the constructor only calls Yumemigusa.init() and leaves the
 * event bus unused.
 */
package com.brivevan.yumemigusa.neoforge;

import com.brivevan.yumemigusa.Yumemigusa;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;

@Mod("yumemigusa")
public class YumemigusaNeoForge {
    public YumemigusaNeoForge(IEventBus eventBus) {
        Yumemigusa.init();
    }
}
