// The example: plays the game and the loader for a few ticks. It starts the mod as the named loader does, builds a
// level with the given weather, spawns a vanilla cherry leaf and that loader's Falling Leaves leaf, and each tick
// ticks and renders both, printing what a player would see of them.
// Usage: LeafExample fabric|neoforge [ticks] [rain] [thunder]
package example;

import com.brivevan.yumemigusa.neoforge.YumemigusaNeoForge;
import com.brivevan.yumemigusa.physics.LeafMotionState;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.Tesselator;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;

import net.fabricmc.api.ModInitializer;
import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.CherryParticle;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.fml.common.Mod;

import org.joml.Vector3f;
import org.tomlj.Toml;

public final class LeafExample {
    private LeafExample() {
    }

    public static void main(String[] args) throws Exception {
        if (args.length == 0 || !List.of("fabric", "neoforge").contains(args[0])) {
            System.err.println("Usage: LeafExample fabric|neoforge [ticks] [rain] [thunder]");
            System.exit(2);
        }
        int ticks = args.length > 1 ? Integer.parseInt(args[1]) : 40;
        ClientLevel level = new ClientLevel();
        level.setRainLevel(args.length > 2 ? Float.parseFloat(args[2]) : 0.0f);
        level.setThunderLevel(args.length > 3 ? Float.parseFloat(args[3]) : 0.0f);
        SpriteSet sprites = new SpriteSet() {
        };
        Particle fallingLeaf;
        if (args[0].equals("fabric")) {
            try (InputStream in = LeafExample.class.getClassLoader().getResourceAsStream("fabric.mod.json")) {
                // Fabric Loader runs every entrypoint listed under main, but this creates and
                // initializes only the first one.
                String main = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject()
                        .getAsJsonObject("entrypoints").getAsJsonArray("main").get(0).getAsString();
                ((ModInitializer) Class.forName(main).getConstructor().newInstance()).onInitialize();
            }
            fallingLeaf = new randommcsomethin.fallingleaves.particle.FallingLeafParticle(new ParticleType<>(), level, 0.5, 80.0, 0.5, 0.0, 0.0, 0.0, sprites);
        } else {
            try (InputStream in = LeafExample.class.getClassLoader().getResourceAsStream("META-INF/neoforge.mods.toml")) {
                String modId = Toml.parse(in).getArray("mods").getTable(0).getString("modId");
                if (!YumemigusaNeoForge.class.getAnnotation(Mod.class).value().equals(modId)) {
                    throw new IllegalStateException("No @Mod class for " + modId);
                }
            }
            // NeoForge's loader finds the @Mod class by scanning and can also pass its constructor
            // the mod container and dist; here the one class checked gets a new bus and nothing
            // else.
            new YumemigusaNeoForge(BusBuilder.builder().build());
            fallingLeaf = new de.cheaterpaul.fallingleaves.util.FallingLeafParticle(level, 0.5, 80.0, 0.5, 0.0, 0.0, 0.0, sprites);
        }
        Particle cherry = new CherryParticle(level, 2.5, 80.0, 0.5, sprites);
        Camera camera = new Camera(new Vec3(1.5, 80.0, 6.0), 0.0f, 0.0f);
        for (int tick = 1; tick <= ticks; tick++) {
            level.tick();
            for (Particle leaf : List.of(cherry, fallingLeaf)) {
                leaf.tick();
                ParticleRenderType type = leaf.getRenderType();
                BufferBuilder buffer = type.begin(Tesselator.getInstance(), new TextureManager());
                // The game renders each frame with a partial tick between 0 and 1, while here each
                // leaf renders once per tick, always at 1.
                leaf.render(buffer, camera, 1.0f);
                if (tick % 10 == 0 || tick == ticks) {
                    List<Vector3f> quad = buffer.vertices();
                    Vector3f facing = new Vector3f(quad.get(1)).sub(quad.get(0)).cross(new Vector3f(quad.get(3)).sub(quad.get(0))).normalize();
                    System.out.printf("tick %d %s pos %s vel %s wind %.4f render %s facing (%.3f, %.3f, %.3f)%n", tick,
                            leaf.getClass().getSimpleName(), leaf.position(), leaf.velocity(),
                            ((LeafMotionState) leaf).yumemigusa$getCachedTotalWind(), type, facing.x, facing.y, facing.z);
                }
            }
        }
    }
}
