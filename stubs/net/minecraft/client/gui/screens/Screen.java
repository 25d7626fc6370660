// Stand-in for Minecraft's Screen (the host game is not available here): a screen that draws nothing; closing it
// clears the display.
package net.minecraft.client.gui.screens;

import net.minecraft.client.Minecraft;

public class Screen {
    protected final Minecraft minecraft = Minecraft.getInstance();

    public void init() {
    }

    public void onClose() {
        minecraft.setScreen(null);
    }
}
