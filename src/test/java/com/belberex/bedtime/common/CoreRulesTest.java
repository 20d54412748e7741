/*
 * Checks two core rules with no screen involved. The first is that a book's files count as
 * complete only once the sounds match the pages: two pages with one sound fail, and adding the
 * second sound passes. The second is that unzipping writes nested entries and skips an entry whose
 * path leaves the target folder.
 */
package com.belberex.bedtime.common;

import com.belberex.bedtime.common.core.BooksManager;
import com.belberex.bedtime.common.core.Decompress;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class CoreRulesTest extends AppTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void bookFilesAreCompleteOnlyWithAPageForEverySound() throws Exception {
        // Points the books' root at the temporary folder, so the checks see only the files made
        // here.
        AppSettings.booksDataRoot = folder.getRoot();
        BooksManager books = BooksManager.sharedInstance(RuntimeEnvironment.getApplication());
        // Nothing exists yet for book 9, so the check fails.
        assertFalse(books.isBookFilesOk(9));
        for (String name : new String[]{"Pages/00.jpg", "Pages/01.jpg", "Sounds/00.mp3", "Subtitles/00.png"}) {
            // Files go under "9_book/", the folder that book 9's checks read.
            File file = new File(folder.getRoot(), "9_book/" + name);
            file.getParentFile().mkdirs();
            file.createNewFile();
        }
        // Two pages but only one sound: still incomplete.
        assertFalse(books.isBookFilesOk(9));
        new File(folder.getRoot(), "9_book/Sounds/01.mp3").createNewFile();
        assertTrue(books.isBookFilesOk(9));
        // The two page images give a count of 2.
        assertEquals(2, books.getNumberOfPages(9, false));
    }

    @Test
    public void unzipWritesNestedEntriesAndSkipsThoseOutsideTheBookFolder() throws Exception {
        File zipFile = folder.newFile("book.zip");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipFile))) {
            // Written with no folder entries, as most zip tools do.
            for (String name : new String[]{"Pages/00.jpg", "../escaped.txt", "Sounds/hd/00.mp3", "Sounds/01.mp3"}) {
                zip.putNextEntry(new ZipEntry(name));
                zip.write(1);
            }
        }
        File target = new File(folder.getRoot(), "book");
        Decompress decompress = new Decompress(zipFile.getPath(), target.getPath() + "/");
        // All four entries are counted, the escaping one included.
        assertEquals(4, decompress.getEntriesCount());
        int[] written = new int[1];
        // The one-element array lets the lambda keep the count it is handed; the last value
        // remains.
        decompress.unzip(count -> written[0] = count);
        // Three written out of four, because the "../" entry is skipped.
        assertEquals(3, written[0]);
        // Parent folders are made for nested entries even though the zip holds no folder entries.
        assertTrue(new File(target, "Pages/00.jpg").exists() && new File(target, "Sounds/hd/00.mp3").exists());
        assertTrue(new File(target, "Sounds/01.mp3").exists());
        // The escaping entry would have landed in the temporary root, one level above the target.
        assertFalse(new File(folder.getRoot(), "escaped.txt").exists());
    }
}
