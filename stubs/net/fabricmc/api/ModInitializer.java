// Stand-in for Fabric Loader's ModInitializer (Fabric Loader is not available here): the `main` entrypoint type.
package net.fabricmc.api;

public interface ModInitializer {
    void onInitialize();
}
