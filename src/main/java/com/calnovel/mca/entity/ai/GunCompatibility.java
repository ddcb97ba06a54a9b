/*
 * Lets armed villager professions use an optional gun mod's items purely through reflection, so
 * nothing links against that mod at compile time. An item counts as a gun when its class or a
 * superclass has the mod's GunItem name and exposes fireAt, getStats and usesLoadedAmmo. hand and
 * equipSupplied find a gun or move one into place. ammo, reload and fire read and write the mod's
 * ammo data component and call its firing method. Reflective and runtime failures turn into
 * fallback values; only fire logs them.
 */
package com.calnovel.mca.entity.ai;

import com.calnovel.mca.MCA;
import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.entity.ai.relationship.AgeState;
import com.calnovel.mca.registry.ProfessionsMCA;

import java.lang.reflect.Method;
import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** Reflective integration with Just Enough Guns' Gun API. */
public final class GunCompatibility {
    private GunCompatibility() {}

    private record Api(Method fire, Method stats, Method loaded) {}

    /**
     * ClassValue caches one result per item class, including Optional.empty for non-guns, so the
     * superclass walk and method lookups run once per class.
     */
    private static final ClassValue<Optional<Api>> APIS = new ClassValue<>() {
        @Override protected Optional<Api> computeValue(Class<?> type) {
            boolean jeg = false;
            // The class is matched by name, which never needs the mod's classes to be loadable.
            for (Class<?> current = type; current != null; current = current.getSuperclass())
                jeg |= current.getName().equals("ttv.migami.jeg.item.GunItem");
            if (!jeg) return Optional.empty();
            try {
                // getMethod finds only public methods, inherited ones included; if any of the
                // three is missing the item is not treated as a gun.
                return Optional.of(new Api(type.getMethod("fireAt", Level.class, LivingEntity.class, ItemStack.class, LivingEntity.class),
                        type.getMethod("getStats"), type.getMethod("usesLoadedAmmo")));
            } catch (ReflectiveOperationException ignored) { return Optional.empty(); }
        }
    };

    public static boolean isGun(ItemStack item) {
        return !item.isEmpty() && APIS.get(item.getItem().getClass()).isPresent();
    }

    public static boolean eligible(VillagerEntityMCA villager) {
        VillagerProfession profession = villager.getProfession();
        // Babies are never eligible, whatever their profession.
        return villager.getAgeState() != AgeState.BABY && (
                profession == ProfessionsMCA.GUARD ||
                profession == ProfessionsMCA.ARCHER ||
                profession == ProfessionsMCA.PILLAGER ||
                profession == ProfessionsMCA.VINDICATOR);
    }

    /**
     * The main hand wins when both hands hold guns; null means the user is ineligible or holds no
     * gun.
     */
    public static InteractionHand hand(LivingEntity user) {
        if (!(user instanceof VillagerEntityMCA villager) || !eligible(villager)) return null;
        if (isGun(user.getMainHandItem())) return InteractionHand.MAIN_HAND;
        if (isGun(user.getOffhandItem())) return InteractionHand.OFF_HAND;
        return null;
    }

    public static boolean equipSupplied(VillagerEntityMCA villager) {
        if (!eligible(villager)) return false;
        // A dominant-slot item with death protection counts as equipped, so it is left in place.
        if (villager.getItemBySlot(villager.getDominantSlot()).has(DataComponents.DEATH_PROTECTION)) return true;
        if (isGun(villager.getItemBySlot(villager.getDominantSlot()))) return true;
        for (int slot = 0; slot < villager.getInventory().getContainerSize(); slot++) {
            ItemStack item = villager.getInventory().getItem(slot);
            // Takes the first gun in inventory slot order and puts it in the dominant slot.
            if (isGun(item)) { villager.setItemSlot(villager.getDominantSlot(), item); return true; }
        }
        return false;
    }

    private static Object stats(ItemStack item) throws ReflectiveOperationException {
        // orElseThrow throws NoSuchElementException for a non-gun, which the public callers catch
        // as a RuntimeException.
        return APIS.get(item.getItem().getClass()).orElseThrow().stats().invoke(item.getItem());
    }

    public static int stat(ItemStack item, String name, int fallback) {
        try {
            Object stats = stats(item);
            // Calls the named no-argument getter on the stats object and floors the result at 1,
            // so a stat of 0 reads as 1; any failure returns the fallback instead.
            return Math.max(1, ((Number)stats.getClass().getMethod(name).invoke(stats)).intValue());
        } catch (ReflectiveOperationException | RuntimeException ignored) { return fallback; }
    }

    @SuppressWarnings("unchecked")
    private static DataComponentType<Integer> ammoComponent(ItemStack item) throws ReflectiveOperationException {
        // Loaded through the item class's own class loader so that the mod's class is reachable
        // from here.
        Class<?> holder = Class.forName("ttv.migami.jeg.init.ModDataComponents", true, item.getItem().getClass().getClassLoader());
        Object supplier = holder.getField("GUN_AMMO").get(null);
        return ((Supplier<DataComponentType<Integer>>)supplier).get();
    }

    public static int ammo(ItemStack item) {
        try {
            Api api = APIS.get(item.getItem().getClass()).orElseThrow();
            // Guns that do not use loaded ammo report Integer.MAX_VALUE, meaning unlimited. A
            // missing component reads as 0, and any failure also gives 0.
            if (!(Boolean)api.loaded().invoke(item.getItem())) return Integer.MAX_VALUE;
            return item.getOrDefault(ammoComponent(item), 0);
        } catch (ReflectiveOperationException | RuntimeException ignored) { return 0; }
    }

    public static boolean reload(ItemStack item) {
        // Fills the magazine to the magazineSize stat, or to 1 when that stat cannot be read.
        try { item.set(ammoComponent(item), stat(item, "magazineSize", 1)); return true; }
        catch (ReflectiveOperationException | RuntimeException ignored) { return false; }
    }

    public static boolean fire(VillagerEntityMCA villager, ItemStack item, LivingEntity target) {
        try {
            APIS.get(item.getItem().getClass()).orElseThrow().fire().invoke(item.getItem(), villager.level(), villager, item, target);
            // Counts the shot down by one, never below 0, and skips this for unlimited guns.
            if (ammo(item) != Integer.MAX_VALUE) item.set(ammoComponent(item), Math.max(0, ammo(item) - 1));
            Object stats = stats(item);
            Object sound = stats.getClass().getMethod("fireSoundEvent").invoke(stats);
            // A sound plays only when fireSoundEvent returns an Optional holding a SoundEvent; it
            // plays at volume 2 and pitch 1 in the hostile category.
            if (sound instanceof Optional<?> optional && optional.orElse(null) instanceof SoundEvent fire)
                villager.level().playSound(null, villager, fire, SoundSource.HOSTILE, 2, 1);
            return true;
        } catch (ReflectiveOperationException | RuntimeException failure) {
            MCA.LOGGER.warn("JEG could not fire for MCA villager {}", villager.getUUID(), failure);
            return false;
        }
    }
}
