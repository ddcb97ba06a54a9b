/*
 * Edits a person on a local VillagerEntityMCA copy that carries the edited UUID. On the first
 * init, the data comes from the player's stored data or from a GetVillagerRequest, and
 * setVillagerData loads it into the copy and rebuilds the widgets. Widgets write straight into the
 * copy, except the model button and native counters, which write into villagerData. Each page
 * switch or toggle re-runs init so the layout is rebuilt from the current state. Export and done
 * must call syncVillagerData before reading villagerData. Profession picks are sent to the server
 * at once, and dropdown input, overlay and closing go through DropdownWidget's static hooks.
 */
package com.calnovel.mca.client.gui;

import com.calnovel.mca.MCA;
import com.calnovel.mca.MCAClient;
import com.calnovel.mca.client.gui.widget.DropdownWidget;
import com.calnovel.mca.client.gui.widget.ToggleableTextureButtonWidget;
import com.calnovel.mca.client.resources.ClientSkinCatalog;
import com.calnovel.mca.client.resources.EditorLibraryCatalog;
import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.entity.VillagerLike;
import com.calnovel.mca.entity.ai.Genetics;
import com.calnovel.mca.entity.ai.brain.VillagerBrain;
import com.calnovel.mca.entity.ai.relationship.AgeState;
import com.calnovel.mca.entity.ai.relationship.Gender;
import com.calnovel.mca.network.Network;
import com.calnovel.mca.network.c2s.GetVillagerRequest;
import com.calnovel.mca.network.c2s.VillagerEditorSyncRequest;
import com.calnovel.mca.registry.EntitiesMCA;
import com.calnovel.mca.util.ImmersiveLibraryIds;
import com.calnovel.mca.util.NbtHelper;
import com.calnovel.mca.util.compat.ButtonWidget;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.UUID;
import java.util.function.DoubleConsumer;
import java.util.function.DoubleFunction;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.level.Level;

/**
 * Edits a person (or the player's own MCA self) on a client-side copy: a general page (name,
 * gender, age, profession, hearts and mood of native mobs), a body page (genes) and an appearance
 * page (clothes, hair, library skins). Done sends the edit; the server answers with what it kept.
 */
public class VillagerEditorScreen extends Screen {
    /**
     * Order of the tab buttons; each name also forms the key gui.villager_editor.page.<name>, and
     * init falls back to the first enabled one.
     */
    private static final List<String> PAGES = List.of("general", "body", "appearance");

    protected final UUID villagerUUID;
    protected final UUID playerUUID;
    protected final boolean allowPlayerModel;
    protected final boolean allowVillagerModel;
    protected final VillagerEntityMCA villager;
    /**
     * Starts empty, so syncing before any answer arrives writes only the copy's own state into a
     * fresh tag.
     */
    private CompoundTag villagerData = new CompoundTag();
    /**
     * Any value other than "body" or "appearance" lays out the general page.
     */
    private String page = "general";
    /**
     * Set on the first init so that later rebuilds (tab presses, toggles, library refresh) do not
     * request the data again.
     */
    private boolean requested;

    public VillagerEditorScreen(UUID villagerUUID, UUID playerUUID, boolean allowPlayerModel, boolean allowVillagerModel) {
        super(Component.translatable("gui.villager_editor.title"));
        this.villagerUUID = villagerUUID;
        this.playerUUID = playerUUID;
        this.allowPlayerModel = allowPlayerModel;
        this.allowVillagerModel = allowVillagerModel;
        Minecraft client = Minecraft.getInstance();
        // Prefers the client's level and otherwise the player's; with neither, requireNonNull
        // throws with the "No client world" message.
        Level level = client.level != null ? client.level : Objects.requireNonNull(client.player, "No client world").level();
        this.villager = new VillagerEntityMCA(EntitiesMCA.PERSON, level);
        this.villager.setUUID(villagerUUID);
    }

    /** Whether the player edits their own MCA self rather than a mob. */
    protected boolean editsPlayer() {
        return villagerUUID.equals(playerUUID);
    }

