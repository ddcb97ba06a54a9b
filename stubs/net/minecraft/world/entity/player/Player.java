/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.world.entity.player;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final String name;
    private final Abilities abilities = new Abilities();
    private final Inventory inventory = new Inventory(this);
    private boolean shiftKeyDown;
    /** The menu the player has open; the player's own inventory when none. */
    public final net.minecraft.world.inventory.AbstractContainerMenu inventoryMenu = new net.minecraft.world.inventory.AbstractContainerMenu(0) {
        {
            // Only the 36 inventory slots; Minecraft's menu also has crafting, armour and offhand
            // slots.
            addStandardInventorySlots(inventory, 8, 84);
        }

        @Override
        public boolean stillValid(Player player) {
            return true;
        }
    };
    public net.minecraft.world.inventory.AbstractContainerMenu containerMenu = inventoryMenu;

    protected Player(Level level, String name) {
        super(EntityType.PLAYER, level);
        this.name = name;
    }

    public String getPlainTextName() {
        return name;
    }

    @Override
    protected Component getTypeName() {
        return Component.literal(name);
    }

    public Abilities getAbilities() {
        return abilities;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public boolean isCreative() {
        // Creative here means instabuild; Minecraft asks the game mode.
        return abilities.instabuild;
    }

    @Override
    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean down) {
        shiftKeyDown = down;
    }

    /** The main hand is the selected inventory slot. */
    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return slot == EquipmentSlot.MAINHAND ? inventory.getSelectedItem() : super.getItemBySlot(slot);
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        if (slot == EquipmentSlot.MAINHAND) {
            inventory.setItem(inventory.getSelectedSlot(), stack);
        } else {
            super.setItemSlot(slot, stack);
        }
    }

    public void displayClientMessage(Component message, boolean overlay) {
    }

    public void closeContainer() {
        containerMenu.removed(this);
        containerMenu = inventoryMenu;
    }

    /** Whether the player may use the item on the block face: only when the player may build. */
    public boolean mayUseItemAt(net.minecraft.core.BlockPos pos, net.minecraft.core.Direction direction, ItemStack stack) {
        // Ignores position, face and stack; Minecraft also allows a stack whose can-place-on rule
        // matches the block.
        return abilities.mayBuild;
    }

    /** A player touches what stands in its box (slimes hurt on touch). */
    @Override
    public void aiStep() {
        super.aiStep();
        if (level() instanceof net.minecraft.server.level.ServerLevel server) {
            server.getEntitiesOfClass(net.minecraft.world.entity.Entity.class, getBoundingBox().inflate(1.0, 0.5, 1.0), e -> e != this && e.isAlive())
                    .forEach(e -> e.playerTouch(this));
            // Every carried stack gets its inventory tick; the selected one as the main hand.
            for (int i = 0; i < inventory.getContainerSize(); i++) {
                inventory.getItem(i).inventoryTick(server, this, i == inventory.getSelectedSlot() ? EquipmentSlot.MAINHAND : null);
            }
        }
    }

    /** The drop key: throws the selected stack (or one of it) at the player's feet; null when nothing left the hand. */
    public net.minecraft.world.entity.item.ItemEntity drop(boolean entireStack) {
        ItemStack stack = inventory.removeFromSelected(entireStack);
        if (stack.isEmpty() || !(level() instanceof net.minecraft.server.level.ServerLevel server)) {
            return null;
        }
        net.minecraft.world.entity.item.ItemEntity item = spawnAtLocation(server, stack, getEyeHeight() - 0.3F);
        item.setPickUpDelay(40);
        item.setThrower(this);
        return item;
    }

    public boolean addItem(ItemStack stack) {
        return inventory.add(stack);
    }

    /** Adds one to the statistic for this player. */
    public void awardStat(net.minecraft.stats.Stat<?> stat) {
        stat.award(this, 1);
    }
}
