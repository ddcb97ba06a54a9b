package com.calnovel.mca.item;

import com.calnovel.mca.ClientProxy;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;

/**
 * The Staff of Life, the reviver's tool: each revival wears it, and a nether star recharges it on
 * an anvil or a grindstone (see StaffRepairs).
 */
public class StaffOfLifeItem extends Item {
    public StaffOfLifeItem(Item.Properties properties) {
        super(properties);
    }

    /**
     * Using the staff opens the reviver on the client; a worn-out staff (no uses left) does
     * nothing until it is recharged.
     */
    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        var stack = player.getItemInHand(hand);
        // The last point of durability is never spent. With max damage 10, use is refused from
        // damage 9. A staff that cannot be damaged is never refused.
        if (stack.isDamageableItem() && stack.getDamageValue() >= stack.getMaxDamage() - 1) {
            return InteractionResult.FAIL;
        }
        // The reviver screen is client-only. The server returns SUCCESS without doing anything.
        if (level.isClientSide()) {
            ClientProxy.openReviver();
        }
        return InteractionResult.SUCCESS;
    }
}
