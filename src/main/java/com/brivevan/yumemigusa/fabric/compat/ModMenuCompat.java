/*
 * Mod Menu integration: the factory opens an oelib ConfigScreen for the "yumemigusa" config on top
 * of the parent screen that Mod Menu passes in.
 */
package com.brivevan.yumemigusa.fabric.compat;

import cc.sighs.oelib.config.ui.screen.ConfigScreen;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

import net.minecraft.client.gui.screens.Screen;

public class ModMenuCompat implements ModMenuApi {
    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        return (Screen parent) -> new ConfigScreen(parent, "yumemigusa");
    }
}
