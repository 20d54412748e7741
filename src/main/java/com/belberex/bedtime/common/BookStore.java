/*
 * Runs the language-specific bedtime book store screen as a shelf of cover rows. onCreate sizes
 * every view from a 2726×1536 design grid scaled to the screen, picks the in-app purchase client,
 * loads promo bundles from assets and starts startupTask on a background thread. refreshRows
 * rebuilds the rows of book ids that BookShelfAdapter binds, with an optional special-offer row at
 * the top. Purchase results arrive through onInAppsResponse and onActivityResult and change
 * booksById, bookProgress and the buy-all flags on the main thread. Download progress from
 * BooksManager reaches the cover labels through BookProgress and BookReady.
 */
package com.belberex.bedtime.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.belberex.bedtime.common.core.BooksManager;
import com.belberex.bedtime.common.core.DataBaseHelper;
import com.belberex.bedtime.common.model.Book;
import com.belberex.bedtime.common.model.Promo;
import com.belberex.inapps.InAppsAmazon;
import com.belberex.inapps.InAppsAndroid;
import com.belberex.inapps.InAppsClientInterface;
import com.belberex.inapps.InAppsInterface;
import com.belberex.inapps.InAppsOperation;
import com.belberex.inapps.PurchaseDetail;
import com.belberex.inapps.UserPurchase;
import com.belberex.stroke.StrokedTextView;
import com.belberex.utils.AppUtils;
import com.belberex.utils.MyLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import net.sqlcipher.database.SQLiteDatabase;

public class BookStore extends Activity implements InAppsClientInterface, BooksManager.BookManagerInterface {

    View decorView;

    FrameLayout topBar;
    FrameLayout topBarSearch;
    FrameLayout splashPanel;
    /**
     * Height in pixels of the top bar, computed in onCreate as screenWidth*250/2726; the search
     * bar reuses it.
     */
    int topBarHeight;
    int lastDisplayHeight;
    /**
     * Localized price of the buy-all product, filled by the SKU-details response; null or empty
     * makes the offer row show its no-price text.
     */
    private String buyAllPrice;

    RecyclerView recyclerView;
    BookShelfAdapter adapter;
    EditText searchField;

    /**
     * In-app purchase client chosen in onCreate from the package name; it reports back to this
     * activity through onInAppsResponse.
     */
    InAppsInterface inApps;

    Handler handler = new Handler();
    boolean buyAllOwned = false;
    /**
     * True while the special-offer row is shown at adapter position 0; every shelf position is
     * shifted by one while it is set.
     */
    boolean showBuyAllRow = true;
    /**
     * Books per shelf row: 5 by default, 6 on tablets or when isKindle is set. Row holders have
     * six slots, and the sixth is hidden when this is below 6.
     */
    int columns = 5;
    /**
     * Adapter item count: the number of shelf rows, plus one when the offer row is shown.
     */
    int rowCount = 0;
    int spare;

    /**
     * Book objects for the current language keyed by book id; rows holds only ids, which are
     * resolved here at bind time.
     */
    private SparseArray<Book> booksById = new SparseArray<>();
    /**
     * Book ids split into rows of at most columns entries, in the order that searchBooks returned
     * them.
     */
    ArrayList<ArrayList<Integer>> rows = new ArrayList<>();
    /**
     * Book id to last known download percent. A key is present only while that book is
     * downloading, which is what makes the bind step show the overlay.
     */
    HashMap<Integer,Integer> bookProgress = new HashMap<>();
    /**
     * Weak references to the percent labels currently bound to downloading books, so progress
     * callbacks can update them without keeping recycled views alive.
     */
    private HashMap<Integer,WeakReference<TextView>> progressLabels = new HashMap<>();

    FirebaseAnalytics analytics;

    /**
     *
     * APP LIFECYCLE
     *
     */

    @Override @SuppressLint("WrongConstant")  protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        
        setContentView(AppUtils.getIDLayout("activity_book_store",this));

        MyLog.logName = getResources().getString(AppUtils.getIDString("APP_NAME",this));
        MyLog.LEVEL = 6;

        // Databases
        SQLiteDatabase.loadLibs(this);

        DataBaseHelper.password = AppUtils.xorDecrypt("","");

        // Opens the database only after the SQLCipher native libraries are loaded above, which
        // must happen before any encrypted database is opened.
        DataBaseHelper.sharedInstance(this).getDatabase();

        // Fonts
        AppSettings.fontDisplayLight = Typeface.createFromAsset(getAssets(), "SF-UI-Display-Light.otf");
        // These typefaces are stored in static AppSettings fields and used later by the row
        // holders and the search field, so they must be set before the adapter creates any view.
        AppSettings.fontDisplayRegular = Typeface.createFromAsset(getAssets(), "SF-UI-Display-Regular.otf");
        AppSettings.fontDisplayBold = Typeface.createFromAsset(getAssets(), "SF-UI-Display-Bold.otf");

        AppSettings.fontRussa = Typeface.createFromAsset(getAssets(), "RussoOne-Regular.ttf");

        AppSettings.booksDataRoot = this.getFilesDir();

        // A package name containing "kindle" switches to the alternative store services. Analytics
        // and the purchase client below both depend on this flag.
        if (getPackageName().contains("kindle")) {
            AppSettings.useAmazonServices = true;
        }

        AppSettings.storeKey = AppSettings.getKey(this);

