// Stand-in for oelib's ConfigManager (the config library cc.sighs.oelib is not available here): registers client
// units, reading each one's file and writing it back whole.
package cc.sighs.oelib.config;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public final class ConfigManager {
    private static final Map<ResourceLocation, ConfigUnit<?>> CLIENT_UNITS = new LinkedHashMap<>();

    private ConfigManager() {
    }

    public static void registerClient(ConfigUnit<?> unit) {
        try {
            unit.load();
            unit.save();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        CLIENT_UNITS.put(unit.id(), unit);
    }

    public static List<ConfigUnit<?>> clientUnits(String namespace) {
        return CLIENT_UNITS.values().stream().filter(unit -> unit.id().getNamespace().equals(namespace)).toList();
    }
}