    /** Takes the server's data (entity data with the mod's part under MCAData) into the copy. */
    public void setVillagerData(CompoundTag data) {
        // Kept as a copy, so later puts into villagerData leave the caller's tag unchanged.
        villagerData = data.copy();
        villager.getTypeDataManager().load(villager, NbtHelper.getCompoundOrSelf(villagerData, "MCAData"));
        villagerData.getInt("Age").ifPresent(villager::setAge);
        VillagerLike.parseCustomName(villager.registryAccess(), villagerData).ifPresent(villager::setCustomName);
        // Applied after CustomName, so a NativeName wins when both keys are present.
        villagerData.getString("NativeName").ifPresent(text -> villager.setCustomName(Component.literal(text)));
        // NativeProfession is tried before profession; an unparsable id or an id missing from the
        // registry leaves the copy's profession as it was.
        villagerData.getString("NativeProfession").or(() -> villagerData.getString("profession"))
                .map(Identifier::tryParse).flatMap(BuiltInRegistries.VILLAGER_PROFESSION::get)
                .ifPresent(holder -> villager.setProfession(holder.value()));
        // Before the screen is shown, minecraft is still null; the first init then lays out
        // whatever this call has loaded.
        if (minecraft != null) init(minecraft, width, height);
    }

    /** Writes the copy's current state back into the data the editor sends. */
    public void syncVillagerData() {
        // Starts from the existing MCAData, so keys that the type data manager does not write back
        // survive the save.
        CompoundTag mca = villagerData.getCompoundOrEmpty("MCAData").copy();
        villager.getTypeDataManager().save(villager, mca);
        villagerData.put("MCAData", mca);
        villagerData.putInt("Age", villager.getAge());
        String shown = villager.getName().getString();
        // The name is stored as the literal text of the shown name, so any styling or translation
        // of the original is flattened into plain text.
        villagerData.store("CustomName", ComponentSerialization.CODEC, Component.literal(shown));
        // The native keys are only refreshed when already present, so data without them keeps its
        // shape.
        if (villagerData.contains("NativeName")) villagerData.putString("NativeName", shown);
        if (villagerData.contains("NativeAge")) villagerData.putInt("NativeAge", villager.getAge());
    }

    public CompoundTag getVillagerData() {
        return villagerData.copy();
    }

    /**
     * Subclass hooks; with these defaults every tab, the age slider, the randomize and export
     * buttons, and every profession are offered.
     */
    protected boolean isPageTabEnabled(String page) {
        return true;
    }

    protected boolean shouldShowAgeSlider() {
        return true;
    }

    protected boolean shouldShowPresetsAndExportButtons() {
        return true;
    }

    protected boolean canChangeProfession(VillagerProfession profession) {
        return true;
    }

    /** Sets the profession at once on the server; the chosen button is the only disabled one. */
    protected void onProfessionSelected(VillagerProfession type, List<ButtonWidget> professionButtons, Button me) {
        villager.setProfession(type);
        // Syncs first so that villagerData matches the copy, while the server gets only the
        // profession in a "profession" request.
        syncVillagerData();
        CompoundTag compound = new CompoundTag();
        compound.putString("profession", BuiltInRegistries.VILLAGER_PROFESSION.getKey(type).toString());
        Network.sendToServer(new VillagerEditorSyncRequest("profession", villagerUUID, compound));
        // Re-enables every button, then disables the pressed one so it marks the new choice.
        professionButtons.forEach(button -> button.active = true);
        me.active = false;
    }

    /** The entity the preview shows. */
    protected LivingEntity getPreviewEntity() {
        return villager;
    }

    @Override
    protected void init() {
        // Closes any open dropdown before rebuilding; init(minecraft, width, height) clears the
        // widgets and calls this method again.
        DropdownWidget.close(this);
        List<String> tabs = PAGES.stream().filter(this::isPageTabEnabled).toList();
        // If no tab is enabled, page keeps its value and its content is still laid out.
        if (!tabs.contains(page) && !tabs.isEmpty()) page = tabs.getFirst();
        for (int i = 0; i < tabs.size(); i++) {
            String tab = tabs.get(i);
            // Tabs are 78 wide on an 80 pitch and centred: with three tabs on a width of 400, x is
            // 80, 160 and 240.
            ButtonWidget button = addRenderableWidget(new ButtonWidget(width / 2 - tabs.size() * 40 + i * 80, 4, 78, 20,
                    Component.translatable("gui.villager_editor.page." + tab), b -> {
                page = tab;
                init(minecraft, width, height);
            }));
            // The current page's tab is disabled to mark it.
            button.active = !tab.equals(page);
        }
        switch (page) {
            case "body" -> initBody();
            case "appearance" -> initAppearance();
            default -> initGeneral();
        }
        if (shouldShowPresetsAndExportButtons()) {
            addRenderableWidget(new ButtonWidget(width / 2 - 155, height - 26, 100, 20, Component.translatable("gui.villager_editor.randomize"), b -> {
                // Rebuilds after randomizing so the dropdowns and sliders show the new values.
                villager.randomizeSkin();
                init(minecraft, width, height);
            }));
            addRenderableWidget(new ButtonWidget(width / 2 + 55, height - 26, 100, 20, Component.translatable("gui.villager_editor.export"), b -> {
                syncVillagerData();
                // Copies the synced data's text form to the clipboard.
                minecraft.setClipboard(villagerData.toString());
            }));
        }
        addRenderableWidget(new ButtonWidget(width / 2 - 50, height - 26, 100, 20, Component.translatable("gui.done"), b -> done()));
        // Asked last, so the answer (which may arrive at once) lays out a finished screen again.
        if (!requested) {
            // Set before setVillagerData, which calls init again at once; without it, the nested
            // init would request the data a second time.
            requested = true;
            // The callback rebuilds only while this screen is still the one shown, so a late
            // answer does not touch a closed editor.
            EditorLibraryCatalog.refresh(() -> {
                if (minecraft != null && minecraft.gui.screen() == this) init(minecraft, width, height);
            });
            // A player without stored data starts from an empty tag.
            if (editsPlayer()) setVillagerData(MCAClient.getPlayerData(playerUUID).orElseGet(CompoundTag::new));
            else Network.sendToServer(new GetVillagerRequest(villagerUUID));
        }
    }

