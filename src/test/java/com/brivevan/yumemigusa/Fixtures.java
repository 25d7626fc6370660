package com.brivevan.yumemigusa;

import com.brivevan.yumemigusa.config.LeafTrajectoryConfig;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.Tesselator;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.CherryParticle;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/** Settings changed as a user changes them, by editing a file and registering again, and leaves in a level. */
final class Fixtures {
    static final Path CONFIG = Path.of("config", "yumemigusa");
    static final SpriteSet SPRITES = new SpriteSet() {
    };

    private Fixtures() {
    }

    /** Creates the first entrypoint of that kind that fabric.mod.json names, as Fabric Loader and Mod Menu do. */
    static Object entrypoint(String kind) throws Exception {
        try (InputStream in = Fixtures.class.getClassLoader().getResourceAsStream("fabric.mod.json")) {
            String name = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject()
                    .getAsJsonObject("entrypoints").getAsJsonArray(kind).get(0).getAsString();
            return Class.forName(name).getConstructor().newInstance();
        }
    }

    static void clearConfig() throws IOException {
        if (Files.exists(CONFIG)) {
            try (Stream<Path> files = Files.list(CONFIG)) {
                for (Path file : files.toList()) {
                    Files.delete(file);
                }
            }
        }
    }

    /** Default settings and the leaf shader, as after a fresh start. */
    static void reset() throws IOException {
        clearConfig();
        Yumemigusa.init();
    }

    /** Edits key = value in leaf_trajectory_<unit>.toml, then registers the units again. */
    static void set(String unit, String key, Object value) {
        try {
            Path file = CONFIG.resolve("leaf_trajectory_" + unit + ".toml");
            String text = Files.readString(file);
            String edited = text.replaceAll("(?m)^" + key + " = .*$", key + " = " + value);
            if (!text.contains("\n" + key + " = ")) {
                throw new IllegalArgumentException(key + " is not in " + file);
            }
            Files.writeString(file, edited);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        LeafTrajectoryConfig.register();
    }

    interface Spawner {
        Particle spawn(ClientLevel level, double x, double y, double z, double xd, double yd, double zd);
    }

    static final Spawner FABRIC_LEAF = (level, x, y, z, xd, yd, zd) ->
            new randommcsomethin.fallingleaves.particle.FallingLeafParticle(new ParticleType<>(), level, x, y, z, xd, yd, zd, SPRITES);
    static final Spawner NEOFORGE_LEAF = (level, x, y, z, xd, yd, zd) ->
            new de.cheaterpaul.fallingleaves.util.FallingLeafParticle(level, x, y, z, xd, yd, zd, SPRITES);
    static final Spawner CHERRY = (level, x, y, z, xd, yd, zd) -> new CherryParticle(level, x, y, z, SPRITES);

    static List<Spawner> fallingLeaves() {
        return List.of(FABRIC_LEAF, NEOFORGE_LEAF);
    }

    static void tick(ClientLevel level, Particle leaf, int ticks) {
        for (int i = 0; i < ticks; i++) {
            level.tick();
            leaf.tick();
        }
    }

    /** A camera six blocks south of the point, looking north, so a plain quad faces (0, 0, 1). */
    static Camera cameraNear(Vec3 pos) {
        return new Camera(new Vec3(pos.x, pos.y, pos.z + 6.0), 0.0f, 0.0f);
    }

    /** Renders the leaf through its render type and gives the normal of the quad it sent. */
    static Vector3f facing(Particle leaf, Camera camera) {
        BufferBuilder buffer = leaf.getRenderType().begin(Tesselator.getInstance(), new TextureManager());
        leaf.render(buffer, camera, 1.0f);
        List<Vector3f> quad = buffer.vertices();
        return new Vector3f(quad.get(1)).sub(quad.get(0)).cross(new Vector3f(quad.get(3)).sub(quad.get(0))).normalize();
    }
}
