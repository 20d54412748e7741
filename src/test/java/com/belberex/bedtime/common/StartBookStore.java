package com.belberex.bedtime.common;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host here: launches BookStore with the shipped data, lets its start-up
 * run and saves a picture of the screen to target/bookstore.png. Run it with the README's start
 * command; it is not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartBookStore {

    @Test
    public void start() throws Exception {
        BookStore store = Robolectric.buildActivity(BookStore.class).setup().get();
        for (int i = 0; i < 40; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        View screen = store.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File file = new File("target/bookstore.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("BookStore is up: " + store.rows.size() + " rows of " + store.columns
                + " books, offer row " + (store.showBuyAllRow ? "shown" : "hidden")
                + "; screen saved to " + file.getAbsolutePath());
    }
}
