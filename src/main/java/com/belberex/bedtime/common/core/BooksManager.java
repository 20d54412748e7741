package com.belberex.bedtime.common.core;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.SparseArray;

import com.belberex.bedtime.common.AppSettings;
import com.belberex.bedtime.common.model.Book;
import com.belberex.bedtime.common.model.SoundGeneric;
import com.belberex.utils.AppUtils;
import com.belberex.utils.MyLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Singleton access to the per-language Books_<language> tables and to book files, which are read
 * either from assets or from AppSettings.booksDataRoot.
 */
public class BooksManager {

    /** Singleton instance */
    private static BooksManager instance;
    /**
     * Held weakly. sharedInstance sets a new context only after the old one has been collected, so
     * call sharedInstance before any method that reads appContext.
     */
    private WeakReference<Context> appContext;

    /**
     *
     * @param context App context to initialize the singleton.
     * @return Singleton instance.
     */
    public static BooksManager sharedInstance(Context context) {

        if (instance == null) {
            instance = new BooksManager();
        }

        // A context passed while the stored one is still alive is ignored.
        if (instance.appContext == null || instance.appContext.get() == null)
            instance.appContext = new WeakReference<>(context);

        return instance;
    }

    /**
     * Create (if needed) the database fields of a book.
     * @param book Book object to create.
     * @param language Lang of the book to store.
     */
    public void createBook(Book book, String language) {

        SQLiteDatabase db = DataBaseHelper.sharedInstance(appContext.get()).getDatabase();

        // check if exists
        Cursor cursor = db.rawQuery("SELECT id FROM Books_" + language + " WHERE id=" + book.id, null);
        // Inserts only when no row has this id, so calling again for a stored book leaves its row,
        // including purchase, unchanged.
        if (cursor.getCount() == 0) {

            // create the content values
            ContentValues values = new ContentValues();
            values.put("id", book.id);
            values.put("cover", book.cover);
            values.put("bigCover", book.bigCover);
            values.put("synopsis", book.synopsis);
            values.put("title", book.title);
            values.put("ord", book.ord);
            values.put("zipFile", book.zipFile);
            values.put("isFree", book.isFree);
            // The language is used twice: in the table name and in the lang column.
            values.put("lang", language);

            // insert the new book
            db.insert("Books_" + language, "id", values);
        }

        // close cursor
        cursor.close();
    }

    /**
     * Download book from internet and store in local file system
     * @param book Book to download
     * @param bookManagerInterface Progress listener.
     */
    public void fetchBook(Book book, BookManagerInterface bookManagerInterface) {

        if (book != null) {
            // download the book
            DownloadBookTask task = new DownloadBookTask(appContext.get(), bookManagerInterface);
            // Runs on the thread pool so several book downloads can proceed in parallel instead of
            // queuing on the serial default executor.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, book);
        }
    }

    /**
     * Get specific book information from the database.
     * @param id ID of the book to extract.
     * @param language Language of the book to extract.
     * @return Book object with the corresponding information.
     */
    public Book getBook(int id, String language) {

        // init the database
        SQLiteDatabase db = DataBaseHelper.sharedInstance(appContext.get()).getDatabase();
        // When no row matches, an empty Book with default field values is returned, never null.
        Book book = new Book();

        // read the data
        Cursor cursor = db.rawQuery("SELECT * FROM Books_" + language + " WHERE id=" + id, null);
        // id identifies a book, so at most one row is expected. If several matched, the last row's
        // values would remain.
        while (cursor.moveToNext()) {
            book.id = cursor.getInt(cursor.getColumnIndex("id"));
            book.ord = cursor.getInt(cursor.getColumnIndex("ord"));
            book.isFree = cursor.getInt(cursor.getColumnIndex("isFree"));
            book.cover = cursor.getString(cursor.getColumnIndex("cover"));
            book.bigCover = cursor.getString(cursor.getColumnIndex("bigCover"));
            book.synopsis = cursor.getString(cursor.getColumnIndex("synopsis"));
            book.title = cursor.getString(cursor.getColumnIndex("title"));
            book.zipFile = cursor.getString(cursor.getColumnIndex("zipFile"));
            book.purchase = cursor.getInt(cursor.getColumnIndex("purchase"));
        }
        cursor.close();

        // return book
        return book;
    }

