/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.client;

import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.client.sounds.SoundManager;

/**
 * The game client without a window: holds the player, the level and the open screen (through
 * {@link #gui}), runs queued tasks and client tick listeners, and passes input to the screen.
 */
public class Minecraft {
    private static Minecraft instance;

    public final Font font = new Font();
    public final Gui gui = new Gui(this);
    public LocalPlayer player;
    public ClientLevel level;
    private IntegratedServer singleplayerServer;
    private final SoundManager soundManager = new SoundManager();
    private final TextureManager textureManager = new TextureManager();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final List<Consumer<Minecraft>> tickListeners = new CopyOnWriteArrayList<>();
    private final Thread clientThread = Thread.currentThread();
    private String clipboard = "";
    private double mouseX, mouseY;

    /**
     * Creates the client on the first call, unlike Minecraft, where the constructor sets the
     * instance and this method only returns it.
     */
    public static synchronized Minecraft getInstance() {
        if (instance == null) {
            instance = new Minecraft();
        }
        return instance;
    }

    /** Runs the task now on the client thread, otherwise on the next tick. */
    public void execute(Runnable task) {
        if (Thread.currentThread() == clientThread) {
            task.run();
        } else {
            tasks.add(task);
        }
    }

    public boolean isSameThread() {
        return Thread.currentThread() == clientThread;
    }

    public void runAllTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) {
            task.run();
        }
    }

    /** Called every client tick, after the queued tasks and before the screen tick. */
    public void addTickListener(Consumer<Minecraft> listener) {
        tickListeners.add(listener);
    }

    /** One client tick: queued tasks, tick listeners, the open screen. */
    public void tick() {
        runAllTasks();
        if (level != null) {
            level.tickTime();
        }
        tickListeners.forEach(listener -> listener.accept(this));
        gui.tick();
    }

    /** Draws the HUD and the open screen into a new recorder and returns it. */
    public GuiGraphicsExtractor extractGui() {
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
        gui.extractRenderState(graphics, (int) mouseX, (int) mouseY, 0.0f);
        return graphics;
    }

    // Input: passed to the open screen as the window would.

    public boolean mouseClicked(double x, double y, int button) {
        mouseMoved(x, y);
        return gui.screen() != null && gui.screen().mouseClicked(new MouseButtonEvent(x, y, button), false);
    }

    public void mouseMoved(double x, double y) {
        mouseX = x;
        mouseY = y;
        if (gui.screen() != null) {
            gui.screen().mouseMoved(x, y);
        }
    }

    public boolean mouseScrolled(double amount) {
        return gui.screen() != null && gui.screen().mouseScrolled(mouseX, mouseY, 0, amount);
    }

    public boolean keyPressed(int key, int modifiers) {
        return gui.screen() != null && gui.screen().keyPressed(new KeyEvent(key, key, modifiers));
    }

    /** Types the text into the focused widget of the open screen. */
    public void type(String text) {
        if (gui.screen() != null) {
            text.codePoints().forEach(c -> gui.screen().charTyped(new CharacterEvent(c, 0)));
        }
    }

    /** Drops files from outside onto the window: the open screen gets them. */
    public void dropFiles(List<java.nio.file.Path> paths) {
        if (gui.screen() != null) {
            gui.screen().onFilesDrop(paths);
        }
    }

    public String getClipboard() {
        return clipboard;
    }

    public void setClipboard(String text) {
        clipboard = text == null ? "" : text;
    }

    public void setLevel(ClientLevel level) {
        this.level = level;
    }

    public IntegratedServer getSingleplayerServer() {
        return singleplayerServer;
    }

    public void setSingleplayerServer(IntegratedServer server) {
        singleplayerServer = server;
    }

    public boolean hasSingleplayerServer() {
        return singleplayerServer != null;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    public EntityRenderDispatcher getEntityRenderDispatcher() {
        return entityRenderDispatcher;
    }
}
