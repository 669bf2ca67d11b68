package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.Vector;

import org.junit.Test;

/**
 * The tests share one run of the MIDlet in no fixed order, so each one starts through toMainMenu,
 * which backs out of whatever screen an earlier test left.
 */
public class NewsDownloadsTest extends MidletTestBase {

    /**
     * Static, so the MIDlet is started once for the whole class and later tests reuse it.
     */
    private static boolean started;

    private static void toMainMenu() throws Exception {
        if (!started) {
            started = true;
            startToMainMenu();
        }
        // At most four Back presses, half a second apart, stopping as soon as the main menu is
        // current. If that is not enough, waitForScreen fails the test.
        for (int i = 0; i < 4 && !(app().canvas.currentScreen instanceof MainMenu); i++) {
            rightSoft(); // OK / Back, should the other test have stopped on its way
            Thread.sleep(500);
        }
        waitForScreen(MainMenu.class);
    }

    private static void openMenuRow(int row) throws Exception {
        for (int i = 0; i < row; i++) {
            down();
        }
        // FIRE is sent only when the menu has no redraw pending, so it acts on the row the DOWN
        // keys moved to.
        waitFor("the menu drawn", () -> !app().mainMenu.needsRedraw);
        fire();
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(o);
    }

    private static long newsRequests() {
        // Reads the log under the server's lock, as ProfileTest does, and counts only news item
        // requests.
        synchronized (server) {
            return server.log.stream().filter(l -> l.startsWith("news/news-item.action")).count();
        }
    }

    @Test
    public void newsListThenAnItemThenTheKeptListOnTheNextVisit() throws Exception {
        toMainMenu();
        openMenuRow(4);
        NewsScreen news = app().getNewsScreen();
        // Also waiting for the network to go idle keeps the icon checks below from racing the
        // downloads.
        waitFor("the news list", () -> app().canvas.currentScreen == news
                && ((Vector<?>) field(news, "items")).size() == 3 && !(Boolean) field(news, "loading")
                && !app().getNetwork().running);
        Vector<NewsItem> items = field(news, "items");
        assertEquals("Kohli hits 50th ODI hundred", items.get(0).title);
        assertEquals("12 Dec 2026", items.get(1).date);
        assertNotNull(items.get(0).icon);
        assertNull(items.get(1).icon);
        assertEquals(1, newsRequests());

        down();
        down();
        waitFor("the third item drawn", () -> !news.needsRedraw && NewsScreen.selectedId == 603);
        fire(); // Open
        waitForScreen(ChannelSettings.class);
        ChannelSettings detail = app().getChannelSettings();
        assertEquals("Smith named Test captain", field(detail, "title"));
        assertEquals("13 Dec 2026", field(detail, "date"));
        assertEquals("Sports desk", field(detail, "author"));
        assertEquals("Steve Smith will lead the side in the series against India.", field(detail, "body"));
        assertNotNull(field(detail, "image"));

        rightSoft(); // Back to the list
        waitFor("the news list", () -> app().canvas.currentScreen == news);
        rightSoft(); // Back to the main menu
        waitForScreen(MainMenu.class);

        openMenuRow(4);
        waitFor("the kept news list", () -> app().canvas.currentScreen == news);
        Vector<NewsItem> kept = field(news, "items");
        assertEquals(3, kept.size());
        assertEquals("Rain washes out Cape Town Test", kept.get(1).title);
        assertEquals("Smith named Test captain", kept.get(2).title);
        assertNotNull(kept.get(2).icon);
        assertEquals(0, kept.get(0).status); // unread
        assertEquals(1, kept.get(2).status); // read
        // Still one: the second visit used the kept list and made no news request.
        assertEquals(1, newsRequests());

        // Update from the second row, when one newer item arrives: it is added after the kept
        // items and the list starts again at its top
        answeredFrom("stubs/server/world-nolive.txt", () -> {
            down();
            waitFor("the second item drawn", () -> !news.needsRedraw && NewsScreen.selectedId == 602);
            leftSoft(); // Menu
            down();
            fire(); // Update
            waitFor("the newer item", () -> ((Vector<?>) field(news, "items")).size() == 4
                    && !(Boolean) field(news, "loading") && !app().getNetwork().running);
            Vector<NewsItem> updated = field(news, "items");
            assertEquals("Kohli hits 50th ODI hundred", updated.get(0).title);
            assertEquals("Hundred on debut", updated.get(3).title);
            // After the update the highlight is back on 601, the first item, so three DOWNs reach
            // the fourth item, 604.
            waitFor("the first item drawn", () -> !news.needsRedraw && NewsScreen.selectedId == 601);
            down();
            down();
            down();
            waitFor("the newer item drawn", () -> !news.needsRedraw && NewsScreen.selectedId == 604);
            fire(); // Open
            waitForScreen(ChannelSettings.class);
            assertEquals("Hundred on debut", field(app().getChannelSettings(), "title"));
        });
        rightSoft(); // Back to the list
        waitFor("the news list", () -> app().canvas.currentScreen == news);

        // An Update cancelled on the loading screen, then Update again: the newer item is read
        silent = new ServerSocket(0); // takes the request, never answers, and stays open so it never fails
        // The Update's request goes to a socket that accepts and never answers, so the loading
        // screen stays up until Cancel.
        System.setProperty("http.proxyPort", Integer.toString(silent.getLocalPort()));
        leftSoft(); // Menu
        down();
        fire(); // Update
        waitForScreen(NetworkClient.class);
        rightSoft(); // Cancel
        // The proxy port points back at the stub server before the next Update, which must be
        // answered.
        System.setProperty("http.proxyPort", Integer.toString(server.port()));
        waitFor("the news list", () -> app().canvas.currentScreen == news);
        answeredFrom("stubs/server/news-newer.txt", () -> {
            leftSoft(); // Menu
            down();
            fire(); // Update
            // Five items: the cancelled Update added none, so the only new one comes from
            // news-newer.txt.
            waitFor("the newer item", () -> ((Vector<?>) field(news, "items")).size() == 5
                    && !(Boolean) field(news, "loading") && !app().getNetwork().running);
        });
        Vector<NewsItem> latest = field(news, "items");
        assertEquals("Series levelled in Perth", latest.get(4).title);
        rightSoft();
        waitForScreen(MainMenu.class);
    }

