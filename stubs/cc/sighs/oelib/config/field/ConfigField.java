// Stand-in for oelib's ConfigField (the config library cc.sighs.oelib is not available here): one typed key of a
// unit, with its default, comment and range; a value outside the range is held to it.
package cc.sighs.oelib.config.field;

import java.util.Arrays;
import java.util.function.Function;

public final class ConfigField<V> {
    private final String key;
    /** Turns a value read from a file or typed on the screen into this field's type, or null when it does not fit. */
    private final Function<Object, V> reader;
    private V defaultValue;
    private String comment = "";
    private boolean tooltip;

    private ConfigField(String key, Function<Object, V> reader) {
        this.key = key;
        this.reader = reader;
    }

    public static ConfigField<Boolean> bool(String key) {
        return new ConfigField<>(key, raw -> raw instanceof Boolean value ? value : null);
    }

    public static ConfigField<Double> doubleRange(String key, double min, double max) {
        return new ConfigField<>(key, raw -> raw instanceof Number n && !Double.isNaN(n.doubleValue())
                ? Math.min(Math.max(n.doubleValue(), min), max) : null);
    }

    public static ConfigField<Integer> intRange(String key, int min, int max) {
        return new ConfigField<>(key, raw -> raw instanceof Number n ? (int) Math.min(Math.max(n.longValue(), min), max) : null);
    }

    public static <E extends Enum<E>> ConfigField<E> enumValue(String key, Class<E> type) {
        return new ConfigField<>(key, raw -> Arrays.stream(type.getEnumConstants())
                .filter(constant -> constant.name().equals(raw)).findFirst().orElse(null));
    }

    public ConfigField<V> defaultValue(V defaultValue) {
        this.defaultValue = defaultValue;
        return this;
    }

    public ConfigField<V> comment(String comment) {
        this.comment = comment;
        return this;
    }

    public ConfigField<V> tooltip() {
        this.tooltip = true;
        return this;
    }

    public <O> Bound<O, V> forGetter(Function<O, V> getter) {
        return new Bound<>(this, getter);
    }

    public String key() {
        return key;
    }

    public String comment() {
        return comment;
    }

    public boolean hasTooltip() {
        return tooltip;
    }

    /** The value read from a file: a missing or unfit one takes the default. */
    public V read(Object raw) {
        V value = reader.apply(raw);
        return value != null ? value : defaultValue;
    }

    /** The value typed as text, or null when the text does not parse as this field's type. */
    public V parse(String text) {
        String trimmed = text.trim();
        Object raw = trimmed;
        if (trimmed.equals("true") || trimmed.equals("false")) {
            raw = Boolean.parseBoolean(trimmed);
        } else {
            try {
                raw = Double.parseDouble(trimmed);
            } catch (NumberFormatException notANumber) {
                // Kept as text, as an enum name.
            }
        }
        return reader.apply(raw);
    }

    public static String toToml(Object value) {
        return value instanceof Enum<?> constant ? "\"" + constant.name() + "\"" : String.valueOf(value);
    }

    /** A field tied to the record component it fills. */
    public record Bound<O, V>(ConfigField<V> field, Function<O, V> getter) {
    }
}
