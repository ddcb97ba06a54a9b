/*
 * Registers every item of the mod at class load and records each one in ALL, which the creative
 * tab later reads to list them in registration order. Plain items come first, then one spawn egg
 * per profession drawn from the profession registry, then the five books, each also added to the
 * lectern book tag. The tab is registered last. init() has an empty body and only forces the class
 * to load.
 */
package com.calnovel.mca.registry;

import com.calnovel.mca.MCA;
import com.calnovel.mca.entity.ai.relationship.Gender;
import com.calnovel.mca.item.BabyItem;
import com.calnovel.mca.item.CorpseItem;
import com.calnovel.mca.item.ExtendedWrittenBookItem;
import com.calnovel.mca.item.PillagerSpawnEggItem;
import com.calnovel.mca.item.PlasticItem;
import com.calnovel.mca.item.ProfessionSpawnEggItem;
import com.calnovel.mca.item.SickenedPersonSpawnEggItem;
import com.calnovel.mca.item.StaffOfLifeItem;
import com.calnovel.mca.item.VanillaRaiderGolemSpawnEggItem;
import com.calnovel.mca.item.VillagerEditorItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/** The mod's items, registered under mca: ids, and the mod's creative tab listing them. */
public final class ItemsMCA {
    /** Every item of the mod, in registration order (the creative tab's order). */
    private static final List<Item> ALL = new ArrayList<>();

    /**
     * ALL is declared above the first item because static initializers run in order; each register
     * call appends to it, and a list still null here would throw.
     */
    public static final Item CORPSE = register("corpse", new CorpseItem(new Item.Properties().stacksTo(1)));
    public static final Item PLASTIC = register("plastic", new PlasticItem(new Item.Properties()));
    public static final Item VILLAGER_EDITOR = register("villager_editor", new VillagerEditorItem(new Item.Properties().stacksTo(1)));
    public static final Item STAFF_OF_LIFE = register("staff_of_life", new StaffOfLifeItem(new Item.Properties().durability(10).repairable(Items.NETHER_STAR)));
    public static final Item BABY_BOY = register("baby_boy", new BabyItem(Gender.MALE, new Item.Properties().stacksTo(1)));
    public static final Item BABY_GIRL = register("baby_girl", new BabyItem(Gender.FEMALE, new Item.Properties().stacksTo(1)));

    public static final Item PILLAGER_SPAWN_EGG = register("pillager_spawn_egg", new PillagerSpawnEggItem(new Item.Properties()));
    public static final Item SICKENED_PERSON_SPAWN_EGG = register("sickened_person_spawn_egg", new SickenedPersonSpawnEggItem(new Item.Properties()));
    public static final Item RAIDER_GOLEM_SPAWN_EGG = register("raider_golem_spawn_egg", new VanillaRaiderGolemSpawnEggItem(new Item.Properties()));
    /** One person egg per profession (vanilla and the mod's), except pillagers, which have their own egg. */
    public static final Map<VillagerProfession, Item> PROFESSION_SPAWN_EGGS = professionEggs();

    public static final Item BOOK_FAMILY = book("family");
    public static final Item BOOK_ROMANCE = book("romance");
    public static final Item BOOK_DEATH = book("death");
    public static final Item BOOK_INFECTION = book("infection");
    public static final Item BOOK_VILLAGES = book("villages");

    /**
     * The displayItems lambda reads ALL each time the tab's contents are built, not once here; the
     * icon is a baby boy stack made on demand.
     */
    public static final CreativeModeTab TAB = Registry.register(BuiltInRegistries.CREATIVE_MODE_TAB, MCA.locate("mca_tab"),
            CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.mca.mca_tab"))
                    .icon(() -> new ItemStack(BABY_BOY))
                    .displayItems((parameters, output) -> ALL.forEach(output::accept))
                    .build());

    private ItemsMCA() {
    }

    private static Item register(String id, Item item) {
        ALL.add(item);
        return Registry.register(BuiltInRegistries.ITEM, MCA.locate(id), item);
    }

    /** The mod's books go on lecterns, as the lectern_books item tag lists them. */
    private static Item book(String name) {
        Item book = register("book_" + name, new ExtendedWrittenBookItem(new Item.Properties().stacksTo(1), name));
        ItemTags.add(ItemTags.LECTERN_BOOKS, book);
        return book;
    }

    private static Map<VillagerProfession, Item> professionEggs() {
        // Touching the mod's professions registers them before the registry is read.
        ProfessionsMCA.init();
        Map<VillagerProfession, Item> eggs = new LinkedHashMap<>();
        // Walks a copy of the profession ids. With the pillager skipped, a profession such as
        // minecraft:farmer gives the item farmer_spawn_egg, and the egg keeps the full id string
        // minecraft:farmer.
        for (Identifier id : List.copyOf(BuiltInRegistries.VILLAGER_PROFESSION.keySet())) {
            VillagerProfession profession = BuiltInRegistries.VILLAGER_PROFESSION.getValue(id);
            if (profession == ProfessionsMCA.PILLAGER) continue;
            String name = id.getPath() + "_spawn_egg";
            // Two professions with the same path keep apart by their namespace.
            if (BuiltInRegistries.ITEM.containsKey(MCA.locate(name))) name = id.getNamespace() + "_" + name;
            eggs.put(profession, register(name, new ProfessionSpawnEggItem(new Item.Properties(), id.toString())));
        }
        // The map keeps the registry's iteration order and is returned read-only, so callers
        // cannot add or drop eggs.
        return Collections.unmodifiableMap(eggs);
    }

    /** Registers the items and the tab; called once at the mod's start. */
    public static void init() {
    }

    /** All the mod's items. */
    public static List<Item> all() {
        // A read-only view over ALL, not a copy.
        return Collections.unmodifiableList(ALL);
    }
}