        if (!AppSettings.useAmazonServices) {
            inApps = new InAppsAndroid(this);
        } else {
            inApps = new InAppsAmazon(this);
        }

        // A screen of 5.9 inches or more counts as a tablet, which together with isKindle selects
        // six columns.
        AppSettings.isTablet = AppUtils.getScreenInches(this) >= 5.9f;
        AppSettings.isKindle = AppUtils.isFireDevice();

        Point size = AppUtils.getScreenSize(this);

        AppSettings.density = getResources().getDisplayMetrics().density;

        if (AppSettings.isTablet || AppSettings.isKindle) {
            columns = 6;
        }

        // Analytics is created only without the alternative services. Every later logEvent call
        // checks the same flag, because analytics stays null otherwise.
        if (!AppSettings.useAmazonServices) {
            analytics = FirebaseAnalytics.getInstance(this);
        }

        AppSettings.screenWidth = size.x;
        AppSettings.screenHeight = size.y;
        // Scale factor from the 2726-unit-wide design to real pixels; all later sizes written as
        // design units times appScale rely on it.
        AppSettings.appScale = AppSettings.screenWidth / 2726.0f;

        MyLog.d("SCREEN RES: " + AppSettings.screenWidth + "," + AppSettings.screenHeight);

        Point splashSize = new Point();
        // The splash first matches the screen height at a 2726:1536 ratio. On 1920×1080 this gives
        // 1080*2726/1536 = 1916, which is narrower than 1920, so the branch below fills by width
        // instead: 1920 × 1920*1536/2726 = 1081.
        splashSize.x = AppSettings.screenHeight * 2726 / 1536;
        splashSize.y = AppSettings.screenHeight;

        if (splashSize.x < AppSettings.screenWidth) { // Fill by width (probably a 16/9 screen)
            splashSize.x = AppSettings.screenWidth;
            splashSize.y = AppSettings.screenWidth * 1536 / 2726;
        }

