/*
 * A placeable corpse item: a click on the top face of a block asks Corpses to place the held stack
 * in the space above, and each inventory tick passes the carried stack to Corpses.
 */
package com.calnovel.mca.item;

import com.calnovel.mca.server.Corpses;

import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;

public final class CorpseItem extends Item {
    public CorpseItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        // Only the top face is accepted, so clicks on a side or the bottom fail before the level
        // is checked.
        if (context.getClickedFace() != Direction.UP) {
            return InteractionResult.FAIL;
        }

        // Placement runs only on the server. The target is the neighbouring block on the clicked
        // face, which after the check above is the one directly above. The result follows the
        // boolean from Corpses.place.
        if (context.getLevel() instanceof ServerLevel level) {
            return Corpses.place(level, context.getClickedPos().relative(context.getClickedFace()), context.getItemInHand(),
                    context.getPlayer()) ? InteractionResult.SUCCESS : InteractionResult.FAIL;
        }

        // On the client the use reports success without placing anything; the server branch
        // decides the real outcome.
        return InteractionResult.SUCCESS;
    }

    @Override
    public void inventoryTick(ItemStack stack, ServerLevel level, Entity entity, EquipmentSlot slot) {
        Corpses.tickCarried(stack, level, entity);
    }
}
