/*
 * Drives BookReader on sample book 1 under different reader options. Each test starts the store,
 * writes subtitles, narration and autoplay into the "options" preferences, taps the book's
 * preview, and builds the reader from the intent the store started. Page turning is checked by
 * taps and buttons, and subtitles by drawing the page and sampling one pixel. Narration is checked
 * through the media player's state and data source. Stepping past either end closes the reader.
 */
package com.belberex.bedtime.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics mode makes drawing the curl view produce real pixels to sample.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderTest extends AppTest {

    @Test
    public void readerTurnsPagesWithSubtitlesAndNarrationAndCloses() throws Exception {
        BookReader reader = openFreeBook(1, 1, 0);
        // The sample book has three pages.
        assertEquals(3, reader.pageCount);
        assertEquals(Color.WHITE, subtitlePixel(reader));
        assertTrue(reader.narrationPlayer.isPlaying());
        DataSource firstSound = shadowOf(reader.narrationPlayer).getDataSource();
        // With autoplay off, four seconds pass and the page does not turn.
        idle(4000);
        assertEquals(0, reader.curlView.getCurrentIndex());

        // Clicking the buttons panel hides it, and a tap in the middle of the page shows it again.
        reader.buttonsPanel.performClick();
        idle(500);
        assertEquals(View.GONE, reader.buttonsPanel.getVisibility());
        tap(reader, reader.curlView.getWidth() / 2);
        idle(50);
        assertEquals(View.VISIBLE, reader.buttonsPanel.getVisibility());
        // A tap 10 px from the right edge turns to the next page and loads a different sound.
        tap(reader, reader.curlView.getWidth() - 10);
        assertEquals(1, reader.curlView.getCurrentIndex());
        assertNotEquals(firstSound, shadowOf(reader.narrationPlayer).getDataSource());

        reader.findViewById(R.id.btRight).performClick();
        assertEquals(2, reader.curlView.getCurrentIndex());
        assertFalse(reader.isFinishing());
        // Pressing right on the last page, index 2, closes the reader.
        reader.findViewById(R.id.btRight).performClick();
        assertTrue(reader.isFinishing());
        // The player is kept before destroy, so the same player's state can still be read once the
        // activity is gone.
        MediaPlayer player = reader.narrationPlayer;
        readerController.destroy();
        // END is the player's state after it is released.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void subtitlesAndNarrationOffLeaveThePagePlainAndSilent() throws Exception {
        BookReader reader = openFreeBook(0, 0, 0);
        // Without subtitles, the strip's pixel is not white.
        assertNotEquals(Color.WHITE, subtitlePixel(reader));
        reader.findViewById(R.id.btRight).performClick();
        idle(500);
        // With narration off, no player exists even after a page turn.
        assertNull(reader.narrationPlayer);
        // From page 1, the first left press goes back to page 0 and the second closes the reader.
        reader.findViewById(R.id.btLeft).performClick();
        reader.findViewById(R.id.btLeft).performClick();
        assertTrue(reader.isFinishing());
    }

    @Test
    public void autoplayTurnsThePageAfterTheNarration() throws Exception {
        // Each sound lasts 1000 ms, from the media info set in AppTest's set-up.
        BookReader reader = openFreeBook(1, 1, 1);
        idle(1000);
        assertEquals(0, reader.curlView.getCurrentIndex());
        // The turn comes between 1 s and 3.6 s after the reader opened.
        idle(2600);
        assertEquals(1, reader.curlView.getCurrentIndex());
    }

    /**
     * Kept so a test can destroy the reader it opened; each call to openFreeBook replaces it.
     */
    static ActivityController<BookReader> readerController;

    static BookReader openFreeBook(int subtitles, int narration, int autoplay) throws Exception {
        BookStore store = startStore();
        store.getSharedPreferences("options", Context.MODE_PRIVATE).edit()
                .putInt("subtitles", subtitles).putInt("narration", narration).putInt("autoplay", autoplay).commit();
        // Tapping book 1's preview starts the reader, and that intent is replayed into a new
        // controller.
        preview(store.recyclerView, 1).performClick();
        readerController = Robolectric.buildActivity(BookReader.class, shadowOf(store).getNextStartedActivity()).setup();
        idle(300);
        return readerController.get();
    }

    /** The colour where the sample book's subtitle strip lies on the shown page. */
    static int subtitlePixel(BookReader reader) {
        View curl = reader.curlView;
        Bitmap bitmap = Bitmap.createBitmap(curl.getWidth(), curl.getHeight(), Bitmap.Config.ARGB_8888);
        curl.draw(new Canvas(bitmap));
        // For example, on a 320 px-high view the sample is taken 285 px down, at the middle of the
        // width.
        return bitmap.getPixel(curl.getWidth() / 2, curl.getHeight() * 285 / 320);
    }

    static void tap(BookReader reader, int x) {
        long now = SystemClock.uptimeMillis();
        // Down and up at the same instant and the same point make a tap rather than a drag.
        reader.curlView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 100, 0));
        reader.curlView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 100, 0));
    }
}