    private void initGeneral() {
        EditBox name = addRenderableWidget(new EditBox(font, width / 2 - 150, 34, 140, 20, Component.translatable("gui.villager_editor.name")));
        name.setMaxLength(64);
        name.setValue(villager.getName().getString());
        // Leading and trailing spaces are stripped before the name reaches the copy.
        name.setResponder(text -> villager.setCustomName(Component.literal(text.strip())));
        Gender gender = villager.getGenetics().getGender();
        for (Gender option : List.of(Gender.MALE, Gender.FEMALE)) {
            // Two 68-wide buttons at 72 apart; the current gender's button is disabled and a press
            // rebuilds to move that mark.
            addRenderableWidget(new ButtonWidget(width / 2 - 150 + (option == Gender.MALE ? 0 : 72), 58, 68, 20,
                    Component.translatable("gui.villager_editor." + option.name().toLowerCase(Locale.ROOT)), b -> {
                villager.getGenetics().setGender(option);
                init(minecraft, width, height);
            })).active = gender != option;
        }
        if (shouldShowAgeSlider()) {
            // The slider runs from a newborn (0) to an adult (1).
            addRenderableWidget(new Slider(width / 2 - 150, 82, 140, 20, 1.0 - villager.getAge() / (double) AgeState.MAX_AGE,
                    value -> Component.translatable("gui.villager_editor.age", Math.round(value * 100)), value -> {
                // Inverse of the start value: a slider value of 0.25 gives round(0.75 × MAX_AGE),
                // and the label shows 25.
                villager.setAge((int) Math.round((1.0 - value) * AgeState.MAX_AGE));
                // The age state is recomputed from the new age so that it agrees with it.
                villager.setAgeState(AgeState.byCurrentAge(villager.getAge()));
            }));
        }
        // The model button shows only when the matching allowance is on: allowPlayerModel when
        // editing yourself, allowVillagerModel otherwise.
        if ((editsPlayer() && allowPlayerModel) || (!editsPlayer() && allowVillagerModel)) {
            CompoundTag mca = NbtHelper.getOrCreateCompound(villagerData, "MCAData");
            VillagerLike.PlayerModel model = VillagerLike.PlayerModel.byId(mca.getIntOr("PlayerModel", 0));
            addRenderableWidget(new ButtonWidget(width / 2 - 150, 106, 140, 20, Component.translatable("gui.villager_editor.model."
                    + model.name().toLowerCase(Locale.ROOT)), b -> {
                // Cycles to the next model by ordinal; with n models, ordinal n−1 wraps to 0. The
                // rebuild then relabels the button.
                mca.putInt("PlayerModel", (model.ordinal() + 1) % VillagerLike.PlayerModel.values().length);
                init(minecraft, width, height);
            }));
        }
        // Hearts are bounded to −100..100, and mood to VillagerBrain's bounds.
        addNativeCounter("NativeHearts", 130, -100, 100);
        addNativeCounter("NativeMood", 154, VillagerBrain.MIN_MOOD, VillagerBrain.MAX_MOOD);
        List<ButtonWidget> professionButtons = new ArrayList<>();
        // Sorted by id so the grid order is stable; ids without a value are dropped before the
        // canChangeProfession hook.
        List<VillagerProfession> professions = BuiltInRegistries.VILLAGER_PROFESSION.keySet().stream().sorted()
                .map(id -> BuiltInRegistries.VILLAGER_PROFESSION.getValue(id)).filter(Objects::nonNull)
                .filter(this::canChangeProfession).toList();
        for (int i = 0; i < professions.size(); i++) {
            VillagerProfession profession = professions.get(i);
            Identifier id = BuiltInRegistries.VILLAGER_PROFESSION.getKey(profession);
            // Two columns 72 apart, on rows 22 apart from y 34: the sixth profession (i = 5) sits
            // in the right column at y 78.
            ButtonWidget button = addRenderableWidget(new ButtonWidget(width / 2 + 10 + (i % 2) * 72, 34 + (i / 2) * 22, 68, 20,
                    Component.translatable("entity.minecraft.villager." + id.getPath()), null) {
                @Override
                public void onPress() {
                    onProfessionSelected(profession, professionButtons, this);
                }
            });
            button.active = profession != villager.getProfession();
            professionButtons.add(button);
        }
    }