    /**
     * Extract the cover (first page) of a book.
     * @param context App context to get assets.
     * @param id ID of the book.
     * @return Book cover image.
     */
    public Bitmap getBookCover(Context context, int id) {

        Bitmap ret = null;
        InputStream is;

        try {

                // read the asset and convert to bitmap
                String path = String.format("%d_preview/preview_cover.png", id);
                is = context.getAssets().open(path);

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                // Returns null when the asset cannot be opened (IOException) or cannot be decoded.
                ret = BitmapFactory.decodeStream(is, null, options);
                is.close();

        }
        catch (IOException ignored) { }
        return ret;
    }

    /**
     * Convert a page in graphic format
     * @param book_id Book to extract the page
     * @param page Page to extract
     * @param fromAssets True if the page to be extract is from the assets folder.
     * @return Page image.
     */
    public Bitmap getBookPage(int book_id, int page, boolean fromAssets) {

        Bitmap ret = null;
        InputStream is;

        try {
            String path;

            if (fromAssets) {
                // read the asset and convert to bitmap
                path = String.format("%d_book/Pages/%02d.jpg", book_id, page);
                is = appContext.get().getAssets().open(path);
            } else {
                // read file and convert to bitmap
                path = String.format("%d_book/Pages/%02d.jpg", book_id, page);
                // Same relative path as in assets, resolved against AppSettings.booksDataRoot,
                // where downloads are unpacked.
                File f = new File(AppSettings.booksDataRoot, path);
                is = new FileInputStream(f);
            }

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            // Mutable, so callers can draw on the returned bitmap.
            options.inMutable = true;

            // convert bitmap
            ret = BitmapFactory.decodeStream(is, null, options);
            is.close();
        }
        catch (IOException e) { }

        return ret;
    }

    /**
     * Read the preview image of a book.
     * @param context App context to get assets.
     * @param id ID of the book to be read.
     * @return Book preview image.
     */
    public Bitmap getBookPreview(Context context, int id) {

        Bitmap ret = null;
        InputStream is;

        try {
            // read the asset and convert to bitmap
            String path = String.format("%d_preview/CAPA_template.png", id);
            is = context.getAssets().open(path);

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            ret = BitmapFactory.decodeStream(is, null, options);
            is.close();

        }
        catch (IOException ignored) { }

        return ret;
    }

    /**
     * Convert a subtitle to a graphic format.
     * @param book_id ID of the book to be read.
     * @param page Page to be read.
     * @param fromAssets True if the file to be read is from the assets folder.
     * @return Subtitle image.
     */
    public Bitmap getBookSubtitle(int book_id, int page, boolean fromAssets) {

        Bitmap ret = null;
        InputStream is;

        try {
            String path;

            if (fromAssets) {
                // read the asset and convert to bitmap
                path = String.format("%d_book/Subtitles/%02d.png", book_id, page);
                is = appContext.get().getAssets().open(path);
            } else {
                // read file and convert to bitmap
                path = String.format("%d_book/Subtitles/%02d.png", book_id, page);
                File f = new File(AppSettings.booksDataRoot, path);
                is = new FileInputStream(f);
            }

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            options.inMutable = true;

            // convert bitmap
            ret = BitmapFactory.decodeStream(is, null, options);
            is.close();
        }
        catch (IOException e) { }

        return ret;
    }

    /**
     * Read books data from the database.
     * @param language Lang of the book to be read.
     * @return Books found on the database.
     */
    public SparseArray<Book> getBooks(String language) {

        // init array and database
        SparseArray<Book> books = new SparseArray<>();
        SQLiteDatabase db = DataBaseHelper.sharedInstance(appContext.get()).getDatabase();

        // read data
        Cursor cursor = db.rawQuery("SELECT * FROM Books_" + language + " ORDER BY purchase DESC, ord ASC", null);

        while (cursor.moveToNext()) {
            Book book = new Book();
            book.id = cursor.getInt(cursor.getColumnIndex("id"));
            book.ord = cursor.getInt(cursor.getColumnIndex("ord"));
            book.isFree = cursor.getInt(cursor.getColumnIndex("isFree"));
            book.cover = cursor.getString(cursor.getColumnIndex("cover"));
            book.bigCover = cursor.getString(cursor.getColumnIndex("bigCover"));
            book.synopsis = cursor.getString(cursor.getColumnIndex("synopsis"));
            book.title = cursor.getString(cursor.getColumnIndex("title"));
            book.zipFile = cursor.getString(cursor.getColumnIndex("zipFile"));
            book.purchase = cursor.getInt(cursor.getColumnIndex("purchase"));

            // Keyed by book id. Rows arrive in purchase/ord order, not id order, so append may
            // take its slower insert path.
            books.append(book.id, book);
        }
        cursor.close();

        // return array
        return books;
    }

