/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.server.dedicated;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.BooleanSupplier;

import net.minecraft.server.MinecraftServer;

/** The dedicated server: the lines typed on its console run as commands at the start of each tick. */
public class DedicatedServer extends MinecraftServer {
    private final Queue<String> consoleInput = new ConcurrentLinkedQueue<>();

    @Override
    public boolean isSingleplayer() {
        return false;
    }

    /** Queues a console line for the next tick. */
    public void handleConsoleInput(String line) {
        consoleInput.add(line);
    }

    /** Reads console lines from the stream on a daemon thread until it ends. */
    public void readConsole(InputStream in) {
        Thread thread = new Thread(() -> {
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
                for (String line; (line = reader.readLine()) != null; ) {
                    if (!line.isBlank()) handleConsoleInput(line.trim());
                }
            } catch (IOException e) {
                org.slf4j.LoggerFactory.getLogger("server").warn("Console input failed", e);
            }
        }, "Server console handler");
        thread.setDaemon(true);
        thread.start();
    }

    public void handleConsoleInputs() {
        for (String line; (line = consoleInput.poll()) != null; ) {
            getCommands().performPrefixedCommand(createCommandSourceStack(), line);
        }
    }

    @Override
    protected void tickChildren(BooleanSupplier hasTime) {
        handleConsoleInputs();
        super.tickChildren(hasTime);
    }
}
