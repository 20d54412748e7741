package com.belberex.bedtime.common;

import android.content.ContentValues;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belberex.bedtime.common.core.BooksManager;
import com.belberex.bedtime.common.core.DataBaseHelper;
import com.belberex.bedtime.common.model.Book;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared set-up of the tests: a clean install for each test (the app's singletons forgotten,
 * both store stand-ins empty) and the main looper driven while background work runs.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    static final String SKU = "com.belberex.bedtimestories.en.";

    @Before
    public void cleanInstall() throws Exception {
        for (String name : new String[]{"instance", "dataDir"}) {
            Field field = DataBaseHelper.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        Field field = BooksManager.class.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
        com.android.billingclient.api.TestStore.clear();
        com.amazon.device.iap.TestStore.clear();
        AppSettings.useAmazonServices = false;
        // The host's part: Robolectric's media player plays only what it was told about.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper while background threads work, until the condition holds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Starts the launcher screen and waits for its splash to go. */
    static BookStore startStore() throws InterruptedException {
        BookStore store = Robolectric.buildActivity(BookStore.class).setup().get();
        waitFor(() -> store.splashPanel.getVisibility() == View.GONE);
        idle(500);
        return store;
    }

    static Book book(BookStore store, int id) {
        return BooksManager.sharedInstance(store).getBook(id, "en");
    }

    static void setZipFile(BookStore store, int id, String url) {
        ContentValues values = new ContentValues();
        values.put("zipFile", url);
        DataBaseHelper.sharedInstance(store).getDatabase().update("Books_en", values, "id=?", new String[]{String.valueOf(id)});
    }

    /** How many of this process's open files lie in the folder, as Linux lists them. */
    static int openFilesIn(File folder) throws IOException {
        int count = 0;
        for (File fd : new File("/proc/self/fd").listFiles()) {
            if (fd.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator)) count++;
        }
        return count;
    }

    /** The shelf's preview of a book, found by the book id in its tag. */
    static ImageView preview(View view, int bookId) {
        return tagged(view, bookId, ImageView.class);
    }

    static <T extends View> T tagged(View view, int bookId, Class<T> type) {
        if (type.isInstance(view) && Integer.valueOf(bookId).equals(view.getTag())) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = tagged(((ViewGroup) view).getChildAt(i), bookId, type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