    /**
     * Return number of pages of a book.
     * @param id ID of the book to be extracted.
     * @param fromAssets True if the book is supposed to be in the assets folder.
     * @return Number of pages of the desired book.
     */
    public int getNumberOfPages(int id, boolean fromAssets) {

        if (!fromAssets) {
            // get the files from file system
            File f = new File(AppSettings.booksDataRoot, id + "_book");
            if (!f.exists()) {
                // Returns 0 when the book folder or its Pages folder is missing, so 0 also means
                // "not downloaded".
                return 0;
            } else {
                File pages = new File(f, "Pages");
                if (!pages.exists())
                    return 0;
                File [] files = pages.listFiles();
                // Counts every entry in Pages, so any non-page file there is counted as a page.
                return files.length;
            }
        } else {
            // get the files from assets
            AssetManager assets = appContext.get().getResources().getAssets();
            String path = String.format("%d_book/Pages", id);
            String [] files;
            try {
                files = assets.list(path);
            } catch (IOException e) {
                // Returns 0 if the asset listing fails.
                return 0;
            }
            return files.length;
        }

    }

    /**
     * Extract the path of a specific sound.
     * @param book_id ID of the book to be extracted.
     * @param page Page to be extracted.
     * @param fromAssets True if the file to be extracted is in the assets folder.
     * @return SoundGeneric file.
     */
    public SoundGeneric getSoundPath(int book_id, int page, boolean fromAssets) {

        SoundGeneric ret = new SoundGeneric();

        try {
            // Same two-digit numbering as pages: page 3 opens "<id>_book/Sounds/03.mp3". On this
            // path, filesystem sounds set fd and asset sounds set afd.
            String fileName = String.format("%d_book/Sounds/%02d.mp3", book_id, page);
            if (fromAssets) {
                // from assets
                ret.afd = appContext.get().getAssets().openFd(fileName);
            } else {
                // from filesystem
                File f = new File(AppSettings.booksDataRoot, fileName);
                FileInputStream fs = new FileInputStream(f);
                ret.fd = fs.getFD();
            }
            return ret;
        } catch (Exception e) {
            // Any failure on either path falls back to the asset "book<id>/Sounds/<page>", which
            // has no padding and no extension. Returns null only if that also fails.
            try {
                // fall back to the alternative assets path
                ret.afd = appContext.get().getAssets().openFd("book" + book_id + "/Sounds/" + page);
                return ret;
            } catch (IOException e1) {
                return null;
            }
        }

    }

    /**
     * Verify if all the books are marked as purchased.
     * @param lang Language of the books to be checked.
     * @return True if all books are marked purchased.
     */
    public boolean hasBuyAll(String lang) {

        // init database
        SQLiteDatabase db = DataBaseHelper.sharedInstance(appContext.get()).getDatabase();
        // read total of purchases
        boolean hasBoughtAll = false;
        // Counts rows still marked purchase=0. An empty table also yields 0 and therefore reports
        // true.
        Cursor cursor = db.rawQuery("SELECT count(id) as total FROM Books_" + lang + " WHERE purchase=0", null);
        if (cursor.moveToNext()) {
            // convert to value
            hasBoughtAll = cursor.getInt(cursor.getColumnIndex("total")) == 0;
        }
        cursor.close();
        // return result
        return hasBoughtAll;
    }

