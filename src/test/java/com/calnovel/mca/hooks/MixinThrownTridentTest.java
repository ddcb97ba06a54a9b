/*
 * Spawns two tridents owned by a motionless archer, one tagged mca_archer_trident and one with a
 * different tag. After one tick only the first is removed.
 */
package com.calnovel.mca.hooks;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnovel.mca.TestServer;
import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.entity.ai.BrainKit;
import com.calnovel.mca.registry.ProfessionsMCA;

import net.minecraft.world.entity.projectile.arrow.ThrownTrident;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

class MixinThrownTridentTest {
    /**
     * With no physics the trident stays where it is put, half a block along z from the owner's
     * eyes, so only its tag separates the two cases.
     */
    private static ThrownTrident returning(VillagerEntityMCA owner, String tag) {
        ThrownTrident trident = new ThrownTrident(BrainKit.level(), owner, new ItemStack(Items.TRIDENT));
        trident.addTag(tag);
        trident.setNoPhysics(true);
        trident.setPos(owner.getEyePosition().add(0, 0, 0.5));
        BrainKit.level().addFreshEntity(trident);
        return trident;
    }

    @Test
    void onlyAnArchersReturningTridentIsCaughtAtItsOwnersEyes() {
        VillagerEntityMCA archer = BrainKit.person(BrainKit.area(), ProfessionsMCA.ARCHER);
        // With no AI the archer neither moves nor acts during the tick, so its eye position stays
        // where the tridents were placed.
        archer.setNoAi(true);
        ThrownTrident caught = returning(archer, "mca_archer_trident");
        ThrownTrident other = returning(archer, "other");
        TestServer.tick(1);
        assertTrue(caught.isRemoved());
        assertFalse(other.isRemoved());
        // The trident that was not caught is removed by hand.
        other.discard();
    }
}