        // Splash
        splashPanel = findViewById(AppUtils.getID("panelSplash",this));
        splashPanel.setOnClickListener(AppSettings.emptyClick);

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) splashPanel.getLayoutParams();
        params.width = splashSize.x;
        params.height = splashSize.y;

        params = (FrameLayout.LayoutParams) findViewById(AppUtils.getID("splashLogo",this)).getLayoutParams();
        // The logo takes 80% of the screen width, and its height keeps a 912:1618 width-to-height
        // ratio.
        params.width = (int) (AppSettings.screenWidth * 0.8);
        params.height = 1618 * params.width / 912;

        String appLang;

        String pkg = getPackageName();

        // The language code is the last package segment, or the one before it for kindle packages;
        // for example "a.b.en" and "a.b.en.kindle" both give "en". It picks the logo drawable, the
        // promo asset, the book queries and the SKU names.
        if (getPackageName().contains("kindle")) {
            String cutKindle = pkg.substring(0, pkg.lastIndexOf("."));
            appLang = cutKindle.substring(cutKindle.lastIndexOf(".") + 1);
        } else {
            appLang = pkg.substring(pkg.lastIndexOf(".") + 1);
        }

        AppSettings.appLang = appLang;

        ((ImageView)findViewById(AppUtils.getID("splashLogo",this))).setImageBitmap(BitmapFactory.decodeResource(this.getResources(),AppUtils.getIDDrawable("default_logo_" + appLang,this)));

        // Back

        params = (FrameLayout.LayoutParams) findViewById(AppUtils.getID("background",this)).getLayoutParams();
        params.width = splashSize.x;
        params.height = splashSize.y;

        // Side bars

        int sideBarSize = AppSettings.screenHeight * 90 / 1536;

        // Side bars are screenHeight*90/1536 wide, for example 63 px on a 1080-high screen, and
        // both side bars and their shadows use that width.
        topBar = findViewById(AppUtils.getID("topBarMain",this));

        params = (FrameLayout.LayoutParams) topBar.getLayoutParams();
        params.width = AppSettings.screenWidth;
        // For example, 1920*250/2726 = 176 px.
        params.height = params.width * 250 / 2726;
        topBarHeight = params.height;

        topBarSearch = findViewById(AppUtils.getID("topBarSearch",this));

        params = (FrameLayout.LayoutParams) topBarSearch.getLayoutParams();
        params.height = topBarHeight;
        params.width = AppSettings.screenWidth;

        params = (FrameLayout.LayoutParams) findViewById(AppUtils.getID("topDecorSearch",this)).getLayoutParams();
        // The search decoration is 65% of the bar height, since 35% is subtracted.
        params.height = topBarHeight - (int)(topBarHeight * 0.35);

        params = (FrameLayout.LayoutParams) findViewById(AppUtils.getID("leftBar",this)).getLayoutParams();
        params.width = sideBarSize;

        params = (FrameLayout.LayoutParams) findViewById(AppUtils.getID("leftBarShadow",this)).getLayoutParams();
        params.width = sideBarSize;

        params = (FrameLayout.LayoutParams) findViewById(AppUtils.getID("rightBar",this)).getLayoutParams();
        params.width = sideBarSize;

        params = (FrameLayout.LayoutParams) findViewById(AppUtils.getID("rightBarShadow",this)).getLayoutParams();
        params.width = sideBarSize;

        // Recycler View

        recyclerView = findViewById(AppUtils.getID("recyclerView",this));
        LinearLayoutManager layout = new LinearLayoutManager(this,RecyclerView.VERTICAL,false);

        recyclerView.setLayoutManager(layout);

        adapter = new BookShelfAdapter(this);
        recyclerView.setAdapter(adapter);

        // Height is total screen height minus top/bottom bar height

        params = (FrameLayout.LayoutParams)recyclerView.getLayoutParams();
        // The list width leaves out one side bar's width, using the same screenHeight*90/1536
        // formula as sideBarSize.
        params.height = AppSettings.screenHeight - AppSettings.screenWidth * 180 / 2726;

        params.width = AppSettings.screenWidth - AppSettings.screenHeight * 90 / 1536;

        // Search / Settings

        ImageButton btSearch = findViewById(AppUtils.getID("botSearch",this));
        params = (FrameLayout.LayoutParams)btSearch.getLayoutParams();
        params.width = (int)(320 * AppSettings.appScale);
        params.height = (int)(172 * AppSettings.appScale);
        // Centres the search button at design x 2160 and the settings button at design x 500, by
        // subtracting half the button width from the scaled centre.
        btSearch.setX(AppSettings.appScale * 2160.0f - params.width / 2.0f);
        btSearch.setOnClickListener(new StoreSearchOpenClickListener(this));

        ImageButton btSettings = findViewById(AppUtils.getID("botSettings",this));
        params = (FrameLayout.LayoutParams)btSettings.getLayoutParams();
        params.width = (int)(320 * AppSettings.appScale);
        params.height = (int)(172 * AppSettings.appScale);
        btSettings.setX(AppSettings.appScale * 500.0f - params.width / 2.0f);
        btSettings.setOnClickListener(new StoreSettingsClickListener(this));

        ImageView btCloseSearch = findViewById(AppUtils.getID("btCloseSearch",this));
        params = (FrameLayout.LayoutParams)btCloseSearch.getLayoutParams();
        params.width = (int)(180 * AppSettings.appScale);
        params.height = (int)(180 * AppSettings.appScale);
        // Puts the close button's right edge 10 design units to the left of design x 2160, where
        // the search button is centred.
        btCloseSearch.setX(AppSettings.appScale * 2160.0f - (params.width + AppSettings.appScale * 10.0f));
        btCloseSearch.setOnClickListener(new SearchCloseClickListener(this));

        searchField = findViewById(AppUtils.getID("editSearch",this));
        searchField.setTypeface(AppSettings.fontRussa,Typeface.BOLD);
        searchField.setTextSize(TypedValue.COMPLEX_UNIT_PX,55.0f * AppSettings.appScale);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Makes the field's default underline invisible. Before Lollipop there is no
            // background tint, so a colour filter is applied to the background drawable instead.
            searchField.setBackgroundTintList(ColorStateList.valueOf(Color.TRANSPARENT));
        } else {
            searchField.getBackground().setColorFilter(Color.TRANSPARENT, PorterDuff.Mode.SRC_IN);
            searchField.getBackground().clearColorFilter();
        }

        params = (FrameLayout.LayoutParams) searchField.getLayoutParams();
        params.width = (int)(1520.0f * AppSettings.appScale);
        params.height = (int)(67.0f * AppSettings.appScale);
        searchField.setX( 458.0f * AppSettings.appScale);
        searchField.setY(60.0f * AppSettings.appScale);
        searchField.addTextChangedListener(new StoreSearchTextWatcher(this));

        // Get decorView
        decorView = getWindow().getDecorView();

        // The global-layout listener on the decor view sees every window relayout, for example
        // when the soft keyboard opens or closes.
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new StoreKeyboardLayoutListener(this));

        // Must run after AppSettings.appLang is set above, because the asset name depends on it.
        loadPromos();

        // Fades the splash logo in from alpha 0 to 1 over 800 ms, starting 600 ms after creation.
        handler.postDelayed(() -> {
            AppUtils.playAnimatorFloat(findViewById(AppUtils.getID("splashLogo",this)),"alpha",0.0f,1.0f,800,new AccelerateDecelerateInterpolator(),null);
        },600);

        // startupTask is a field initializer, so it already exists before onCreate runs; it runs
        // off the main thread, and UI changes from it need the handler.
        Thread startupThread = new Thread(startupTask);
        startupThread.start();
    }

    @Override protected void onResume() {
        super.onResume();
        // Hides the system bars again on every resume, for example after returning from another
        // activity or a dialog.
        AppUtils.hideSystemUI(this);
    }

    @Override protected void onStart()
    {
        super.onStart();

        // If the purchase client is not ready yet, the purchase query is retried only once, 2000
        // ms later; its result arrives in onInAppsResponse.
        if (inApps.isSetupSuccessful()) {
            inApps.doQueryPurchases(BookStore.this);
        } else {
            handler.postDelayed(() -> {
                if (inApps != null) {
                    inApps.doQueryPurchases(BookStore.this);
                }
            },2000);
        }
    }

    @Override public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     *
     * OTHER METHODS
     *
     */

    final void refreshRows()
    {
        // Reloads the book map for the current language before building rows, so every id placed
        // in rows can be resolved by booksById at bind time.
        booksById = BooksManager.sharedInstance(this).getBooks(AppSettings.appLang);

        ArrayList<Integer> allBooks = BooksManager.sharedInstance(this).searchBooks("",AppSettings.appLang);

        rows = new ArrayList<>();

        ArrayList<Integer> rowData = new ArrayList<>();

        // colIndex counts from 1 and a row is closed once it passes columns. With columns 5 and 12
        // books this gives rows of 5, 5 and 2.
        int colIndex = 1;

        for (int i=0;i < allBooks.size();i++) {
            rowData.add(allBooks.get(i));
            colIndex++;
            if (colIndex > columns) {
                rows.add(rowData);
                rowData = new ArrayList<>();
                colIndex = 1;
            }
        }

        if (rowData.size() > 0) { // Add the last row
            rows.add(rowData);
        }

        // Continuing the example, 3 shelf rows become a rowCount of 4 when buy-all is not owned,
        // and the extra item is the offer row at position 0.
        rowCount = rows.size();
        buyAllOwned = BooksManager.sharedInstance(this).hasBuyAll(AppSettings.appLang);

        if (!buyAllOwned) rowCount += 1;
        showBuyAllRow = !buyAllOwned;
    }

    private void loadPromos()
    {
        // Clears the shared promo map first, so a missing or unreadable asset leaves it empty
        // rather than stale.
        AppSettings.promos.clear();

        Promo promo;

        AssetManager am = this.getAssets();

        try {
            // The asset must be a JSON object with a "promos" array; each entry needs a string
            // "id" and an int array "books".
            InputStream is = am.open("promos_" + AppSettings.appLang + ".json");

            InputStreamReader isReader = new InputStreamReader(is);

            JsonParser parser = new JsonParser();
            JsonObject rootObject = parser.parse(isReader).getAsJsonObject();

            JsonArray promos = rootObject.getAsJsonArray("promos");

            for (int i=0;i < promos.size();i++) {
                JsonObject promoObj = promos.get(i).getAsJsonObject();

                promo = new Promo();
                promo.id = promoObj.get("id").getAsString();
                promo.books = new ArrayList<>();

                JsonArray books = promoObj.get("books").getAsJsonArray();

                for (int j=0;j < books.size();j++) {
                    promo.books.add(books.get(j).getAsInt());
                }

                // Keyed by promo id, so a duplicate id keeps only the last entry. Purchase-query
                // handling looks promos up by the purchased SKU, so ids must match SKU strings.
                AppSettings.promos.put(promo.id,promo);
            }
            isReader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void handleActivityResult(int requestCode,int resultCode,Intent data)
    {
        // Only RESULT_OK results are handled. Request code 1 carries a restore, or a purchase
        // named by the "book" extra, and code 2 is the settings screen.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {

                // A restore takes precedence over a purchase flag in the same result.
                if (data.getBooleanExtra("restoreOK",false)) {
                    handler.post(new StoreScrollTopTask(this));
                } else if (data.getBooleanExtra("purchaseOK",false)) {

                    String book = data.getStringExtra("book");

                    if (AppSettings.useAmazonServices == false) {

                        Bundle bundle = new Bundle();
                        bundle.putString("book", book);
                        analytics.logEvent("ProductPurchased", bundle);
                    }

                    if (book != null) {
                        // The "book" extra holds either a numeric book id or "ALL" for the bundle;
                        // a non-numeric value other than "ALL" makes parseInt throw.
                        if (book.equals("ALL") == false) {

                            Book b = BooksManager.sharedInstance(this).getBook(Integer.parseInt(book),AppSettings.appLang);

                            // Marks the cached book as bought, starts its download with this
                            // activity as listener, and seeds progress at 0 so the next bind shows
                            // the overlay with "0%".
                            booksById.get(Integer.parseInt(book)).purchase = 1;
                            BooksManager.sharedInstance(BookStore.this).fetchBook(b,BookStore.this);
                            bookProgress.put(Integer.parseInt(book),0);

                            handler.post(() -> adapter.notifyDataSetChanged());

                        } else { // Buy all
                            // Marks every book bought in storage and in the in-memory map, so lock
                            // icons disappear on the next bind without reloading from the
                            // database.
                            BooksManager.sharedInstance(this).setAllBookStatus(AppSettings.appLang);
                            int bookID = 0;
                            for (int i = 0; i < booksById.size(); i++) {
                                bookID = booksById.keyAt(i);
                                booksById.get(bookID).purchase = 1;
                            }
                            buyAllOwned = true;

                            // Rebinding is posted to the handler so it runs on the main thread
                            // after this result handling returns.
                            handler.post(new StoreNotifyDataChangedTask(this));
                        }
                    }
                }

            } else if (requestCode == 2) { // Settings
                if (data.getBooleanExtra("restoreOK",false)) {
                    if (AppSettings.useAmazonServices == false) {

                        Bundle bundle = new Bundle();
                        analytics.logEvent("RestoreFinished",bundle);
                    }

                    handler.post(new StoreScrollTopRefreshTask(this));
                }
            }
        }
    }

    /**
     *
     * LISTENERS
     *
     */

    private View.OnClickListener settingsClickListener = v -> {
        Intent settingsIntent = new Intent(BookStore.this,BooksSettings.class);

        settingsIntent.putExtra("splash","default");
        settingsIntent.putExtra("logo","default_logo_" + AppSettings.appLang);
        startActivityForResult(settingsIntent,2);
        overridePendingTransition(AppUtils.getIDAnim("nothing",BookStore.this), AppUtils.getIDAnim("scale_out", BookStore.this));
    };

    private View.OnClickListener searchOpenListener = v -> {

        ImageButton b = (ImageButton)v;

        View panel;

        panel = findViewById(AppUtils.getID("topBarMain",BookStore.this));
        AppUtils.playAnimatorFloat(panel,"translationX",0.0f,-AppSettings.screenWidth,300,new AccelerateDecelerateInterpolator(),null);

        b.setVisibility(View.GONE);
        findViewById(AppUtils.getID("botSettings",BookStore.this)).setVisibility(View.GONE);

        panel = findViewById(AppUtils.getID("topBarSearch",BookStore.this));
        float endX = 460.0f * AppSettings.appScale;

        AppUtils.playAnimatorFloat(panel,"translationX",AppSettings.screenWidth,0,300,new AccelerateDecelerateInterpolator(),null);

        EditText et = findViewById(AppUtils.getID("editSearch",BookStore.this));
        et.setX(endX);

        findViewById(AppUtils.getID("btCloseSearch",BookStore.this)).setVisibility(View.VISIBLE);
    };

    private View.OnClickListener searchCloseListener = v -> {
        View panel;
        FrameLayout.LayoutParams params;

        params = (FrameLayout.LayoutParams)findViewById(AppUtils.getID("botSearch",BookStore.this)).getLayoutParams();
        params.topMargin = topBarHeight;

        panel = findViewById(AppUtils.getID("topBarMain",BookStore.this));
        AppUtils.playAnimatorFloat(panel,"translationX",-AppSettings.screenWidth,0,300,new AccelerateDecelerateInterpolator(),null);

        panel = findViewById(AppUtils.getID("topBarSearch",BookStore.this));

        AppUtils.playAnimatorFloat(panel,"translationX",0,AppSettings.screenWidth,300,new AccelerateDecelerateInterpolator(),null);

        findViewById(AppUtils.getID("botSettings",BookStore.this)).setVisibility(View.VISIBLE);
        findViewById(AppUtils.getID("botSearch",BookStore.this)).setVisibility(View.VISIBLE);
        findViewById(AppUtils.getID("btCloseSearch",BookStore.this)).setVisibility(View.GONE);

        AppUtils.hideKeyboard(BookStore.this);
    };

    /**
     *
     * INTERFACES
     *
     */

    @Override @SuppressLint("DefaultLocale") public void BookProgress(int book,int percent,String stage)
    {
        // Only books whose label was registered during a bind get updates; a label that has
        // already been collected ends the call.
        if (progressLabels.containsKey(book)) {

            TextView v = progressLabels.get(book).get();
            if (v == null) return;
            // Recycled labels may now show another book, so the tag set at bind time must still
            // match this book id before the text changes.
            int id = (int)v.getTag();

            if (id ==book) {
                v.setText(String.format("%d%%",percent));
            }

        }
    }

    @Override public void BookReady(int book,boolean success)
    {
        // Clearing both maps, whatever success is, makes the next bind hide the overlay for this
        // book.
        progressLabels.remove(book);
        bookProgress.remove(book);

        // Posted because download callbacks may come from a background thread, and adapters must
        // be notified on the main thread.
        handler.post(() -> adapter.notifyDataSetChanged());
    }

    @Override public void onActivityResult(int requestCode,int resultCode,Intent data)
    {
        super.onActivityResult(requestCode,resultCode,data);
        handleActivityResult(requestCode,resultCode,data);
    }

    /**
     *
     * THREADS
     *
     * */

    private Runnable startupTask = new StoreStartupTask(this);

    /**
     *
     * ADAPTERS
     *
     */

    class BookShelfAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private Context context;

        BookShelfAdapter(Context context) {
            this.context = context;
        }

        /**
         * Holds one shelf row of six slots, each with a cover, lock icon, download overlay and
         * percent label, all looked up once and sized from the list width and columns.
         */
        class ShelfRowHolder extends RecyclerView.ViewHolder {

            private ArrayList<ImageView> previewViews = new ArrayList<>();
            private ArrayList<FrameLayout> overlays = new ArrayList<>();
            private ArrayList<TextView> labels = new ArrayList<>();
            private ArrayList<ImageView> lockIcons = new ArrayList<>();
            private ArrayList<View> slots = new ArrayList<>();

            ShelfRowHolder (View itemView) {
                super(itemView);

                // The five lists are filled in the same slot order, so index i in each refers to
                // the same slot i.
                slots.add(itemView.findViewById(AppUtils.getID("slot1",BookStore.this)));
                slots.add(itemView.findViewById(AppUtils.getID("slot2",BookStore.this)));
                slots.add(itemView.findViewById(AppUtils.getID("slot3",BookStore.this)));
                slots.add(itemView.findViewById(AppUtils.getID("slot4",BookStore.this)));
                slots.add(itemView.findViewById(AppUtils.getID("slot5",BookStore.this)));
                slots.add(itemView.findViewById(AppUtils.getID("slot6",BookStore.this)));

                overlays.add(itemView.findViewById(AppUtils.getID("download1", BookStore.this)));
                overlays.add(itemView.findViewById(AppUtils.getID("download2",BookStore.this)));
                overlays.add(itemView.findViewById(AppUtils.getID("download3",BookStore.this)));
                overlays.add(itemView.findViewById(AppUtils.getID("download4",BookStore.this)));
                overlays.add(itemView.findViewById(AppUtils.getID("download5",BookStore.this)));
                overlays.add(itemView.findViewById(AppUtils.getID("download6",BookStore.this)));

                previewViews.add(itemView.findViewById(AppUtils.getID("pos1", BookStore.this)));
                previewViews.add(itemView.findViewById(AppUtils.getID("pos2",BookStore.this)));
                previewViews.add(itemView.findViewById(AppUtils.getID("pos3",BookStore.this)));
                previewViews.add(itemView.findViewById(AppUtils.getID("pos4",BookStore.this)));
                previewViews.add(itemView.findViewById(AppUtils.getID("pos5",BookStore.this)));
                previewViews.add(itemView.findViewById(AppUtils.getID("pos6",BookStore.this)));

                lockIcons.add(itemView.findViewById(AppUtils.getID("lock1",BookStore.this)));
                lockIcons.add(itemView.findViewById(AppUtils.getID("lock2",BookStore.this)));
                lockIcons.add(itemView.findViewById(AppUtils.getID("lock3",BookStore.this)));
                lockIcons.add(itemView.findViewById(AppUtils.getID("lock4",BookStore.this)));
                lockIcons.add(itemView.findViewById(AppUtils.getID("lock5",BookStore.this)));
                lockIcons.add(itemView.findViewById(AppUtils.getID("lock6",BookStore.this)));

                labels.add(itemView.findViewById(AppUtils.getID("downLabel1",BookStore.this)));
                labels.add(itemView.findViewById(AppUtils.getID("downLabel2",BookStore.this)));
                labels.add(itemView.findViewById(AppUtils.getID("downLabel3",BookStore.this)));
                labels.add(itemView.findViewById(AppUtils.getID("downLabel4",BookStore.this)));
                labels.add(itemView.findViewById(AppUtils.getID("downLabel5",BookStore.this)));
                labels.add(itemView.findViewById(AppUtils.getID("downLabel6",BookStore.this)));

                LinearLayout.LayoutParams params;

                // Reads recyclerView.getWidth(), so holders must be created after the list has
                // been laid out; a width of 0 would give zero-sized covers.
                params = (LinearLayout.LayoutParams)itemView.findViewById(AppUtils.getID("separator",BookStore.this)).getLayoutParams();
                params.height = (int)(90 * AppSettings.appScale);
                params.width = recyclerView.getWidth();

                // With five columns the sixth slot is removed from layout and given weight 0 so it
                // takes no width.
                if (columns < 6) {
                    slots.get(5).setVisibility(View.GONE);
                    ((LinearLayout.LayoutParams)slots.get(5).getLayoutParams()).weight = 0;
                }

                // Integer weight per slot: 100/5 = 20, or 100/6 = 16.
                int w = 100 / columns;

                // Each cover is 94% of a column width with a 306:287 aspect; a 1000 px list with 5
                // columns gives 188 × 176 px, and tscale is 188/306 ≈ 0.61.
                int imgW = (int)((recyclerView.getWidth() / columns) * 0.94);
                int imgH = imgW * 287 / 306;
                float tscale = (float)imgW / 306;

                for (int i=0;i < slots.size();i++) {
                    View item = slots.get(i);
                    params = (LinearLayout.LayoutParams) item.getLayoutParams();
                    params.weight = w;
                }

                // This sets the sixth slot's weight again when six columns are used; the loop
                // above has already given it weight w.
                if (columns == 6) {
                    params = (LinearLayout.LayoutParams)slots.get(5).getLayoutParams();
                    params.weight = w;
                }

                FrameLayout.LayoutParams ppv;

                for (ImageView v : previewViews) {
                    ppv = (FrameLayout.LayoutParams)v.getLayoutParams();
                    ppv.width = imgW;
                    ppv.height = imgH;
                }

                for (ImageView v : lockIcons) {
                    ppv = (FrameLayout.LayoutParams)v.getLayoutParams();
                    ppv.width = imgW;
                    ppv.height = imgH;
                }

                for (FrameLayout v : overlays) {
                    ppv = (FrameLayout.LayoutParams)v.getLayoutParams();
                    ppv.width = imgW;
                    ppv.height = imgH;
                }
                for (TextView tx : labels) {
                    tx.setTypeface(AppSettings.fontRussa,Typeface.BOLD);
                    tx.setTextSize(TypedValue.COMPLEX_UNIT_PX,80.0f * AppSettings.appScale);
                    ppv = (FrameLayout.LayoutParams)tx.getLayoutParams();
                    // Label height and vertical offset scale with the cover through tscale, so the
                    // percent text sits at the same relative spot on every cover size.
                    ppv.height = (int)(100 * tscale);
                    tx.setY(140 * tscale);
                }
            }
        }

        /**
         * Holds the special-offer row; its title is fixed at creation, while the price text is set
         * on each bind.
         */
        class BuyAllHolder extends RecyclerView.ViewHolder {

            private StrokedTextView titleText;
            private StrokedTextView priceText;

            BuyAllHolder(View itemView) {
                super(itemView);

                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)itemView.findViewById(AppUtils.getID("content",BookStore.this)).getLayoutParams();
                // The offer content and panel are 65% of the screen width with a 1820:417 aspect.
                params.width = (int)(AppSettings.screenWidth * 0.65);
                params.height = (int)(AppSettings.screenWidth * 0.65 *  417 / 1820);

                titleText = itemView.findViewById(AppUtils.getID("txtTitle",BookStore.this));
                titleText.setTypeface(AppSettings.fontRussa,Typeface.BOLD);
                titleText.setStrokeWidth(TypedValue.COMPLEX_UNIT_PX,AppSettings.appScale * 30);
                titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX,154 * AppSettings.appScale);
                titleText.setText(getResources().getString(AppUtils.getIDString("STR_SPECIAL_OFFER",context)));

                priceText = itemView.findViewById(AppUtils.getID("txtPrice",BookStore.this));
                priceText.setTypeface(AppSettings.fontRussa,Typeface.BOLD);
                priceText.setStrokeWidth(TypedValue.COMPLEX_UNIT_PX,AppSettings.appScale * 20);
                priceText.setTextSize(TypedValue.COMPLEX_UNIT_PX,82 * AppSettings.appScale);

                // Tapping anywhere on the offer row goes to the shared purchase listener.
                itemView.setOnClickListener(purchaseClickListener);

                FrameLayout.LayoutParams panelParams = (FrameLayout.LayoutParams)itemView.findViewById(AppUtils.getID("panel",BookStore.this)).getLayoutParams();
                panelParams.width = (int)(AppSettings.screenWidth * 0.65);
                panelParams.height = (int)(AppSettings.screenWidth * 0.65 *  417 / 1820);
            }
        }

        @Override @NonNull public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            LayoutInflater inflater = LayoutInflater.from(context);
            View itemView;

            // View type 1 is a shelf row and any other type is the offer row; getItemViewType
            // returns only 0 or 1.
            if (viewType == 1) {
                itemView = inflater.inflate(AppUtils.getIDLayout("shelf_row",context),parent,false);
                return new ShelfRowHolder(itemView);
            } else {
                itemView = inflater.inflate(AppUtils.getIDLayout("shelf_buy_all",context),parent,false);
                return new BuyAllHolder(itemView);
            }
        }

        @Override public int getItemViewType(int position) {
            // Only position 0, and only while showBuyAllRow is true, is the offer row.
            if (position == 0 && showBuyAllRow) {
                return 0;
            } else {
                return 1;
            }
        }

        @Override @SuppressLint("DefaultLocale") public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (getItemViewType(position) == 0) {
                BuyAllHolder h = ((BuyAllHolder) holder);
                // Empty is the value that onInAppsResponse sets before searching the SKU details,
                // so a failed or unmatched query also shows the no-price text.
                if (buyAllPrice == null || buyAllPrice.equals("")) {
                    h.priceText.setText(getResources().getString(AppUtils.getIDString("STR_SPECIAL_OFFER_NOPRICE",context)));
                } else {
                    h.priceText.setText(getResources().getString(AppUtils.getIDString("STR_SPECIAL_OFFER_PRICE",context),buyAllPrice));
                }
            } else {

                // Turns the adapter position into a rows index; with the offer row shown, position
                // 1 binds rows[0].
                if (showBuyAllRow) {
                    position -= 1;
                }

                ShelfRowHolder h = (ShelfRowHolder)holder;

                // All slots in use are hidden first, then only those holding a book are shown
                // again, so a short last row leaves its trailing slots empty.
                for (int j=0;j < columns;j++) {
                    h.slots.get(j).setVisibility(View.INVISIBLE);
                }

                ArrayList<Integer> ids = rows.get(position);

                Book book;
                ImageView preview;

                for (int i=0;i < ids.size();i++) {

                    preview = h.previewViews.get(i);
                    book = booksById.get(ids.get(i));
                    // Clearing the bitmap and re-tagging the cover before the async load stops a
                    // recycled view from keeping the previous book's image.
                    preview.setImageBitmap(null);
                    preview.setTag(book.id);
                    preview.setOnClickListener(bookClickListener);

                    // Runs on the shared thread pool so several covers load in parallel; the
                    // loader applies its bitmap only if the view's tag still equals this book id.
                    new PreviewLoader(BookStore.this,preview).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,book);

                    h.slots.get(i).setVisibility(View.VISIBLE);

                    // The lock is shown only when a book is neither purchased nor free, both
                    // checked as the value 1.
                    if (book.purchase != 1 && book.isFree != 1) {
                        h.lockIcons.get(i).setVisibility(View.VISIBLE);
                    } else {
                        h.lockIcons.get(i).setVisibility(View.GONE);
                    }

                    if (bookProgress.containsKey(book.id)) {
                        // If it contains the book, it means it is being synced / downloaded
                        h.overlays.get(i).setVisibility(View.VISIBLE);
                        // Registers this label as the target for BookProgress, replacing any
                        // earlier label kept for the same book.
                        progressLabels.put(book.id,new WeakReference<>(h.labels.get(i)));
                        if (bookProgress.containsKey(book.id)) {
                            h.labels.get(i).setText(String.format("%d%%", bookProgress.get(book.id)));
                        }
                    } else {
                        h.overlays.get(i).setVisibility(View.GONE);
                    }

                    // The tag lets BookProgress check that a recycled label still belongs to the
                    // book being reported.
                    h.labels.get(i).setTag(book.id);
                }
            }
        }

        @Override public int getItemCount() {
            // rowCount is updated only by refreshRows, so callers that change rows must also
            // notify the adapter for the list to match.
            return rowCount;
        }
    }

    /**
     *
     * STORE PURCHASE CLICK LISTENER
     *
     */

    private View.OnClickListener purchaseClickListener = new StorePurchaseClickListener(this);

    /**
     *
     * BOOK ITEM CLICK LISTENER
     *
     */

    private View.OnClickListener bookClickListener = new BookItemClickListener(this);

    /**
     *
     * INAPPS INTERFACE IMPLEMENTATION
     *
     */

    @Override public void onInAppsResponse(InAppsOperation operation)
    {
        int bookID = 0;

        if (operation.operation == 13200) { // SKU details

            // Reset first so that a failed query or a missing buy-all SKU shows the no-price text.
            buyAllPrice = "";

            if (operation.isOk) {
                for (PurchaseDetail detail : operation.skusDetail) {
                    // The buy-all SKU name is built from appLang, with ".all" as the last segment.
                    if (detail.sku.equals("com.belberex.bedtimestories." + AppSettings.appLang + ".all")) {
                        buyAllPrice = detail.price;

                        handler.post(() -> adapter.notifyDataSetChanged());

                        // Stops at the first matching SKU, and the adapter is notified only when
                        // one matched.
                        return;
                    }
                }
            }

        } else if (operation.operation == 4496) { // Purchase

            if (operation.isOk) {
                // Only the first purchase in the response is checked, and only the buy-all SKU
                // changes local state here.
                if (operation.purchases.size() > 0) {
                    UserPurchase purchase = operation.purchases.get(0);
                    if (purchase.sku.equals("com.belberex.bedtimestories." + AppSettings.appLang + ".all")) {
                        BooksManager.sharedInstance(BookStore.this).setAllBookStatus(AppSettings.appLang);
                        for (int i = 0; i < booksById.size(); i++) {
                            bookID = booksById.keyAt(i);
                            booksById.get(bookID).purchase = 1;
                        }
                        buyAllOwned = true;
                        // refreshRows runs again so that, with buy-all now owned, the offer row
                        // leaves rowCount and showBuyAllRow becomes false.
                        handler.post(() -> {
                            refreshRows();
                            adapter.notifyDataSetChanged();
                        });
                    }
                }
            } else {
                // On failure an error dialog is shown, and closing it hides the system bars again.
                AppUtils.showOKAlert(BookStore.this,getResources().getString(AppUtils.getIDString("STR_ERROR",BookStore.this)),AppSettings.screenWidth,getResources().getString(AppUtils.getIDString("STR_STORE_FAILED",BookStore.this)),(dialog, which) -> {
                        AppUtils.hideSystemUI(BookStore.this);
                }
            );
            }
        } else if (operation.operation == 8848) { // Query purchases
            int bid;

            // Mark all books that are bought but are still PREMIUM
            for (UserPurchase p : operation.purchases) {
                // Any SKU containing ".all" marks every book and ends the loop, since nothing more
                // can be unlocked.
                if (p.sku.contains(".all")) {
                    BooksManager.sharedInstance(BookStore.this).setAllBookStatus(AppSettings.appLang);
                    break;
                } else if (p.sku.contains("promo")) {
                    // Promo SKUs unlock the book list of the matching entry loaded by loadPromos;
                    // a promo SKU not in that map is ignored.
                    if (AppSettings.promos.containsKey(p.sku)) {
                        Promo promo = AppSettings.promos.get(p.sku);
                        for (int book : promo.books) {
                            BooksManager.sharedInstance(BookStore.this).setBookStatus(book,AppSettings.appLang);
                        }
                    }
                } else {
                    // Other SKUs must end in a numeric book id, for example "x.en.12" gives 12; a
                    // non-numeric tail makes Integer.valueOf throw NumberFormatException.
                    String s = p.sku.substring(p.sku.lastIndexOf(".") + 1);
                    bid = Integer.valueOf(s);
                    BooksManager.sharedInstance(BookStore.this).setBookStatus(bid,AppSettings.appLang);
                }
            }
            // Books are marked in storage only, so refreshRows reloads booksById from it before
            // the list scrolls to the top and rebinds.
            handler.post(() -> {
                refreshRows();
                recyclerView.scrollToPosition(0);
                adapter.notifyDataSetChanged();
            });
        }
    }

    /**
     *
     * PREVIEW LOADER
     *
     */

    private static class PreviewLoader extends AsyncTask<Book,Integer,Boolean> {

        /**
         * Weak references let the activity and the cover view be collected while a load is still
         * running.
         */
        private final WeakReference<Context> contextRef;
        private final WeakReference<ImageView> viewRef;
        private Book book;
        private Bitmap bitmap;

        PreviewLoader(Context context,ImageView view)
        {
            this.contextRef = new WeakReference<>(context);
            this.viewRef = new WeakReference<>(view);
        }

        @Override protected Boolean doInBackground(Book... book)
        {
            this.book = book[0];

            // Runs on a pool thread; the book is stored so onPostExecute can compare its id with
            // the view's current tag.
            bitmap = BooksManager.sharedInstance(contextRef.get()).getBookPreview(contextRef.get(),this.book.id);

            return (bitmap != null);
        }

        @Override protected void onPostExecute(Boolean success)
        {
            // Skips the update when the view has been collected or no preview was found.
            if (viewRef.get() != null && success) {
                ImageView p = viewRef.get();
                // The view may have been rebound to another book while loading, so the bitmap is
                // set only if the tag still equals this book id.
                int id = (int)p.getTag();
                if (id == this.book.id) {
                    p.setImageBitmap(bitmap);
                }
            }
        }
    }

}
