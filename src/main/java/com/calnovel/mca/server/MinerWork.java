/*
 * Static helpers for a villager's mining job. The first helper finds a furnace, preferring the
 * remembered job site. Another picks a surface entrance by searching outward from that furnace,
 * skipping protected village ground and spots marked as used up. One chooses a pickaxe from the
 * home village's supply level, and another smelts inventory ore one progress step per call.
 * Progress survives between calls in the villager's mining work state tag under
 * ExhaustedEntrances, FuelUses and Progress. When the inventory holds no coal, smelt calls furnace
 * to draw fuel from that block.
 */
package com.calnovel.mca.server;

import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.entity.ai.TaskUtils;
import com.calnovel.mca.server.world.data.Village;
import com.calnovel.mca.server.world.data.VillageManager;
import com.calnovel.mca.server.world.data.villageComponents.VillageGuardsManager;
import com.calnovel.mca.util.InventoryUtils;

import java.util.Comparator;
import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.SwingAnimation;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.item.crafting.SmeltingRecipe;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.pathfinder.Path;

public final class MinerWork
{
    private MinerWork() {}

    public static Optional<BlockPos> furnace(ServerLevel world, VillagerEntityMCA person)
    {
        // The remembered JOB_SITE counts only if it is in the current dimension and its block is
        // still a furnace; otherwise the nearby scan below is used.
        var remembered = person.getBrain().getMemory(MemoryModuleType.JOB_SITE)
            .filter(site -> site.dimension() == world.dimension() && world.getBlockState(site.pos()).is(Blocks.FURNACE))
            .map(GlobalPos::pos);
        if (remembered.isPresent()) return remembered;
        // Among the furnaces the scan returns, the one nearest by squared distance wins; the
        // result is empty when none are found.
        return TaskUtils.getNearbyBlocks(person.blockPosition(), world, state -> state.is(Blocks.FURNACE), 24, 8)
            .stream().min(Comparator.comparingDouble(pos -> pos.distSqr(person.blockPosition())));
    }

    public static boolean protectedGround(ServerLevel world, VillagerEntityMCA person, BlockPos pos)
    {
        BlockState block = world.getBlockState(pos);
        // Dirt paths are protected even when no village is nearby.
        if (block.is(Blocks.DIRT_PATH)) return true;
        // Other blocks are protected only when a nearest village exists and the block is that
        // village's path block or lies inside one of its buildings.
        return VillageManager.get(world).findNearestVillage(person)
            .filter(village -> block.is(village.getPathBlock()) || village.getBuildingAt(pos).isPresent())
            .isPresent();
    }

    public static void exhaustEntrance(VillagerEntityMCA person, BlockPos entrance)
    {
        if (entrance == null) return;
        CompoundTag state = person.getMiningWorkState();
        CompoundTag exhausted = state.getCompoundOrEmpty("ExhaustedEntrances");
        // The key is "x:z" with Y dropped, so the whole column is marked; an entrance at (10, 64,
        // -3) stores "10:-3".
        exhausted.putBoolean(entrance.getX() + ":" + entrance.getZ(), true);
        // Putting the tag back makes sure the map is stored even when it did not exist before.
        state.put("ExhaustedEntrances", exhausted);
    }

    private static boolean exhausted(VillagerEntityMCA person, BlockPos pos)
    {
        CompoundTag exhausted = person.getMiningWorkState().getCompoundOrEmpty("ExhaustedEntrances");
        // Checks the 9 by 9 square of columns centred on pos, so a mark at "10:-3" rules out every
        // candidate with x from 6 to 14 and z from -7 to 1.
        for (int dx = -4; dx <= 4; dx++)
        {
            for (int dz = -4; dz <= 4; dz++)
            {
                if (exhausted.contains((pos.getX() + dx) + ":" + (pos.getZ() + dz))) return true;
            }
        }
        return false;
    }

    public static Optional<BlockPos> entrance(ServerLevel world, VillagerEntityMCA person, BlockPos furnace)
    {
        return entrance(world, person, furnace, pos -> true);
    }

