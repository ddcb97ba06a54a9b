/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.server.packs.resources;

public interface ResourceManagerReloadListener {
    void onResourceManagerReload(ResourceManager manager);
}
