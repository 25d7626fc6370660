// Stand-in for the part of Fabric Loader and NeoForge's FML that applies mixins (neither loader is available
// here). Used as the JVM's system class loader (-Djava.system.class.loader=loader.MixinClassLoader): on first use
// it boots Mixin and MixinExtras, adds the mixin configs that fabric.mod.json and META-INF/neoforge.mods.toml name,
// and from then on defines the game's, the other mods' and the project's classes through the Mixin transformer.
package loader;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.llamalad7.mixinextras.MixinExtrasBootstrap;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashSet;
import java.util.Set;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.tomlj.Toml;
import org.tomlj.TomlArray;

public class MixinClassLoader extends ClassLoader {
    /** Packages of the game, the other mods, the project, its tests and its example: defined here, woven. */
    private static final String[] WOVEN = {"net.minecraft.", "com.mojang.", "randommcsomethin.", "de.cheaterpaul.",
            "cc.sighs.", "net.fabricmc.api.", "net.neoforged.fml.", "com.terraformersmc.", "com.brivevan.", "example."};

    static {
        registerAsParallelCapable();
    }

    private static MixinClassLoader instance;
    private static IMixinTransformer transformer;

    public MixinClassLoader(ClassLoader parent) {
        super(parent);
        instance = this;
    }

    static MixinClassLoader instance() {
        return instance;
    }

    static void setTransformer(IMixinTransformer mixinTransformer) {
        transformer = mixinTransformer;
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (!isWoven(name)) {
            return super.loadClass(name, resolve);
        }
        synchronized (getClassLoadingLock(name)) {
            Class<?> loaded = findLoadedClass(name);
            if (loaded == null) {
                loaded = weave(name);
            }
            if (resolve) {
                resolveClass(loaded);
            }
            return loaded;
        }
    }

    private static boolean isWoven(String name) {
        for (String prefix : WOVEN) {
            if (name.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    private Class<?> weave(String name) throws ClassNotFoundException {
        boot();
        byte[] original = classBytes(name);
        byte[] bytes = original != null
                ? transformer.transformClassBytes(name, name, original)
                : transformer.generateClass(MixinEnvironment.getCurrentEnvironment(), name);
        if (bytes == null) {
            throw new ClassNotFoundException(name);
        }
        return defineClass(name, bytes, 0, bytes.length);
    }

    /** The bytes of a class as a file on the class path holds them, or null when none does. */
    byte[] classBytes(String name) {
        try (InputStream in = getParent().getResourceAsStream(name.replace('.', '/') + ".class")) {
            return in == null ? null : in.readAllBytes();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static synchronized void boot() {
        if (transformer != null) {
            return;
        }
        MixinBootstrap.init();
        MixinExtrasBootstrap.init();
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        for (String config : mixinConfigs()) {
            Mixins.addConfiguration(config);
        }
        try {
            Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
            gotoPhase.setAccessible(true);
            gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
            gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Mixin could not move to its DEFAULT phase", e);
        }
        if (transformer == null) {
            throw new IllegalStateException("Mixin offered no transformer");
        }
    }

    /** The configs that fabric.mod.json and META-INF/neoforge.mods.toml name, each once. */
    private static Set<String> mixinConfigs() {
        Set<String> configs = new LinkedHashSet<>();
        try (InputStream fabric = instance.getResourceAsStream("fabric.mod.json");
             InputStream neoforge = instance.getResourceAsStream("META-INF/neoforge.mods.toml")) {
            if (fabric != null) {
                for (JsonElement mixin : new JsonParser().parse(new InputStreamReader(fabric, StandardCharsets.UTF_8))
                        .getAsJsonObject().getAsJsonArray("mixins")) {
                    String config = mixin.isJsonObject() ? mixin.getAsJsonObject().get("config").getAsString() : mixin.getAsString();
                    configs.add(config);
                }
            }
            if (neoforge != null) {
                TomlArray mixins = Toml.parse(neoforge).getArray("mixins");
                for (int i = 0; mixins != null && i < mixins.size(); i++) {
                    String config = mixins.getTable(i).getString("config");
                    configs.add(config);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return configs;
    }
}
