/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import loader.Loader;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.resources.ClasspathResourceManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.WorldData;

public abstract class MinecraftServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final PlayerList playerList = new PlayerList(this);
    private final WorldData worldData = new WorldData();
    private int tickCount;
    private boolean running;

    /** Creates the dimensions; the server is running from here on. */
    protected void loadLevel() {
        levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD));
        levels.put(Level.NETHER, new ServerLevel(this, Level.NETHER));
        levels.put(Level.END, new ServerLevel(this, Level.END));
        running = true;
        net.minecraft.resources.RegistryDataLoader.load(new ClasspathResourceManager());
        reloadResources();
    }

    /** Runs every registered data reload listener over the class-path data. */
    public void reloadResources() {
        ResourceManager manager = new ClasspathResourceManager();
        for (ResourceManagerReloadListener listener : Loader.RELOAD_LISTENERS.values()) {
            listener.onResourceManagerReload(manager);
        }
    }

    public void start() {
        loadLevel();
    }

    public void tickServer(BooleanSupplier hasTime) {
        tickCount++;
        runAllTasks();
        tickChildren(hasTime);
    }

    protected void tickChildren(BooleanSupplier hasTime) {
        for (ServerLevel level : getAllLevels()) {
            level.tick(hasTime);
        }
    }

    /** The world folder, under the game directory. */
    public java.nio.file.Path getWorldPath() {
        return java.nio.file.Path.of("world");
    }

    public void saveAllChunks() {
        for (ServerLevel level : getAllLevels()) {
            level.save();
        }
    }

    public void stopServer() {
        saveAllChunks();
        running = false;
    }

    public boolean isRunning() {
        return running;
    }

    /** Runs the task on the server's next tick; other threads hand work to the server so. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** The task's result, worked out on the server's next tick. */
    public <V> CompletableFuture<V> submit(Supplier<V> task) {
        CompletableFuture<V> result = new CompletableFuture<>();
        execute(() -> result.complete(task.get()));
        return result;
    }

    public void runAllTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) {
            task.run();
        }
    }

    public int getTickCount() {
        return tickCount;
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public ServerLevel getLevel(ResourceKey<Level> key) {
        return levels.get(key);
    }

    public Iterable<ServerLevel> getAllLevels() {
        return levels.values();
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public WorldData getWorldData() {
        return worldData;
    }

    public abstract boolean isSingleplayer();

    private final net.minecraft.commands.Commands commands = new net.minecraft.commands.Commands();

    /** The command dispatcher; mods add their commands to it when the server starts. */
    public net.minecraft.commands.Commands getCommands() {
        return commands;
    }

    /** The console's source: at the overworld spawn, with every permission. */
    public net.minecraft.commands.CommandSourceStack createCommandSourceStack() {
        return new net.minecraft.commands.CommandSourceStack(this, overworld(), net.minecraft.world.phys.Vec3.ZERO, null, permission -> true, "Server");
    }

    private net.minecraft.world.item.crafting.RecipeManager recipeManager;

    /** The server's recipes, made on first use. */
    public synchronized net.minecraft.world.item.crafting.RecipeManager getRecipeManager() {
        if (recipeManager == null) recipeManager = new net.minecraft.world.item.crafting.RecipeManager();
        return recipeManager;
    }
}