    /** A value of native mobs kept in the data (hearts, mood), changed by - and + within bounds. */
    private void addNativeCounter(String key, int y, int min, int max) {
        // Counters appear only when the data holds the key, which is why only native mobs get
        // them.
        if (!villagerData.contains(key)) return;
        addRenderableWidget(new ButtonWidget(width / 2 - 150, y, 20, 20, Component.literal("-"),
                b -> changeCounter(key, -1, min, max)));
        addRenderableWidget(new ButtonWidget(width / 2 - 30, y, 20, 20, Component.literal("+"),
                b -> changeCounter(key, 1, min, max)));
    }

    private void changeCounter(String key, int step, int min, int max) {
        // A missing key counts as 0, and the result is clamped: 100 plus a step of 1 stays at 100
        // for hearts.
        villagerData.putInt(key, Math.clamp(villagerData.getIntOr(key, 0) + step, min, max));
    }

    private void initBody() {
        for (int i = 0; i < Genetics.GENES.size(); i++) {
            Genetics.GeneType gene = Genetics.GENES.get(i);
            // Two columns 155 apart; each slider starts at the gene's value and writes it back as
            // a float on every change.
            addRenderableWidget(new Slider(width / 2 - 150 + (i % 2) * 155, 34 + (i / 2) * 22, 145, 20, villager.getGenetics().getGene(gene),
                    value -> Component.translatable("gui.villager_editor.gene." + gene.key(), Math.round(value * 100)),
                    value -> villager.getGenetics().setGene(gene, (float) value)));
        }
    }

    private void initAppearance() {
        Gender gender = villager.getGenetics().getGender();
        List<String> clothes = new ArrayList<>(ClientSkinCatalog.clothingChoices(gender));
        // Outfits not offered for the gender (such as a library skin) are put first so the
        // dropdown can still show the current choice.
        if (!clothes.contains(villager.getClothes())) clothes.addFirst(villager.getClothes());
        addRenderableWidget(new DropdownWidget<>(this, w -> addRenderableWidget(w), this::removeWidget, width / 2 - 150, 34, 300, 20,
                clothes, villager.getClothes(), this::skinLabel, villager::setClothes));
        // A locked outfit is kept when the villager would otherwise change clothes.
        boolean locked = villager.getTrackedValue(VillagerLike.CLOTHING_LOCKED);
        // The press handler captures locked as it was at build time, so the rebuild after each
        // press is needed for the next press to flip it back.
        addRenderableWidget(new ToggleableTextureButtonWidget(width / 2 + 154, 34, 24, 20, MCA.locate("textures/gui/clothing_lock.png"), locked,
                Component.translatable("gui.villager_editor.clothing_locked"), b -> {
            villager.setClothingLocked(!locked);
            init(minecraft, width, height);
        }));
        List<String> hair = new ArrayList<>(ClientSkinCatalog.hairChoices(gender));
        if (!hair.contains(villager.getHair())) hair.addFirst(villager.getHair());
        addRenderableWidget(new DropdownWidget<>(this, w -> addRenderableWidget(w), this::removeWidget, width / 2 - 150, 58, 300, 20,
                hair, villager.getHair(), this::skinLabel, villager::setHair));
        addRenderableWidget(new ButtonWidget(width / 2 - 150, 82, 300, 20, Component.translatable("gui.villager_editor.library"),
                b -> minecraft.gui.setScreen(new SkinLibraryScreen(this, villagerUUID))));
    }

