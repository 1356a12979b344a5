// Stand-in for Mod Menu's ModMenuApi: the "modmenu" entrypoint, giving the factory of the mod's config screen.
package com.terraformersmc.modmenu.api;

public interface ModMenuApi {
    default ConfigScreenFactory<?> getModConfigScreenFactory() {
        return parent -> null;
    }
}