    /**
     * Verify if a file is complete.
     * @param id ID of the book to be checked.
     * @return True if the book is ready.
     */
    public boolean isBookFilesOk(int id) {
        File root = new File(AppSettings.booksDataRoot, id + "_book");
        if (!root.exists())
            return false;
        else {
            File pages = new File(root, "Pages");
            File sounds = new File(root, "Sounds");
            File subtitles = new File(root, "Subtitles");
            if (!pages.exists() || !sounds.exists() || !subtitles.exists())
                return false;

            int totalPages = pages.listFiles().length;
            int totalSounds = sounds.listFiles().length;
            int totalSubtitles = subtitles.listFiles().length;

            // Subtitles only need to be non-empty, but pages and sounds must match one to one: 12
            // pages and 12 sounds pass, 12 and 11 fail.
            return (totalPages != 0 && totalSounds != 0 && totalSubtitles != 0 && totalPages == totalSounds);
        }
    }

    /**
     * Search books on the database.
     * @param search String with search.
     * @param lang Language to search.
     * @return List with the books found.
     */
    public ArrayList<Integer> searchBooks(String search, String lang) {

        // init objects
        ArrayList<Integer> ret = new ArrayList<>();
        SQLiteDatabase db = DataBaseHelper.sharedInstance(appContext.get()).getDatabase();

        Cursor cursor;

        // execute query
        if (search == null || search.equals("")) {
            // if not search, get all books
            cursor = db.rawQuery("SELECT * FROM Books_" + lang + " ORDER BY purchase DESC, isFree DESC, ord DESC", null);
        } else {
            // if search, use the filter
            String filter = "%" + search + "%";
            // Wildcards on both sides match the text anywhere in title or synopsis. The text is
            // bound as an argument, but any % or _ it contains still acts as a wildcard.
            cursor = db.rawQuery("SELECT * FROM Books_" + lang + " WHERE title LIKE ? OR synopsis LIKE ? ORDER BY purchase DESC, isFree DESC, ord DESC", new String[]{filter, filter});
        }

        // read data
        while (cursor.moveToNext()) {
            ret.add(cursor.getInt(cursor.getColumnIndex("id")));
        }

        // close db
        cursor.close();

        // return books found
        return ret;
    }

    /**
     * Set all books as purchased, or register for all books.
     * @param lang Language to update.
     * @return True if successful.
     */
    public boolean setAllBookStatus(String lang) {
        SQLiteDatabase db = DataBaseHelper.sharedInstance(appContext.get()).getDatabase();

        ContentValues values = new ContentValues();
        values.put("purchase", 1);

        // update the status of the book
        long ret = db.update("books_" + lang, values, null, null);
        // Zero updated rows still counts as success; only -1 is treated as failure.
        return ret != -1;
    }

    /**
     * Set book as purchased, or register for that book.
     * @param bookId ID of the book to be updated.
     * @param lang Language to update.
     * @return True if successful.
     */
    public boolean setBookStatus(int bookId, String lang) {
        SQLiteDatabase db = DataBaseHelper.sharedInstance(appContext.get()).getDatabase();

        ContentValues values = new ContentValues();
        values.put("purchase", 1);

        // update the status of the book
        long ret = db.update("books_" + lang, values, "id=" + bookId, null);
        return ret != -1;
    }

    // Listener interface

    /**
     * Progress interface for the book download task.
     */
    public interface BookManagerInterface {
        /**
         * Both callbacks come from AsyncTask UI-thread hooks. BookReady fires once at the end;
         * BookProgress carries 0–100 plus the current phase's message.
         */
        void BookReady(int book_id, boolean isSuccess);
        void BookProgress(int book_id, int progress, String progressText);
    }

    // Asyn task : Downloads Task
    private class DownloadBookTask extends AsyncTask<Book, Integer, Boolean> implements Decompress.DecompressInterface {

        // instance objects and progress helpers
        private final WeakReference<Context> contextRef;
        /**
         * Held weakly so a running download does not keep a closed screen alive. Callbacks are
         * skipped once the listener is gone.
         */
        private final WeakReference<BookManagerInterface> bookManagerRef;
        private int bookId;
        /**
         * Switched from the download text to the prepare text before unpacking, so the message
         * follows the current phase.
         */
        private String progressMessage;
        private int entriesCount;

