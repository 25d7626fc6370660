/*
 * Drives the config screen that the Mod Menu entrypoint from fabric.mod.json creates, the same way
 * a user would. It edits four entries, closes the screen, and checks four things: control goes
 * back to the parent, the edited values come back held to their ranges, the value reaches the
 * general TOML file, and registering again keeps the saved value.
 */
package com.brivevan.yumemigusa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cc.sighs.oelib.config.ui.screen.ConfigScreen;
import com.brivevan.yumemigusa.config.LeafTrajectoryConfig;
import com.terraformersmc.modmenu.api.ModMenuApi;

import java.nio.file.Files;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

import org.junit.jupiter.api.Test;

class ConfigScreenTest {
    @Test
    void modMenuScreenEditsSavesAndReturnsToItsParent() throws Exception {
        Fixtures.reset();
        Screen parent = new Screen();
        Minecraft minecraft = Minecraft.getInstance();
        minecraft.setScreen(parent);
        ConfigScreen screen = (ConfigScreen) ((ModMenuApi) Fixtures.entrypoint("modmenu")).getModConfigScreenFactory().create(parent);
        minecraft.setScreen(screen);

        Map<String, ConfigScreen.Entry> entries = screen.entries().stream()
                .collect(Collectors.toMap(ConfigScreen.Entry::key, Function.identity()));
        // 71 is the total key count of the six settings files (6 + 16 + 9 + 14 + 16 + 10), so
        // every key gets one entry.
        assertEquals(71, entries.size());
        assertEquals("1.1", entries.get("globalWindStrength").text());
        assertEquals("Global wind strength multiplier.", entries.get("globalWindStrength").tooltip());

        entries.get("globalWindStrength").setText("2.5");
        entries.get("tumbleEnabled").setText("true");
        // maxFriction 0.1 is below its allowed range and is expected back as 0.7; gustBase "windy"
        // is not a number and is expected to keep its 0.3 default.
        entries.get("maxFriction").setText("0.1");
        entries.get("gustBase").setText("windy");
        screen.onClose();

        assertSame(parent, minecraft.screen);
        LeafTrajectoryConfig config = LeafTrajectoryConfig.get();
        assertEquals(2.5, config.globalWindStrength());
        assertTrue(config.tumbleEnabled());
        assertEquals(0.7, config.maxFriction());
        assertEquals(0.3, config.gustBase());
        assertTrue(Files.readString(Fixtures.CONFIG.resolve("leaf_trajectory_general.toml")).contains("globalWindStrength = 2.5"));
        // Registering again reads the saved file, so 2.5 surviving shows the screen wrote to disk
        // and did not only change memory.
        LeafTrajectoryConfig.register();
        assertEquals(2.5, config.globalWindStrength());
    }
}
