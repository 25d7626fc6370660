// Stand-in for oelib's ConfigScreen (the config library cc.sighs.oelib is not available here): lists every field
// of a namespace's client units as editable text; closing it applies the edits, writes the files that changed and
// shows the parent screen again. It draws nothing.
package cc.sighs.oelib.config.ui.screen;

import cc.sighs.oelib.config.ConfigManager;
import cc.sighs.oelib.config.ConfigUnit;
import cc.sighs.oelib.config.field.ConfigField.Bound;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.screens.Screen;

public class ConfigScreen extends Screen {
    private final Screen parent;
    private final String namespace;
    private final List<Entry> entries = new ArrayList<>();

    public ConfigScreen(Screen parent, String namespace) {
        this.parent = parent;
        this.namespace = namespace;
    }

    @Override
    public void init() {
        entries.clear();
        for (ConfigUnit<?> unit : ConfigManager.clientUnits(namespace)) {
            addEntries(unit);
        }
    }

    private <T> void addEntries(ConfigUnit<T> unit) {
        for (Bound<T, ?> bound : unit.fields()) {
            entries.add(new Entry(unit, bound));
        }
    }

    public List<Entry> entries() {
        return entries;
    }

    @Override
    public void onClose() {
        Map<ConfigUnit<?>, List<Object>> values = new LinkedHashMap<>();
        for (Entry entry : entries) {
            values.computeIfAbsent(entry.unit, unit -> new ArrayList<>()).add(entry.value());
        }
        try {
            for (Map.Entry<ConfigUnit<?>, List<Object>> unit : values.entrySet()) {
                if (unit.getKey().update(unit.getValue())) {
                    unit.getKey().save();
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        minecraft.setScreen(parent);
    }

    /** One field: its key, its value as editable text, and its comment as a tooltip where one was asked for. */
    public static final class Entry {
        private final ConfigUnit<?> unit;
        private final Bound<?, ?> bound;
        private final Object current;
        private String text;

        private <T> Entry(ConfigUnit<T> unit, Bound<T, ?> bound) {
            this.unit = unit;
            this.bound = bound;
            this.current = unit.valueOf(bound);
            this.text = String.valueOf(current);
        }

        public String key() {
            return bound.field().key();
        }

        public String text() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String tooltip() {
            return bound.field().hasTooltip() ? bound.field().comment() : null;
        }

        /** The edited value held to its range, or the old value when the text does not parse. */
        private Object value() {
            Object parsed = bound.field().parse(text);
            return parsed != null ? parsed : current;
        }
    }
}
