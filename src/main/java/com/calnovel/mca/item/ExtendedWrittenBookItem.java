package com.calnovel.mca.item;

import com.calnovel.mca.ClientProxy;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.server.network.Filterable;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.WrittenBookContent;
import net.minecraft.world.level.Level;

/**
 * One of the mod's books. Its text lives in the language files as mca.books.&lt;name&gt;.&lt;n&gt;
 * (pages from 0) with the author under mca.books.&lt;name&gt;.author; the book screen reads it
 * directly, and a lectern needs it written into the stack first (prepareLectern).
 */
public class ExtendedWrittenBookItem extends Item {
    private final String bookName;

    public ExtendedWrittenBookItem(Item.Properties properties, String bookName) {
        super(properties);
        this.bookName = bookName;
    }

    public String getBookName() {
        return bookName;
    }

    /** Reading the book opens it on the client. */
    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        // The book screen exists only on the client. The server still answers SUCCESS so the use
        // counts on both sides.
        if (level.isClientSide()) {
            ClientProxy.openBook(bookName);
        }
        return InteractionResult.SUCCESS;
    }

    /**
     * Writes the book's pages, title and author into the stack, so that a lectern shows them;
     * pages already written are kept. The player (null for a dispenser) is not needed.
     */
    public void prepareLectern(ItemStack stack, Player player) {
        // Once written, a stack is never rewritten, even if the language files change.
        if (stack.has(DataComponents.WRITTEN_BOOK_CONTENT)) {
            return;
        }
        Language language = Language.getInstance();
        List<Filterable<Component>> pages = new ArrayList<>();
        // Pages run until the first missing key; at least one page keeps the lectern usable.
        for (int page = 0; page == 0 || language.has(pageKey(page)); page++) {
            // Pages stay translatable, so each reader sees them in their own language.
            pages.add(Filterable.passThrough(Component.translatable(pageKey(page))));
        }
        String authorKey = "mca.books." + bookName + ".author";
        // Title and author, unlike pages, are fixed as text now, in the server's language. "MCA"
        // is used when there is no author key.
        String author = language.has(authorKey) ? language.getOrDefault(authorKey) : "MCA";
        // With no title key, the name is used with underscores as spaces, so "my_book" becomes "my
        // book".
        String title = language.getOrDefault("item.mca.book_" + bookName, bookName.replace('_', ' '));
        stack.set(DataComponents.WRITTEN_BOOK_CONTENT,
                new WrittenBookContent(Filterable.passThrough(title), author, 0, pages, true));
    }

    private String pageKey(int page) {
        return "mca.books." + bookName + "." + page;
    }
}
