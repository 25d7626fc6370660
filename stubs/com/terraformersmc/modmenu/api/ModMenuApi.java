// Stand-in for Mod Menu's ModMenuApi (Mod Menu is not available here): the `modmenu` entrypoint type.
package com.terraformersmc.modmenu.api;

public interface ModMenuApi {
    ConfigScreenFactory<?> getModConfigScreenFactory();
}
