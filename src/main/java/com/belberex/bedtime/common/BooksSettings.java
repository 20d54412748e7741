/*
 * Runs the settings screen. It sizes its views from the AppSettings screen metrics and appScale,
 * and it shows subtitle, narration and autoplay toggles backed by the "options" preferences, plus
 * rate, feedback and restore buttons. onCreate builds the layout, reads the saved toggle states
 * and picks the store client. The click handlers are separate listener classes, each given this
 * activity. When the store answers a restore, onInAppsResponse unlocks books through BooksManager
 * in the current AppSettings.appLang and sets a result intent whose "restoreOK" extra reports
 * success to the caller.
 */
package com.belberex.bedtime.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.belberex.bedtime.common.core.BooksManager;
import com.belberex.inapps.InAppsAmazon;
import com.belberex.inapps.InAppsAndroid;
import com.belberex.inapps.InAppsClientInterface;
import com.belberex.inapps.InAppsInterface;
import com.belberex.inapps.InAppsOperation;
import com.belberex.inapps.UserPurchase;
import com.belberex.stroke.StrokedTextView;
import com.belberex.utils.AppUtils;

import java.util.List;

public class BooksSettings extends Activity implements InAppsClientInterface{

    /**
     * Created only when AppSettings.useAmazonServices is false, so it stays null otherwise.
     */
    FirebaseAnalytics analytics;
    /**
     * Holds the "options" file. Each key ("subtitles", "narration", "autoplay") counts as on only
     * when it holds 1; any other value reads as off.
     */
    SharedPreferences preferences;

    /**
     * These fields are package-private and are assigned in onCreate, so the toggle listeners in
     * this package can only use them after onCreate has run.
     */
    View autoplaySlot;
    ImageView autoplayButton, narrationButton, subtitlesButton;

    private Handler handler = new Handler();

    private LinearLayout gridLayout;

    private ImageView
            restoreButton, rateButton, closeButton, problemsButton;

    /**
     * The listeners are created at field initialisation with this activity, but they do nothing
     * until onCreate attaches them to their slots.
     */
    private OnClickListener restoreClickListener = new SettingsRestoreClickListener(this);
    private OnClickListener rateClickListener = new SettingsRateClickListener(this);
    /**
     * Opens FeedbackActivity through an explicit Intent; Uri.EMPTY only fills the data argument of
     * the four-argument Intent constructor.
     */
    private OnClickListener problemsClickListener = new OnClickListener(){
        @Override
        public void onClick(View view) {

            startActivity(new Intent(Intent.ACTION_VIEW, Uri.EMPTY, BooksSettings.this, FeedbackActivity.class));

        }
    };
    private OnClickListener subtitlesClickListener = new SettingsSubtitlesToggleListener(this);
    private OnClickListener narrationClickListener = new SettingsNarrationToggleListener(this);
    private OnClickListener autoplayClickListener = new SettingsAutoplayToggleListener(this);







    /**
     * Built in onCreate with this activity passed in; store results come back through
     * onInAppsResponse, the InAppsClientInterface callback.
     */
    InAppsInterface inAppsClient;

    public BooksSettings() {
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();

        // overridePendingTransition has to follow the finish done by super.onBackPressed, so that
        // the settings slide animations replace the default exit transition.
        overridePendingTransition(AppUtils.getIDAnim("settings_right_to_left", this), AppUtils.getIDAnim("settings_left_to_left", this));

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(AppUtils.getIDLayout("activity_books_settings", this));

        if(!AppSettings.useAmazonServices)
            analytics = FirebaseAnalytics.getInstance(this);

        preferences = getSharedPreferences("options", Context.MODE_PRIVATE);

        // The store client follows the same flag as analytics, so the two services never mix.
        if(!AppSettings.useAmazonServices)
            inAppsClient = new InAppsAndroid(this);
        else
            inAppsClient = new InAppsAmazon(this);

        // Background keeps its 2726x1536 aspect ratio and covers the whole screen
        Point backgroundSize = new Point(AppSettings.screenWidth, AppSettings.screenWidth * 1536 / 2726);

        // The image is sized to fill the screen's width at its aspect ratio. If that leaves it too
        // short, it is sized from the height instead. For example, at 1280x800 the height would be
        // 1280*1536/2726 = 721, which is below 800, so the size becomes 800 high and 800*2726/1536
        // = 1419 wide, overflowing the width.
        if(backgroundSize.y < AppSettings.screenHeight){

            backgroundSize.y = AppSettings.screenHeight;
            backgroundSize.x = AppSettings.screenHeight * 2726 / 1536;
        }

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)findViewById(AppUtils.getID("background", this)).getLayoutParams();

