/*
 * Builds plain-text prompt lines describing what a villager perceives: its own inventory and
 * appearance, the block underfoot, a sample of visible nearby blocks and up to twelve visible
 * entities. apply is the public entry point and appends to the caller's list in a fixed order. It
 * delegates ray-traced block sampling to visibleBlocks, and each entity's description to
 * appearance, equipment and the small formatting helpers. Positions are reported as offsets from
 * the villager's block position, and nothing is added unless the villager is on a server level.
 */
package com.calnovel.mca.entity.ai.chatAI.modules;

import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.entity.VillagerLike;
import com.calnovel.mca.entity.ai.Genetics;
import com.calnovel.mca.entity.ai.Messenger;
import com.calnovel.mca.server.world.data.PlayerSaveData;
import com.calnovel.mca.util.InventoryUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.sheep.Sheep;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class PerceptionModule {
    /**
     * Horizontal half-width of the block scan box; the vertical reach is fixed at 4, and the
     * distance filter in visibleBlocks trims the box to 8 blocks from the eyes.
     */
    private static final int BLOCK_RADIUS = 8;
    /**
     * Half-size of the entity search box; the predicate also requires a squared distance of at
     * most 256, i.e. within 16 blocks, so the box corners are excluded.
     */
    private static final int ENTITY_RADIUS = 16;
    /**
     * Sampling stops once this many distinct block ids have been recorded.
     */
    private static final int MAX_BLOCK_TYPES = 18;
    /**
     * Bounds the ray casts per call; only non-air blocks of a not-yet-seen id count toward it.
     */
    private static final int MAX_BLOCK_CHECKS = 384;

    private PerceptionModule() {}

    public static void apply(List<String> input, VillagerEntityMCA villager, ServerPlayer player) {
        if (!(villager.level() instanceof ServerLevel level)) return;
        // Merges stacks with the same item id into one total and keeps first-seen order; stacks of
        // 64 and 10 wheat become "74 × minecraft:wheat".
        var inventory = new LinkedHashMap<String, Long>();
        InventoryUtils.stream(villager.getInventory()).filter(stack -> !stack.isEmpty()).forEach(stack ->
            inventory.merge(itemId(stack), (long) stack.getCount(), Long::sum));
        input.add("Your inventory, excluding equipped items: " + (inventory.isEmpty() ? "empty" :
            String.join(", ", inventory.entrySet().stream().map(entry -> entry.getValue() + " × " + entry.getKey()).toList()))
            + ".");
        input.add("Your appearance: " + appearance(villager, true) + ".");
        input.add("You recognize all visible items and blocks by their exact Minecraft names (including command blocks, redstone, and technical blocks); when asked what someone is holding or looking at, state its plain name directly.");
        BlockPos origin = villager.blockPosition();
        BlockPos floor = villager.getBlockPosBelowThatAffectsMyMovement();
        // The underfoot line is added only while the villager is on the ground and the floor's
        // chunk is loaded; otherwise it is left out.
        if (villager.onGround() && level.hasChunkAt(floor)) {
            input.add("Block directly underfoot: "
                    + BuiltInRegistries.BLOCK.getKey(level.getBlockState(floor).getBlock()) + ".");
        }
        var blocks = visibleBlocks(level, villager, origin);
        input.add("Nearby visible block sample (offsets are east, up, south): "
            + (blocks.isEmpty() ? "none observed" : String.join(", ", blocks)) + ".");
        // The talking player first, then by distance; line-of-sight checks are capped
        var entities = level.getEntities(villager, villager.getBoundingBox().inflate(ENTITY_RADIUS), other ->
            other.isAlive() && !other.isSpectator() && !other.isInvisible() && villager.distanceToSqr(other) <= 256).stream()
            .sorted(Comparator.comparing((Entity entity) -> entity != player).thenComparingDouble(villager::distanceToSqr)).limit(48)
            .filter(villager::hasLineOfSight).limit(12).toList();
        // With no qualifying entity this line reads "none observed"; otherwise it ends after the
        // colon and one "- " line per entity follows.
        input.add("Nearby visible entities: " + (entities.isEmpty() ? "none observed" : ""));
        for (var entity : entities) {
            // Players are named through Messenger.getName; every other entity uses its own display
            // name.
            var name = entity instanceof ServerPlayer nearbyPlayer ? Messenger.getName(nearbyPlayer) : entity.getName().getString();
            input.add("- " + name + " (" + BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType())
                + ") at " + offset(origin, entity.blockPosition()) + ": " + appearance(entity, false) + ".");
        }
    }

    /**
     * Walks candidate positions nearest-first inside a 17×9×17 box clipped to an 8-block sphere
     * around the eyes. For each block id it records at most one entry, namely the nearest position
     * of that id that a ray from the eyes reaches. Results keep discovery order, so nearer block
     * types come first.
     */
    private static List<String> visibleBlocks(ServerLevel level, VillagerEntityMCA villager, BlockPos origin) {
        var eye = villager.getEyePosition();
        // betweenClosedStream reuses one mutable position, so each is copied with immutable before
        // the stream is sorted by eye distance.
        var candidates = BlockPos.betweenClosedStream(origin.offset(-BLOCK_RADIUS, -4, -BLOCK_RADIUS), origin.offset(BLOCK_RADIUS, 4, BLOCK_RADIUS))
            .filter(pos -> eye.distanceToSqr(Vec3.atCenterOf(pos)) <= 64).map(BlockPos::immutable)
            .sorted(Comparator.comparingDouble(pos -> eye.distanceToSqr(Vec3.atCenterOf(pos)))).iterator();
        var observed = new LinkedHashMap<String, String>();
        int checks = 0;
        while (candidates.hasNext() && checks < MAX_BLOCK_CHECKS && observed.size() < MAX_BLOCK_TYPES) {
            var pos = candidates.next();
            // Unloaded positions are skipped without spending the check budget.
            if (!level.hasChunkAt(pos)) continue;
            var state = level.getBlockState(pos);
            if (state.isAir()) continue;
            var id = BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString();
            // Ids already observed are skipped before the ray cast, so the budget is spent only on
            // new block types.
            if (observed.containsKey(id)) continue;
            checks++;
            var hit = level.clip(new ClipContext(eye, Vec3.atCenterOf(pos), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, villager));
            // A block counts as seen if the ray reaches its centre without a hit, or if the first
            // collider hit is the block itself. Fluids are ignored, and a block without a
            // collision shape counts when nothing solid lies in between.
            if (hit.getType() == HitResult.Type.MISS || hit.getBlockPos().equals(pos)) observed.put(id, id + " at " + offset(origin, pos));
        }
        // Returns an immutable copy of the descriptions, in insertion order.
        return List.copyOf(observed.values());
    }

    /**
     * Joins a description of height, then details for MCA villager-likes, players, sheep or
     * dropped items, then young, sleeping and equipment for living entities. villagerSelf matters
     * only for a VillagerEntityMCA, where it makes empty equipment slots show.
     */
    private static String appearance(Entity entity, boolean villagerSelf) {
        var details = new ArrayList<String>();
        // The root locale keeps the decimal separator a dot, so a height of 1.95 prints as "1.95
        // blocks tall".
        details.add(String.format(Locale.ROOT, "%.2f blocks tall", entity.getBbHeight()));
        if (entity instanceof VillagerLike<?> person) {
            details.add(person.getAgeState().name().toLowerCase(Locale.ROOT));
            details.add("presentation " + person.getGenetics().getGender().name().toLowerCase(Locale.ROOT));
            addAsset(details, "skin", person.getSkin());
            // Melanin is reported only when no skin asset is set.
            if (person.getSkin().isBlank()) details.add(String.format(Locale.ROOT, "natural skin melanin %.2f",
                person.getGenetics().getGene(Genetics.MELANIN)));
            addAsset(details, "clothes", person.getClothes());
            addAsset(details, "classic skin", person.getClassicSkin());
            addAsset(details, "hat", person.getAccessory(0));
            addAsset(details, "glasses", person.getAccessory(1));
            addAsset(details, "face accessory", person.getAccessory(2));
            addAsset(details, "back accessory", person.getAccessory(3));
            // A non-blank hair style id takes precedence over the plain hair value.
            addAsset(details, "hair", person.getHairStyleId().isBlank() ? person.getHair() : person.getHairStyleId());
            // Dyes are listed only when they differ from the default given here: opaque black for
            // skin and hair, opaque white for eyes.
            addDye(details, "skin dye", person.getSkinDye(), 0xff000000);
            addDye(details, "hair dye", person.getHairDye(), 0xff000000);
            addDye(details, "right eye dye", person.getEyeDye(), 0xffffffff);
            addDye(details, "left eye dye", person.getEyeLeftDye(), 0xffffffff);
        } else if (entity instanceof ServerPlayer player) {
            var profile = PlayerSaveData.get(player).getEntityData();
            // Player appearance is read from the MCAData compound when it is present, otherwise
            // from the root entity data.
            var mca = profile.getCompound("MCAData").orElse(profile);
            // The model id comes from the chosen compound, falling back to the root tag and then
            // to VANILLA's ordinal.
            var model = VillagerLike.PlayerModel.byId(mca.getIntOr("PlayerModel",
                profile.getIntOr("PlayerModel", VillagerLike.PlayerModel.VANILLA.ordinal())));
            details.add("model " + model.name().toLowerCase(Locale.ROOT));
            // Players on the vanilla model get no MCA asset or dye details.
            if (model != VillagerLike.PlayerModel.VANILLA) {
                addAsset(details, "MCA skin", mca.getStringOr("Skin", ""));
                addAsset(details, "MCA classic skin", mca.getStringOr("ClassicSkin", ""));
                addAsset(details, "MCA clothes", mca.getStringOr("Clothes", ""));
                // HairStyle is used when that key exists; Hair is only the fallback for a missing
                // key.
                addAsset(details, "MCA hair", mca.getStringOr("HairStyle", mca.getStringOr("Hair", "")));
                addDye(details, "MCA skin dye", mca.getIntOr("SkinColor", 0xff000000), 0xff000000);
                addDye(details, "MCA hair dye", mca.getIntOr("HairColor", 0xff000000), 0xff000000);
                addDye(details, "MCA eye dye", mca.getIntOr("EyeColor", 0xffffffff), 0xffffffff);
            }
        } else if (entity instanceof Sheep sheep) {
            details.add(sheep.isSheared() ? "sheared" : sheep.getColor().getName() + " fleece");
        } else if (entity instanceof ItemEntity item) details.add("dropped " + stack(item.getItem()));
        if (entity instanceof LivingEntity living) {
            // Villager-likes already report their age state above, so "young" is added only for
            // other living entities.
            if (living.isBaby() && !(living instanceof VillagerLike)) details.add("young");
            if (living.isSleeping()) details.add("sleeping");
            // Only a VillagerEntityMCA describing itself lists empty slots.
            details.add(equipment(living, entity instanceof VillagerEntityMCA && villagerSelf));
        }
        return String.join(", ", details);
    }

    private static void addAsset(List<String> details, String label, String id) {
        if (!id.isBlank()) details.add(label + " asset " + id);
    }

    private static void addDye(List<String> details, String label, int color, int defaultColor) {
        // Alpha is masked off and the RGB is printed as six hex digits, so 0xff3366cc becomes
        // "#3366cc".
        if (color != defaultColor) details.add(label + " #" + HexFormat.of().toHexDigits(color & 0xffffff, 6));
    }

    /**
     * Lists the hand and armor slots; the body slot appears only when occupied, whatever
     * showEmptySlots says.
     */
    private static String equipment(LivingEntity entity, boolean showEmptySlots) {
        var slots = new ArrayList<String>();
        addEquipment(slots, "main hand", entity.getMainHandItem(), showEmptySlots);
        addEquipment(slots, "offhand", entity.getOffhandItem(), showEmptySlots);
        addEquipment(slots, "head", entity.getItemBySlot(EquipmentSlot.HEAD), showEmptySlots);
        addEquipment(slots, "chest", entity.getItemBySlot(EquipmentSlot.CHEST), showEmptySlots);
        addEquipment(slots, "legs", entity.getItemBySlot(EquipmentSlot.LEGS), showEmptySlots);
        addEquipment(slots, "feet", entity.getItemBySlot(EquipmentSlot.FEET), showEmptySlots);
        addEquipment(slots, "body", entity.getItemBySlot(EquipmentSlot.BODY), false);
        return "equipment: " + (slots.isEmpty() ? "none visible" : String.join(", ", slots));
    }

    private static void addEquipment(List<String> slots, String slot, ItemStack stack, boolean showEmptySlots) {
        if (showEmptySlots || !stack.isEmpty()) slots.add(slot + " " + stack(stack));
    }

    /**
     * Formats a stack as "count × item id", or as "empty".
     */
    private static String stack(ItemStack stack) {
        return stack.isEmpty() ? "empty" : stack.getCount() + " × " + itemId(stack);
    }

    private static String itemId(ItemStack stack) {
        return BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
    }

    /**
     * Relative coordinates in x, y, z order; origin (10, 64, 5) and pos (12, 63, 1) give "(2, -1,
     * -4)".
     */
    private static String offset(BlockPos origin, BlockPos pos) {
        return "(" + (pos.getX() - origin.getX()) + ", " + (pos.getY() - origin.getY()) + ", " + (pos.getZ() - origin.getZ()) + ")";
    }
}
