/*
 * Interaction screen that swaps in native layouts: the main layout becomes native_interact, and
 * any other layout becomes native_merchant or native_social depending on the merchant flag.
 */
package com.calnovel.mca.client.gui;

import com.calnovel.mca.entity.VillagerEntityMCA;

public final class NativeInteractScreen extends InteractScreen {
    private final boolean merchant;

    public NativeInteractScreen(VillagerEntityMCA profile, boolean merchant) {
        super(profile);
        this.merchant = merchant;
    }

    @Override
    public void setLayout(String layout) {
        super.setLayout(layout.equals("interact") || layout.equals("native_interact")
                ? "native_interact" : merchant ? "native_merchant" : "native_social");
    }
}
