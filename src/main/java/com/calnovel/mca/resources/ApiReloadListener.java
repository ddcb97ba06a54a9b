/*
 * On every resource reload, replaces the shared API data with a fresh instance and fills it from
 * the new resource manager.
 */
package com.calnovel.mca.resources;

import com.calnovel.mca.MCA;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;

public class ApiReloadListener implements ResourceManagerReloadListener {
    public static final Identifier ID = MCA.locate("api");

    @Override
    public void onResourceManagerReload(ResourceManager manager) {
        // Assigned before init runs, so any reader of API.instance during init already sees the
        // new, uninitialised data.
        API.instance = new API.Data();
        API.instance.init(manager);
    }
}