    /** The proxy of the cancelled Update. */
    private static ServerSocket silent;

    @Test
    public void downloadsCategoryToListToTheAddressHandedToThePlatform() throws Exception {
        toMainMenu();
        openMenuRow(6);
        CategoryScreen categories = app().getCategoryScreen();
        waitFor("the categories", () -> app().canvas.currentScreen == categories && !categories.needsRedraw
                && !app().getNetwork().running);
        CategoryList rows = field(categories, "items");
        assertEquals(2, rows.size);
        assertEquals("Wallpapers", ((CategoryItem) rows.get(0)).label);
        assertEquals("Ringtones", ((CategoryItem) rows.get(1)).label);

        down();
        waitFor("Ringtones drawn", () -> !categories.needsRedraw && CategoryScreen.selectedId == 702);
        fire();
        waitForScreen(Notifier.class);
        Notifier list = app().getNotifier();
        waitFor("the list drawn", () -> !list.needsRedraw && !app().getNetwork().running);
        CategoryList files = field(list, "items");
        assertEquals(2, files.size);
        assertEquals("Crowd cheer", labelOf(files.get(0)));
        assertEquals("Stumps", labelOf(files.get(1)));

        down();
        waitFor("Stumps drawn", () -> !list.needsRedraw && list.selectedId == 7022);
        leftSoft(); // Download
        waitFor("the address handed to the platform", () -> handed.stream().anyMatch(u -> u.contains("downloader.action")));
        String url = handed.stream().filter(u -> u.contains("downloader.action")).findFirst().get();
        // The uc parameter is the stored user code, settings entry 0. The substring drops whatever
        // precedes the address in the handed string.
        assertEquals("http://server.example/autumn/downloader.action?jc=41&fid=7022&ivu=Y&uc="
                + app().settings.getEntry(0), url.substring(url.indexOf("http")));

        rightSoft(); // Back to the categories
        waitFor("the categories", () -> app().canvas.currentScreen == app().getCategoryScreen());
        rightSoft();
        waitForScreen(MainMenu.class);
    }

    @Test
    public void downloadsCategoryBelowTheFirstPageIsTheOneOpened() throws Exception {
        toMainMenu();
        answeredFrom("stubs/server/downloads-many.txt", () -> {
            openMenuRow(6);
            CategoryScreen categories = app().getCategoryScreen();
            waitFor("the categories", () -> app().canvas.currentScreen == categories && !categories.needsRedraw
                    && !app().getNetwork().running);
            int page = categories.scroller.visible;
            // The list must be longer than one page, or the test would never reach below it.
            assertTrue(page < ((CategoryList) field(categories, "items")).size);
            // From the first row, page DOWNs reach index page. With 5 visible rows, five DOWNs
            // open the sixth category, whose file is "Category 6 file".
            for (int i = 0; i < page; i++) {
                down(); // the last one to the first category below the page
            }
            fire();
            waitForScreen(Notifier.class);
            Notifier list = app().getNotifier();
            waitFor("the list drawn", () -> !list.needsRedraw && !app().getNetwork().running);
            assertEquals("Category " + (page + 1) + " file", labelOf(((CategoryList) field(list, "items")).get(0)));
        });
        rightSoft(); // Back to the categories
        waitFor("the categories", () -> app().canvas.currentScreen == app().getCategoryScreen());
        rightSoft();
        waitForScreen(MainMenu.class);
    }

    private static String labelOf(Object item) throws Exception {
        return field(item, "label");
    }
}
