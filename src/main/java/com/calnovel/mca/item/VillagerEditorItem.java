package com.calnovel.mca.item;

import com.calnovel.mca.ClientProxy;

import com.calnovel.mca.entity.VillagerLike;
import com.calnovel.mca.server.NativeSocial;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * The villager editor: used on a person or an editable vanilla mob it opens the editor (the
 * client screen asks the server for the entity's data); on anything else it does nothing.
 */
public class VillagerEditorItem extends Item {
    public VillagerEditorItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult interactLivingEntity(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        // PASS leaves the click to other interactions, such as trading.
        if (!(target instanceof VillagerLike<?>) && !NativeSocial.supportsEditor(target)) return InteractionResult.PASS;
        // Only the client opens the screen. The server returns SUCCESS so the click is consumed on
        // both sides.
        if (player.level().isClientSide()) ClientProxy.openEditor(target);
        return InteractionResult.SUCCESS;
    }
}