    /** A library texture shown by its title, a built-in one by its folder and number (farmer 2). */
    private Component skinLabel(String id) {
        if (id.isEmpty()) return Component.translatable("gui.villager_editor.none");
        // Library ids show the first tooltip line from the catalog.
        if (id.startsWith(ImmersiveLibraryIds.PREFIX)) return EditorLibraryCatalog.tooltip(id, "").getFirst();
        // Keeps the last two path parts: "a/b.png" gives "a b", and a single part such as "c.png"
        // gives "c".
        String[] path = id.replace(".png", "").split("/");
        return Component.literal(path.length > 1 ? path[path.length - 2] + " " + path[path.length - 1] : path[0]);
    }

    /** Sends the edit (or keeps it as the player's own data) and closes. */
    private void done() {
        // Syncs first so the copy's edits are in villagerData. Your own data stays on the client;
        // other people are sent a "sync" request.
        syncVillagerData();
        if (editsPlayer()) MCAClient.setPlayerData(playerUUID, villagerData);
        else Network.sendToServer(new VillagerEditorSyncRequest("sync", villagerUUID, villagerData));
        onClose();
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Dropdowns get the first chance at input, so a click on an open list does not reach the
        // widgets beneath it.
        return DropdownWidget.click(this, event, doubleClick) || super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        return DropdownWidget.scroll(this, scrollY) || super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        return DropdownWidget.escape(this, event.key()) || super.keyPressed(event);
    }

    @Override
    public boolean isPauseScreen() {
        // The world keeps running while the editor is open.
        return false;
    }

    @Override
    public void removed() {
        // Closes any open dropdown when this screen is replaced, for example by the library
        // screen.
        DropdownWidget.close(this);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        super.extractRenderState(graphics, mouseX, mouseY, delta);
        LivingEntity preview = getPreviewEntity();
        // The preview's name is drawn above the bottom row of buttons.
        graphics.centeredText(font, preview.getName(), width / 2, height - 44, 0xFFFFFFFF);
        if (page.equals("general")) {
            if (villagerData.contains("NativeHearts")) {
                // Drawn 6 px below each counter row (130 becomes 136, 154 becomes 160), centred at
                // −80, between the − button (−150..−130) and the + button (−30..−10).
                graphics.centeredText(font, Component.translatable("gui.interact.hearts", villagerData.getIntOr("NativeHearts", 0)), width / 2 - 80, 136, 0xFFFF5555);
            }
            if (villagerData.contains("NativeMood")) {
                graphics.centeredText(font, Component.translatable("gui.interact.mood", villagerData.getIntOr("NativeMood", 0)), width / 2 - 80, 160, 0xFFFFFF55);
            }
        }
        // Drawn last so an open dropdown lies over everything else.
        DropdownWidget.extractOverlay(this, graphics, mouseX, mouseY, delta);
    }

    /** A horizontal slider over 0 to 1: a click sets the value where it lands, arrows step by 5%. */
    private static final class Slider extends AbstractWidget {
        private final DoubleFunction<Component> label;
        private final DoubleConsumer changed;
        private double value;

        Slider(int x, int y, int width, int height, double value, DoubleFunction<Component> label, DoubleConsumer changed) {
            // Clamped before labelling, so the first label and the stored value agree.
            super(x, y, width, height, label.apply(Math.clamp(value, 0, 1)));
            this.value = Math.clamp(value, 0, 1);
            this.label = label;
            this.changed = changed;
        }

        private void set(double next) {
            value = Math.clamp(next, 0, 1);
            setMessage(label.apply(value));
            changed.accept(value);
        }

        @Override
        public void onClick(MouseButtonEvent event, boolean doubleClick) {
            set((event.x() - (getX() + 4)) / (double) (width - 8));
        }

        @Override
        public boolean keyPressed(KeyEvent event) {
            // Unfocused sliders and other keys return false so the screen can handle them.
            if (!isFocused()) return false;
            if (event.key() == 263) set(value - 0.05);
            else if (event.key() == 262) set(value + 0.05);
            else return false;
            return true;
        }

        @Override
        protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
            graphics.blitSprite(Identifier.withDefaultNamespace("widget/slider"), getX(), getY(), width, height);
            // The handle's left edge moves over width − 8, so at value 1 the handle sits flush at
            // the right edge.
            graphics.blitSprite(Identifier.withDefaultNamespace("widget/slider_handle"), getX() + (int) (value * (width - 8)), getY(), 8, height);
            // Text is centred vertically for an 8 px font: on a 20 px slider it is drawn 6 px
            // down.
            graphics.centeredText(Minecraft.getInstance().font, getMessage(), getX() + width / 2, getY() + (height - 8) / 2, 0xFFFFFFFF);
        }
    }
}