        params.width = backgroundSize.x;
        params.height = backgroundSize.y;

        LinearLayout.LayoutParams topBarParams = (LinearLayout.LayoutParams)findViewById(AppUtils.getID("topBar", this)).getLayoutParams();

        topBarParams.width = AppSettings.screenWidth;
        // The top bar keeps the background's 250/2726 proportion of the width; at a width of 1920
        // that is 480000/2726 = 176 px.
        topBarParams.height = AppSettings.screenWidth * 250 / 2726;

        FrameLayout.LayoutParams topDecorParams = (FrameLayout.LayoutParams)findViewById(AppUtils.getID("topDecor", this)).getLayoutParams();

        // The decor is 90% of the bar height, truncated twice: for 176, (int)17.6 = 17 gives 159.
        topDecorParams.height = topBarParams.height - (int)(topBarParams.height * 0.1);

        closeButton = findViewById(AppUtils.getID("btClose", this));
        FrameLayout.LayoutParams closeButtonParams = (FrameLayout.LayoutParams)closeButton.getLayoutParams();

        // The close button is square and grows with appScale, the same factor used for every
        // button and label below.
        closeButtonParams.width = (int)(AppSettings.appScale *180);
        closeButtonParams.height = (int)(AppSettings.appScale *180);
        closeButton.setOnClickListener(new SettingsBackClickListener(this));

        findViewById(AppUtils.getID("slotSubtitles", this)).setOnClickListener(subtitlesClickListener);
        findViewById(AppUtils.getID("slotNarration", this)).setOnClickListener(narrationClickListener);

        autoplaySlot = findViewById(AppUtils.getID("slotAutoplay", this));
        autoplaySlot.setOnClickListener(autoplayClickListener);

        findViewById(AppUtils.getID("slotRate", this)).setOnClickListener(rateClickListener);
        findViewById(AppUtils.getID("slotProblems", this)).setOnClickListener(problemsClickListener);
        findViewById(AppUtils.getID("slotRestore", this)).setOnClickListener(restoreClickListener);

        StrokedTextView txtTitle = findViewById(AppUtils.getID("txtTitle", this));