        DownloadBookTask(Context context, BookManagerInterface bookManagerInterface) {

            contextRef = new WeakReference<>(context);
            bookManagerRef = new WeakReference<>(bookManagerInterface);

            // create folders if needed
            File f = appContext.get().getFilesDir();
            // Ensures filesDir/.books exists before any download starts.
            f = new File(f, ".books");
            if (!f.exists()) {
                f.mkdir();
            }

            // init progress message
            progressMessage = context.getString(AppUtils.getIDString("STR_PROCESS_DOWNLOAD_BOOK", context));
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);

            // update UI with progress.
            if (bookManagerRef != null && bookManagerRef.get() != null)
                bookManagerRef.get().BookProgress(bookId, values[0], progressMessage);
        }

        @Override
        public void unzipProgress(int entriesWritten) {

            // report 80% to 100% progress
            int progress = 80 + (entriesWritten * 20 / entriesCount);
            // Unzipping maps to 80–100%: with 40 entries, the 10th written file reports 80 +
            // 10*20/40 = 85.
            publishProgress(progress);
        }

        @Override
        protected Boolean doInBackground(Book... params) {

            // get main params
            Context context = contextRef.get();
            Book book = params[0];
            // Set in the background and read later by the progress and completion callbacks.
            bookId = book.id;

            // create temp file
            File tempFile;
            File cacheDir = context.getCacheDir();
            // One temp file per book id, so different books never share it. It is deleted once the
            // download ends, whether it succeeds or fails.
            tempFile = new File(cacheDir, "tempfilebook_" + bookId);

            // try download the file
            try {

                URL url = new URL(book.zipFile);
                MyLog.d("DOWNLOADING: " + book.zipFile);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                int lengthOfFile = connection.getContentLength();
                InputStream input = connection.getInputStream();
                FileOutputStream output = new FileOutputStream(tempFile);

                byte data[] = new byte[1024];
                long total = 0;
                int count;

                // loop the file download, and push to file system
                while ((count = input.read(data)) != -1) {

                    // Downloading maps to 0–80%: 512 KB read of a 1 MB file reports 40. total is a
                    // long, so total*80 does not overflow. An unknown length (-1) reports none.
                    total += count;

                    // report 0% to 80% progress
                    if (lengthOfFile > 0)
                        publishProgress((int) (total * 80 / lengthOfFile));

                    // write down data from web
                    output.write(data, 0, count);
                }

                // close I/O
                output.close();
                input.close();

                // now that we have the file on disk, lets decompress !
                progressMessage = contextRef.get().getString(AppUtils.getIDString("STR_PROCESS_PREPARE_BOOK", contextRef.get()));
                File f = new File(AppSettings.booksDataRoot, book.id + "_book");
                if (!f.exists()) {
                    f.mkdir();
                }

                // use the Decompress class with the temp file as source
                Decompress decompress = new Decompress(tempFile.getAbsolutePath(), f.getAbsolutePath() + "/");
                // Must be read before unzip, because unzipProgress divides by it.
                entriesCount = decompress.getEntriesCount();
                decompress.unzip(this);
                tempFile.delete();

                // cleanup all DS_Store macOS Files
                File folder = new File(f, "Pages");
                // Removes macOS DS_Store files from each folder so that getNumberOfPages and
                // isBookFilesOk count only real pages, sounds and subtitles.
                for (File file : folder.listFiles()) {
                    if (file.getName().contains("DS_Store")) {
                        MyLog.d("DELETE: " + file.getName());
                        file.delete();
                    }
                }

                folder = new File(f, "Sounds");
                for (File file : folder.listFiles()) {
                    if (file.getName().contains("DS_Store")) {
                        MyLog.d("DELETE: " + file.getName());
                        file.delete();
                    }
                }

                folder = new File(f, "Subtitles");
                for (File file : folder.listFiles()) {
                    if (file.getName().contains("DS_Store")) {
                        MyLog.d("DELETE: " + file.getName());
                        file.delete();
                    }
                }

            } catch (Exception e) {
                // Any failure in download, unpacking or cleanup reports false to BookReady. Files
                // written up to that point stay on disk.
                e.printStackTrace();
                tempFile.delete();
                return false;
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {

            // notify the manager
            if (bookManagerRef != null && bookManagerRef.get() != null)
                bookManagerRef.get().BookReady(bookId, success);
        }
    }
}
