// Stand-in for oelib's ConfigRecordCodecBuilder (the config library cc.sighs.oelib is not available here): builds
// a config unit from typed fields, each group(...) checked against the record constructor handed to apply.
package cc.sighs.oelib.config;

import cc.sighs.oelib.config.field.ConfigField.Bound;
import cc.sighs.oelib.config.model.ConfigStorageFormat;

import java.util.List;
import java.util.function.Function;
import java.util.function.UnaryOperator;

import net.minecraft.resources.ResourceLocation;

@SuppressWarnings("unchecked")
public final class ConfigRecordCodecBuilder {
    private ConfigRecordCodecBuilder() {
    }

    public static <O> ConfigUnit<O> createClient(ResourceLocation id, Function<Instance<O>, Built<O>> builder, UnaryOperator<Meta> meta) {
        Built<O> built = builder.apply(new Instance<>());
        return new ConfigUnit<>(id, built.fields, built.constructor, meta.apply(new Meta()));
    }

    /** The fields of a unit and the constructor that makes its record from their values, in order. */
    public static final class Built<O> {
        private final List<Bound<O, ?>> fields;
        private final Function<Object[], O> constructor;

        private Built(List<Bound<O, ?>> fields, Function<Object[], O> constructor) {
            this.fields = fields;
            this.constructor = constructor;
        }
    }

    /** Where a unit is stored: config/directory/fileName with the format's extension. */
    public static final class Meta {
        String directory = "";
        String fileName;
        ConfigStorageFormat format = ConfigStorageFormat.TOML;

        public Meta directory(String directory) {
            this.directory = directory;
            return this;
        }

        public Meta fileName(String fileName) {
            this.fileName = fileName;
            return this;
        }

        public Meta format(ConfigStorageFormat format) {
            this.format = format;
            return this;
        }
    }

    public static final class Instance<O> {
        public <T1, T2, T3, T4, T5, T6> P6<O, T1, T2, T3, T4, T5, T6> group(Bound<O, T1> f1, Bound<O, T2> f2, Bound<O, T3> f3, Bound<O, T4> f4, Bound<O, T5> f5, Bound<O, T6> f6) {
            return new P6<>(List.of(f1, f2, f3, f4, f5, f6));
        }

        public <T1, T2, T3, T4, T5, T6, T7, T8, T9> P9<O, T1, T2, T3, T4, T5, T6, T7, T8, T9> group(Bound<O, T1> f1, Bound<O, T2> f2, Bound<O, T3> f3, Bound<O, T4> f4, Bound<O, T5> f5, Bound<O, T6> f6, Bound<O, T7> f7, Bound<O, T8> f8, Bound<O, T9> f9) {
            return new P9<>(List.of(f1, f2, f3, f4, f5, f6, f7, f8, f9));
        }

        public <T1, T2, T3, T4, T5, T6, T7, T8, T9, T10> P10<O, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10> group(Bound<O, T1> f1, Bound<O, T2> f2, Bound<O, T3> f3, Bound<O, T4> f4, Bound<O, T5> f5, Bound<O, T6> f6, Bound<O, T7> f7, Bound<O, T8> f8, Bound<O, T9> f9, Bound<O, T10> f10) {
            return new P10<>(List.of(f1, f2, f3, f4, f5, f6, f7, f8, f9, f10));
        }

        public <T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14> P14<O, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14> group(Bound<O, T1> f1, Bound<O, T2> f2, Bound<O, T3> f3, Bound<O, T4> f4, Bound<O, T5> f5, Bound<O, T6> f6, Bound<O, T7> f7, Bound<O, T8> f8, Bound<O, T9> f9, Bound<O, T10> f10, Bound<O, T11> f11, Bound<O, T12> f12, Bound<O, T13> f13, Bound<O, T14> f14) {
            return new P14<>(List.of(f1, f2, f3, f4, f5, f6, f7, f8, f9, f10, f11, f12, f13, f14));
        }

        public <T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14, T15, T16> P16<O, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14, T15, T16> group(Bound<O, T1> f1, Bound<O, T2> f2, Bound<O, T3> f3, Bound<O, T4> f4, Bound<O, T5> f5, Bound<O, T6> f6, Bound<O, T7> f7, Bound<O, T8> f8, Bound<O, T9> f9, Bound<O, T10> f10, Bound<O, T11> f11, Bound<O, T12> f12, Bound<O, T13> f13, Bound<O, T14> f14, Bound<O, T15> f15, Bound<O, T16> f16) {
            return new P16<>(List.of(f1, f2, f3, f4, f5, f6, f7, f8, f9, f10, f11, f12, f13, f14, f15, f16));
        }
    }

