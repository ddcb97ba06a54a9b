/* Stand-in of the JEG gun mod (ttv.migami.jeg; not part of the mod): only what the mod reaches by reflection. */
package ttv.migami.jeg.item;

import java.util.Optional;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** A gun: each shot hits its target at once for 4; it holds two rounds, reloads in 20 ticks, fires every 10. */
public class GunItem extends Item {
    public GunItem(Item.Properties properties) {
        super(properties);
    }

    public void fireAt(Level level, LivingEntity shooter, ItemStack stack, LivingEntity target) {
        if (level instanceof ServerLevel server) {
            target.hurtServer(server, server.damageSources().mobAttack(shooter), 4.0f);
        }
    }

    public Stats getStats() {
        return new Stats();
    }

    public boolean usesLoadedAmmo() {
        return true;
    }

    public static class Stats {
        public int magazineSize() {
            return 2;
        }

        public int totalReloadTime() {
            return 20;
        }

        public int fireDelay() {
            return 10;
        }

        public Optional<SoundEvent> fireSoundEvent() {
            return Optional.empty();
        }
    }
}
