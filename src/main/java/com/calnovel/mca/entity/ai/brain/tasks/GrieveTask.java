package com.calnovel.mca.entity.ai.brain.tasks;

import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.entity.ai.MemoryModuleTypeMCA;
import com.calnovel.mca.server.Corpses;
import com.calnovel.mca.server.GraveFlowers;
import com.google.common.collect.ImmutableMap;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.behavior.Behavior;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.MemoryStatus;
import net.minecraft.world.entity.ai.memory.WalkTarget;
import net.minecraft.world.entity.schedule.Activity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * The grieve activity: the mourner walks to the grave (or the place of death), plants a tulip
 * beside a grave once, and stays a while; then grief is over for now.
 */
public class GrieveTask extends Behavior<VillagerEntityMCA> {
    private static final List<Item> TULIPS = List.of(Items.WHITE_TULIP, Items.RED_TULIP, Items.ORANGE_TULIP, Items.PINK_TULIP);

    /**
     * Each brain gets its own GrieveTask from makeBrain, so this flag belongs to one villager.
     */
    private boolean planted;

    public GrieveTask() {
        // Lasts a random 400 to 800 ticks, 20 to 40 seconds, unless ended early.
        super(ImmutableMap.of(MemoryModuleTypeMCA.MOURNING_PERSON, MemoryStatus.VALUE_PRESENT), 400, 800);
    }

    @Override
    protected void start(ServerLevel level, VillagerEntityMCA person, long time) {
        // Reset for each grief, so every grief plants at most one tulip.
        planted = false;
    }

    /** Mourning ends early when it is taken away (a revival, or the mourner losing sight). */
    @Override
    protected boolean canStillUse(ServerLevel level, VillagerEntityMCA person, long time) {
        return person.getBrain().hasMemoryValue(MemoryModuleTypeMCA.MOURNING_PERSON);
    }

    @Override
    protected void tick(ServerLevel level, VillagerEntityMCA person, long time) {
        // The grave first, else where the body lies now, else where the death was.
        BlockPos site = person.getBrain().getMemory(MemoryModuleTypeMCA.MOURNING_SITE)
                .filter(pos -> pos.dimension() == level.dimension()).map(GlobalPos::pos)
                .or(() -> person.getBrain().getMemory(MemoryModuleTypeMCA.MOURNING_PERSON).flatMap(victim -> Corpses.anchor(level, victim)))
                .or(() -> person.getBrain().getMemory(MemoryModuleTypeMCA.MOURNING_POSITION)).orElse(null);
        // With no place at all, the villager just waits out the duration.
        if (site == null) {
            return;
        }
        // Within 3 blocks (9 squared) it stops walking and plants; farther away it walks to within
        // 2 blocks.
        if (person.distanceToSqr(site.getCenter()) > 9) {
            person.getBrain().setMemory(MemoryModuleType.WALK_TARGET, new WalkTarget(site, 0.5f, 2));
        } else if (!planted) {
            // Set before placing, so a failed placement is not retried during this grief.
            planted = true;
            GraveFlowers.place(level, site, person, new ItemStack(TULIPS.get(person.getRandom().nextInt(TULIPS.size()))));
        }
        person.getLookControl().setLookAt(site.getCenter());
    }

    /** Grief that ran its course is over for now; grief taken away early was handled by whoever ended it. */
    @Override
    protected void stop(ServerLevel level, VillagerEntityMCA person, long time) {
        if (!person.getBrain().hasMemoryValue(MemoryModuleTypeMCA.MOURNING_PERSON)) {
            return;
        }
        person.getBrain().eraseMemory(MemoryModuleTypeMCA.MOURNING_PERSON);
        person.getBrain().eraseMemory(MemoryModuleTypeMCA.MOURNING_SITE);
        person.getBrain().eraseMemory(MemoryModuleTypeMCA.MOURNING_POSITION);
        person.getVillagerBrain().justGrieved();
        // Leaves GRIEVE explicitly, because updateActivity consults the schedule only once GRIEVE
        // is no longer active.
        person.getBrain().setActiveActivityIfPossible(Activity.IDLE);
    }
}
