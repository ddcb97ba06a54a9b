package com.calnovel.mca;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import library.LibraryServer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.world.phys.Vec3;

/** What the client and library tests share: the connected client, the open screen's widgets, the library stand-in. */
public final class ClientKit {
    private ClientKit() {
    }

    /** This JVM's client, playing as the named player at x (ground y 64, z 0). */
    public static Minecraft client(String name, double x) {
        // Every call joins a player with the name and returns this JVM's one client.
        return TestServer.client(TestServer.join(name, new Vec3(x, 64, 0)));
    }

    /** The open screen's widget whose label has the translation key (or is this text). */
    public static AbstractWidget widget(String label) {
        // Either the shown text or the translation key matches. The first widget among the
        // screen's children wins.
        for (GuiEventListener child : Minecraft.getInstance().gui.screen().children()) {
            if (child instanceof AbstractWidget w && (w.getMessage().getString().equals(label)
                    || w.getMessage().getContents() instanceof TranslatableContents t && t.getKey().equals(label))) return w;
        }
        throw new AssertionError("No widget " + label + " on " + Minecraft.getInstance().gui.screen());
    }

    /** Clicks the widget with the label, in its middle. */
    public static void press(String label) {
        AbstractWidget w = widget(label);
        assertTrue(w.active, label + " is inactive");
        // Button 0 is the left button. The middle of the widget keeps the click off its edges.
        assertTrue(Minecraft.getInstance().mouseClicked(w.getX() + w.getWidth() / 2.0, w.getY() + w.getHeight() / 2.0, 0), label);
    }

    /** Ticks the server and runs the client's tasks until done (at most 10 s). */
    public static void until(BooleanSupplier done) {
        // 1000 rounds with 10 ms of sleep each, so at least 10 s before giving up, plus tick time.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            TestServer.tick(1);
            Minecraft.getInstance().runAllTasks();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Checked again, so a condition met on the last round still passes.
        assertTrue(done.getAsBoolean(), "timed out");
    }

    public static JsonObject meta(String... pairs) {
        JsonObject meta = new JsonObject();
        // Arguments alternate key and value; an odd count throws.
        for (int i = 0; i < pairs.length; i += 2) meta.addProperty(pairs[i], pairs[i + 1]);
        return meta;
    }

    /** A square PNG of one colour. */
    public static byte[] png(int size, int argb) {
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        // The colour is ARGB, alpha included.
        for (int y = 0; y < size; y++) for (int x = 0; x < size; x++) image.setRGB(x, y, argb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    /** The library stand-in on a free port, with the config pointing at it until closed. */
    public static final class Library implements AutoCloseable {
        public final LibraryServer server;
        /**
         * Read when the field is set, before the config is pointed at the server, so close can put
         * it back.
         */
        private final String old = Config.getInstance().immersiveLibraryUrl;

        public Library() throws IOException {
            // Port 0 lets the system pick a free port.
            server = LibraryServer.start(0);
            Config.getInstance().immersiveLibraryUrl = server.url();
        }

        @Override
        public void close() {
            // The config is put back before the server stops.
            Config.getInstance().immersiveLibraryUrl = old;
            server.close();
        }
    }
}