    public static Optional<BlockPos> entrance(ServerLevel world, VillagerEntityMCA person, BlockPos furnace, Predicate<BlockPos> usable)
    {
        // Rings of growing square radius from 2 to 24 are tried in order, so the first reachable
        // spot found lies on the closest ring that has one; a ring of radius r has 8r columns.
        for (int radius = 2; radius <= 24; radius++)
        {
            for (int dx = -radius; dx <= radius; dx++)
            {
                for (int dz = -radius; dz <= radius; dz++)
                {
                    // Cells inside the ring were already covered by smaller radii, so only the
                    // ring's border is tested.
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != radius) continue;
                    BlockPos column = furnace.offset(dx, 0, dz);
                    // Columns in unloaded chunks are skipped before any heightmap query.
                    if (exhausted(person, column) || !world.hasChunkAt(column)) continue;
                    // The heightmap gives the first block above the highest motion-blocking,
                    // non-leaf block, which is where the villager would stand.
                    BlockPos feet = world.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, column);
                    // The spot must be at most one block above the furnace, open to the sky, two
                    // blocks of air tall, and standing on a block with a sturdy top face.
                    if (feet.getY() > furnace.getY() + 1 || !world.canSeeSky(feet) || !world.isEmptyBlock(feet)
                        || !world.isEmptyBlock(feet.above())
                        || !world.getBlockState(feet.below()).isFaceSturdy(world, feet.below(), Direction.UP)) continue;
                    // Both the standing block and the ground beneath it are checked against
                    // village protection.
                    if (protectedGround(world, person, feet) || protectedGround(world, person, feet.below())) continue;
                    if (!usable.test(feet)) continue;
                    // Pathfinding is the costliest test, so it runs last; only a path that
                    // actually reaches the exact spot is accepted.
                    Path path = person.getNavigation().createPath(feet, 0);
                    if (path != null && path.canReach()) return Optional.of(feet);
                }
            }
        }
        return Optional.empty();
    }

    public static ItemStack suppliedPickaxe(VillagerEntityMCA person, ItemStack previous)
    {
        Optional<VillageGuardsManager> supplies = person.getResidency().getHomeVillage()
            .map(Village::getVillageGuardsManager);
        int units = supplies.map(VillageGuardsManager::getSupplyUnits).orElse(0);
        // The tier follows supply units: 4 or more gives netherite, 2 or 3 gives diamond, and
        // anything lower gives iron, including the 0 used when there is no home village.
        Item item = units >= 4 ? Items.NETHERITE_PICKAXE :
            units >= 2 ? Items.DIAMOND_PICKAXE : Items.IRON_PICKAXE;
        boolean enchanted = supplies.map(VillageGuardsManager::suppliesEnchantedEquipment).orElse(false);
        Registry<Enchantment> registry = person.registryAccess().lookupOrThrow(Registries.ENCHANTMENT);
        var efficiency = registry.getOrThrow(Enchantments.EFFICIENCY);
        if (!previous.isEmpty() && previous.is(item)
            && EnchantmentHelper.getItemEnchantmentLevel(efficiency, previous) > 0 == enchanted)
        {
            return previous;
        }
        ItemStack result = new ItemStack(item);
        if (enchanted)
        {
            // A fresh enchanted pickaxe always gets Efficiency III and Unbreaking III.
            result.enchant(efficiency, 3);
            result.enchant(registry.getOrThrow(Enchantments.UNBREAKING), 3);
        }
        return result;
    }

    private static boolean ore(ItemStack stack)
    {
        String name = BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath();
        // Raw iron, gold and copper count as ore, as does any item in any namespace whose registry
        // path ends in "_ore".
        return stack.is(Items.RAW_IRON) || stack.is(Items.RAW_GOLD) || stack.is(Items.RAW_COPPER) || name.endsWith("_ore");
    }

    public static boolean hasOre(VillagerEntityMCA person)
    {
        return InventoryUtils.stream(person.getInventory()).anyMatch(MinerWork::ore);
    }

    /**
     * Each call is one progress step on the first ore stack in the inventory. It returns false
     * when there is no ore, no recipe, no fuel, or no room for the output.
     */
    public static boolean smelt(ServerLevel world, VillagerEntityMCA person)
    {
        ItemStack input = InventoryUtils.stream(person.getInventory()).filter(MinerWork::ore).findFirst().orElse(ItemStack.EMPTY);
        if (input.isEmpty()) return false;
        Optional<RecipeHolder<SmeltingRecipe>> recipe = world.getServer().getRecipeManager()
            .getRecipeFor(RecipeType.SMELTING, new SingleRecipeInput(input), world);
        if (recipe.isEmpty()) return false;

        CompoundTag state = person.getMiningWorkState();
        // FuelUses counts items left on the current coal, so one coal or charcoal pays for 8
        // finished items rather than a span of ticks.
        int fuel = state.getIntOr("FuelUses", 0);
        if (fuel <= 0)
        {
            ItemStack coal = InventoryUtils.stream(person.getInventory())
                .filter(stack -> stack.is(Items.COAL) || stack.is(Items.CHARCOAL))
                .findFirst().orElse(ItemStack.EMPTY);
            if (coal.isEmpty())
            {
                // Slot 1 of a furnace block entity is its fuel slot, so a villager with no coal
                // can draw from the furnace it works at.
                BlockPos furnace = furnace(world, person).orElse(null);
                if (furnace != null && world.getBlockEntity(furnace) instanceof AbstractFurnaceBlockEntity block)
                {
                    ItemStack supplied = block.getItem(1);
                    if (supplied.is(Items.COAL) || supplied.is(Items.CHARCOAL))
                    {
                        supplied.shrink(1);
                        // Marking the block entity changed makes the reduced fuel stack get saved.
                        block.setChanged();
                        fuel = 8;
                        state.putInt("FuelUses", fuel);
                    }
                }
                // With no fuel anywhere the call stops here, before Progress is advanced.
                if (fuel <= 0) return false;
            }
            else
            {
                coal.shrink(1);
                fuel = 8;
                state.putInt("FuelUses", fuel);
            }
        }

        // Progress is counted once per call. With a cooking time of 200, an item is finished on
        // the 200th successful call.
        int progress = state.getIntOr("Progress", 0) + 1;
        state.putInt("Progress", progress);
        if (progress >= recipe.get().value().cookingTime())
        {
            ItemStack result = recipe.get().value().assemble(new SingleRecipeInput(input));
            if (result.isEmpty()) return false;
            // Space is checked before the ore is consumed, so a full inventory leaves ore and fuel
            // untouched. Progress stays at or above the cooking time, so the next call retries at
            // once.
            if (!person.getInventory().canAddItem(result)) return false;
            input.shrink(1);
            ItemStack remainder = person.getInventory().addItem(result);
            // Anything addItem could not place is dropped at the villager's position.
            if (!remainder.isEmpty()) person.spawnAtLocation(world, remainder);
            // Fuel is charged only when an item finishes: 8 becomes 7 after the first item, and
            // after the eighth item the next call burns a new coal.
            state.putInt("FuelUses", fuel - 1);
            state.putInt("Progress", 0);
            person.swing(person.getDominantHand(), SwingAnimation.DEFAULT);
        }
        return true;
    }
}
