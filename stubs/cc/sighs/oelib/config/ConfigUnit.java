// Stand-in for oelib's ConfigUnit (the config library cc.sighs.oelib is not available here): a record of settings
// kept in one file, config/<directory>/<fileName>.toml under the game's folder.
package cc.sighs.oelib.config;

import cc.sighs.oelib.config.field.ConfigField;
import cc.sighs.oelib.config.field.ConfigField.Bound;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.Function;

import net.minecraft.resources.ResourceLocation;

import org.tomlj.Toml;
import org.tomlj.TomlParseResult;

public final class ConfigUnit<T> {
    private final ResourceLocation id;
    private final List<Bound<T, ?>> fields;
    private final Function<Object[], T> constructor;
    private final Path file;
    private T value;

    ConfigUnit(ResourceLocation id, List<Bound<T, ?>> fields, Function<Object[], T> constructor, ConfigRecordCodecBuilder.Meta meta) {
        this.id = id;
        this.fields = fields;
        this.constructor = constructor;
        this.file = Path.of("config", meta.directory, meta.fileName + "." + meta.format.extension());
        this.value = read(key -> null);
    }

    public T get() {
        return value;
    }

    public ResourceLocation id() {
        return id;
    }

    public List<Bound<T, ?>> fields() {
        return fields;
    }

    public Object valueOf(Bound<T, ?> bound) {
        return bound.getter().apply(value);
    }

    /** Takes new values, in field order; true when the record changed. */
    public boolean update(List<Object> values) {
        T updated = constructor.apply(values.toArray());
        boolean changed = !updated.equals(value);
        value = updated;
        return changed;
    }

    void load() throws IOException {
        TomlParseResult toml = Files.exists(file) ? Toml.parse(file) : Toml.parse("");
        value = read(toml::get);
    }

    /** The record from the raw value stored under each key. */
    private T read(Function<String, Object> raw) {
        return constructor.apply(fields.stream().map(bound -> bound.field().read(raw.apply(bound.field().key()))).toArray());
    }

    public void save() throws IOException {
        StringBuilder text = new StringBuilder();
        for (Bound<T, ?> bound : fields) {
            ConfigField<?> field = bound.field();
            text.append("# ").append(field.comment()).append('\n')
                    .append(field.key()).append(" = ").append(ConfigField.toToml(valueOf(bound))).append("\n\n");
        }
        Files.createDirectories(file.getParent());
        Files.writeString(file, text);
    }
}