    public interface F6<T1, T2, T3, T4, T5, T6, R> {
        R apply(T1 v1, T2 v2, T3 v3, T4 v4, T5 v5, T6 v6);
    }

    public static final class P6<O, T1, T2, T3, T4, T5, T6> {
        private final List<Bound<O, ?>> fields;

        private P6(List<Bound<O, ?>> fields) {
            this.fields = fields;
        }

        public Built<O> apply(Instance<O> instance, F6<T1, T2, T3, T4, T5, T6, O> constructor) {
            return new Built<>(fields, v -> constructor.apply((T1) v[0], (T2) v[1], (T3) v[2], (T4) v[3], (T5) v[4], (T6) v[5]));
        }
    }

    public interface F9<T1, T2, T3, T4, T5, T6, T7, T8, T9, R> {
        R apply(T1 v1, T2 v2, T3 v3, T4 v4, T5 v5, T6 v6, T7 v7, T8 v8, T9 v9);
    }

    public static final class P9<O, T1, T2, T3, T4, T5, T6, T7, T8, T9> {
        private final List<Bound<O, ?>> fields;

        private P9(List<Bound<O, ?>> fields) {
            this.fields = fields;
        }

        public Built<O> apply(Instance<O> instance, F9<T1, T2, T3, T4, T5, T6, T7, T8, T9, O> constructor) {
            return new Built<>(fields, v -> constructor.apply((T1) v[0], (T2) v[1], (T3) v[2], (T4) v[3], (T5) v[4], (T6) v[5], (T7) v[6], (T8) v[7], (T9) v[8]));
        }
    }

    public interface F10<T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, R> {
        R apply(T1 v1, T2 v2, T3 v3, T4 v4, T5 v5, T6 v6, T7 v7, T8 v8, T9 v9, T10 v10);
    }

    public static final class P10<O, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10> {
        private final List<Bound<O, ?>> fields;

        private P10(List<Bound<O, ?>> fields) {
            this.fields = fields;
        }

        public Built<O> apply(Instance<O> instance, F10<T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, O> constructor) {
            return new Built<>(fields, v -> constructor.apply((T1) v[0], (T2) v[1], (T3) v[2], (T4) v[3], (T5) v[4], (T6) v[5], (T7) v[6], (T8) v[7], (T9) v[8], (T10) v[9]));
        }
    }

    public interface F14<T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14, R> {
        R apply(T1 v1, T2 v2, T3 v3, T4 v4, T5 v5, T6 v6, T7 v7, T8 v8, T9 v9, T10 v10, T11 v11, T12 v12, T13 v13, T14 v14);
    }

    public static final class P14<O, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14> {
        private final List<Bound<O, ?>> fields;

        private P14(List<Bound<O, ?>> fields) {
            this.fields = fields;
        }

        public Built<O> apply(Instance<O> instance, F14<T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14, O> constructor) {
            return new Built<>(fields, v -> constructor.apply((T1) v[0], (T2) v[1], (T3) v[2], (T4) v[3], (T5) v[4], (T6) v[5], (T7) v[6], (T8) v[7], (T9) v[8], (T10) v[9], (T11) v[10], (T12) v[11], (T13) v[12], (T14) v[13]));
        }
    }

    public interface F16<T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14, T15, T16, R> {
        R apply(T1 v1, T2 v2, T3 v3, T4 v4, T5 v5, T6 v6, T7 v7, T8 v8, T9 v9, T10 v10, T11 v11, T12 v12, T13 v13, T14 v14, T15 v15, T16 v16);
    }

    public static final class P16<O, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14, T15, T16> {
        private final List<Bound<O, ?>> fields;

        private P16(List<Bound<O, ?>> fields) {
            this.fields = fields;
        }

        public Built<O> apply(Instance<O> instance, F16<T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14, T15, T16, O> constructor) {
            return new Built<>(fields, v -> constructor.apply((T1) v[0], (T2) v[1], (T3) v[2], (T4) v[3], (T5) v[4], (T6) v[5], (T7) v[6], (T8) v[7], (T9) v[8], (T10) v[9], (T11) v[10], (T12) v[11], (T13) v[12], (T14) v[13], (T15) v[14], (T16) v[15]));
        }
    }
}