        txtTitle.setTypeface(AppSettings.fontRussa, Typeface.BOLD);
        // The size is given in raw pixels, so appScale alone decides it, not the system font
        // scale.
        txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, 100.0f * AppSettings.appScale);
        txtTitle.setStrokeWidth(TypedValue.COMPLEX_UNIT_PX, AppSettings.appScale *20.0f);

        ((FrameLayout.LayoutParams)txtTitle.getLayoutParams()).topMargin = (int)(25.0f * AppSettings.appScale);

        // Called only after the typeface, text size and stroke width are set; every label below
        // follows the same order.
        AppUtils.setStrokedTextViewSize(txtTitle);

        gridLayout = findViewById(AppUtils.getID("grid", this));

        LinearLayout.LayoutParams gridParams = (LinearLayout.LayoutParams)gridLayout.getLayoutParams();

        // The grid spans the width minus 60 density units, and the 30-unit start margin centres
        // it. It keeps a 1032/2460 ratio: at a width of 1920 and density 3, the width is 1740 and
        // the height is 1740*1032/2460 = 729.
        gridParams.width = AppSettings.screenWidth -  (int)(AppSettings.density * 60.0f);
        gridParams.height = gridParams.width * 1032 / 2460;
        gridParams.setMarginStart((int)(AppSettings.density * 30));
        gridParams.topMargin = (int)(AppSettings.density * 25.0f);

        restoreButton = findViewById(AppUtils.getID("btRestore", this));

        RelativeLayout.LayoutParams buttonParams = (RelativeLayout.LayoutParams)restoreButton.getLayoutParams();

        buttonParams.width = (int)(163 * AppSettings.appScale);
        buttonParams.height = (int)(163 * AppSettings.appScale);

       subtitlesButton = findViewById(AppUtils.getID("btSubtitles", this));

        buttonParams = (RelativeLayout.LayoutParams)subtitlesButton.getLayoutParams();

        buttonParams.width = (int)(100 * AppSettings.appScale);
        buttonParams.height = (int)(100 * AppSettings.appScale);

        // Subtitles and narration default to on when never saved; autoplay, below, defaults to
        // off.
        subtitlesButton.setSelected(preferences.getInt("subtitles", 1) == 1);


         narrationButton = findViewById(AppUtils.getID("btNarration", this));

        buttonParams = (RelativeLayout.LayoutParams)narrationButton.getLayoutParams();

        buttonParams.width = (int)(100 * AppSettings.appScale);
        buttonParams.height = (int)(100 * AppSettings.appScale);

        narrationButton.setSelected(preferences.getInt("narration", 1) == 1);

         autoplayButton = findViewById(AppUtils.getID("btAutoplay", this));

        buttonParams = (RelativeLayout.LayoutParams)autoplayButton.getLayoutParams();

        buttonParams.width = (int)(100 * AppSettings.appScale);
        buttonParams.height = (int)(100 * AppSettings.appScale);


        autoplayButton.setSelected(preferences.getInt("autoplay", 0) == 1);


        // Autoplay depends on narration. With narration off, the saved autoplay value is forced to
        // 0, and the button is unselected and disabled while its slot is dimmed to half alpha,
        // whatever was stored before.
        if (!narrationButton.isSelected()) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("autoplay", 0);

            autoplayButton.setEnabled(false);
            autoplayButton.setSelected(false);
            autoplaySlot.setAlpha(0.5f);

            // apply writes asynchronously, so the reset is not on disk yet when onCreate returns.
            editor.apply();
        }

        problemsButton = findViewById(AppUtils.getID("btProblems", this));

        buttonParams = (RelativeLayout.LayoutParams)problemsButton.getLayoutParams();

        buttonParams.width = (int)(148 * AppSettings.appScale);
        buttonParams.height = (int)(112 * AppSettings.appScale);


        rateButton = findViewById(AppUtils.getID("btRate", this));

        buttonParams = (RelativeLayout.LayoutParams)rateButton.getLayoutParams();

        buttonParams.width = (int)(148 * AppSettings.appScale);
        buttonParams.height = (int)(112 * AppSettings.appScale);

        StrokedTextView txtRestore = findViewById(AppUtils.getID("txtRestore", this));

        txtRestore.setTypeface(AppSettings.fontRussa, Typeface.BOLD);
        txtRestore.setTextSize(TypedValue.COMPLEX_UNIT_PX, 100.0f * AppSettings.appScale);


        txtRestore.setStrokeWidth(TypedValue.COMPLEX_UNIT_PX, AppSettings.appScale *20.0f);

        AppUtils.setStrokedTextViewSize(txtRestore);


        StrokedTextView txtSubtitles = findViewById(AppUtils.getID("txtSubtitles", this));

        txtSubtitles.setTypeface(AppSettings.fontRussa, Typeface.BOLD);
        txtSubtitles.setTextSize(TypedValue.COMPLEX_UNIT_PX, 100.0f * AppSettings.appScale);


        txtSubtitles.setStrokeWidth(TypedValue.COMPLEX_UNIT_PX, AppSettings.appScale *20.0f);

        AppUtils.setStrokedTextViewSize(txtSubtitles);

        StrokedTextView txtNarration = findViewById(AppUtils.getID("txtNarration", this));

        txtNarration.setTypeface(AppSettings.fontRussa, Typeface.BOLD);
        txtNarration.setTextSize(TypedValue.COMPLEX_UNIT_PX, 100.0f * AppSettings.appScale);


        txtNarration.setStrokeWidth(TypedValue.COMPLEX_UNIT_PX, AppSettings.appScale *20.0f);

        AppUtils.setStrokedTextViewSize(txtNarration);

        StrokedTextView txtAutoplay = findViewById(AppUtils.getID("txtAutoplay", this));

        txtAutoplay.setTypeface(AppSettings.fontRussa, Typeface.BOLD);
        txtAutoplay.setTextSize(TypedValue.COMPLEX_UNIT_PX, 100.0f * AppSettings.appScale);


        txtAutoplay.setStrokeWidth(TypedValue.COMPLEX_UNIT_PX, AppSettings.appScale *20.0f);

        AppUtils.setStrokedTextViewSize(txtAutoplay);

        StrokedTextView txtProblems = findViewById(AppUtils.getID("txtProblems", this));

        txtProblems.setTypeface(AppSettings.fontRussa, Typeface.BOLD);
        txtProblems.setTextSize(TypedValue.COMPLEX_UNIT_PX, 100.0f * AppSettings.appScale);


        txtProblems.setStrokeWidth(TypedValue.COMPLEX_UNIT_PX, AppSettings.appScale *20.0f);

        AppUtils.setStrokedTextViewSize(txtProblems);

        StrokedTextView txtRate = findViewById(AppUtils.getID("txtRate", this));

        txtRate.setTypeface(AppSettings.fontRussa, Typeface.BOLD);
        txtRate.setTextSize(TypedValue.COMPLEX_UNIT_PX, 100.0f * AppSettings.appScale);


        txtRate.setStrokeWidth(TypedValue.COMPLEX_UNIT_PX, AppSettings.appScale *20.0f);

        AppUtils.setStrokedTextViewSize(txtRate);
    }

    @Override
    public void onInAppsResponse(InAppsOperation operation) {

        Intent resultIntent = new Intent();

        if(operation.isOk) {

            // With a null purchase list the loop is skipped, but the restored alert below still
            // shows.
            if (operation.purchases != null) {

                for (int i = 0; i < operation.purchases.size(); i++) {

                    UserPurchase purchase = operation.purchases.get(i);

                    // An all-books SKU unlocks every book in the current language, so the loop
                    // stops there and later purchases are not processed.
                    if (purchase.sku.contains(".all")) {

                        BooksManager.sharedInstance(this).setAllBookStatus(AppSettings.appLang);

                        resultIntent.putExtra("restoreOK", true);

                        break;
                    } else if (purchase.sku.contains("promo")) {

                        // A promo SKU unlocks the book ids listed in AppSettings.promos. An
                        // unknown promo SKU unlocks nothing but still sets "restoreOK".
                        if (AppSettings.promos.containsKey(purchase.sku)) {
                            List<Integer> books = AppSettings.promos.get(purchase.sku).books;
                            for (Integer bookId : books)
                                BooksManager.sharedInstance(this).setBookStatus(bookId, AppSettings.appLang);
                        }

                        resultIntent.putExtra("restoreOK", true);
                    } else {
                        // A single-book SKU must end in a numeric book id after its last dot:
                        // "com.belberex.bedtimestories.en.12" gives 12, and Integer.valueOf
                        // throws otherwise. The unlock is recorded under the current appLang, not
                        // the language in the SKU.
                        String bookID = purchase.sku.substring(purchase.sku.lastIndexOf(".") + 1);

                        BooksManager.sharedInstance(this).setBookStatus(Integer.valueOf(bookID), AppSettings.appLang);

                        resultIntent.putExtra("restoreOK", true);
                    }
                }
            }

            // Shown for every successful operation, including one with no purchases.
            AppUtils.showOKAlert(this, getResources().getString(AppUtils.getIDString("STR_RESTORE", this)), AppSettings.screenWidth, getResources().getString(AppUtils.getIDString("STR_STORE_RESTORED", this)), null);

            resultIntent.putExtra("restoreOK", true);
        }
        else
            AppUtils.showOKAlert(this, getResources().getString(AppUtils.getIDString("STR_ERROR", this)), AppSettings.screenWidth, getResources().getString(AppUtils.getIDString("STR_STORE_NOT_RESTORED", this)), null);


        // The result is set on every response, so the activity that started this screen gets it
        // when settings finishes.
        setResult(Activity.RESULT_OK,resultIntent);


    }
    @Override
    protected void onResume() {
        super.onResume();

        // The system bars are hidden again each time the activity resumes and whenever the window
        // regains focus, for example after an alert closes.
        AppUtils.hideSystemUI(this);

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus) {
            AppUtils.hideSystemUI(this);
        }
    }


}
