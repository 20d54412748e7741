/*
 * Shows one book's cover and synopsis over a scaled background and offers three actions: buy this
 * book, buy every book for the current language, or restore purchases. onCreate reads the book id
 * from the intent, loads the book from BooksManager, and places every view in absolute pixels
 * derived from AppSettings. It then picks a store client, slides the content up, and queries the
 * store for two SKUs after a delay. The store answers through onInAppsResponse. Product details
 * fill in the price labels on the main thread. Purchase and restore results mark books as owned in
 * BooksManager, then finish with a result intent carrying "book", "purchaseOK" or "restoreOK".
 */
package com.belberex.bedtime.common;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belberex.bedtime.common.core.BooksManager;
import com.belberex.bedtime.common.model.Book;
import com.belberex.inapps.InAppsAmazon;
import com.belberex.inapps.InAppsAndroid;
import com.belberex.inapps.InAppsClientInterface;
import com.belberex.inapps.InAppsInterface;
import com.belberex.inapps.InAppsOperation;
import com.belberex.inapps.PurchaseDetail;
import com.belberex.inapps.UserPurchase;
import com.belberex.stroke.StrokedTextView;
import com.belberex.utils.AppUtils;

import java.util.ArrayList;

public class BookDetail extends Activity implements InAppsClientInterface {

    private Book book = null;

    private TextView synopsisView;
    private TextView priceOneView;
    private StrokedTextView priceView;

    private ProgressBar tagProgress;
    private ProgressBar allProgress;

    /**
     * Created with the activity, so it is bound to that thread's looper. onInAppsResponse posts
     * its view changes through it.
     */
    private Handler handler = new Handler();

    private ImageView coverView;
    FrameLayout contentLayout;
    ImageView raysView;

    private View.OnClickListener buyClick = new BookPurchaseClickListener(this);

    private View.OnClickListener allClick = new BuyAllClickListener(this);

    private View.OnClickListener restoreClick = new BookDetailRestoreClickListener(this);

    InAppsInterface inApps;
    /**
     * Both stay null until a product-details response contains the matching SKU; until then the
     * price labels stay unset and the spinners keep showing.
     */
    PurchaseDetail allPurchase;
    PurchaseDetail bookPurchase;

    /**
     * Set from the "bookID" extra; used both to load the book and to build the per-book SKU.
     */
    int bookId;

    @Override
    public void onBackPressed() {
        // Slides the content off the bottom over 500 ms instead of calling super, so the activity
        // stays open until BookDetailFinishListener acts at the end of the animation.
        AppUtils.playAnimatorFloat(this.contentLayout, "y", 0, AppSettings.screenHeight, 500, null, new BookDetailFinishListener(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(AppUtils.getIDLayout("activity_book_detail", this));

        // keep the background's 2199x1477 aspect ratio, at most 80% of the screen width
        int backgroundHeight = AppSettings.screenHeight - (int)(100 * AppSettings.appScale);
        // Integer arithmetic. With screenHeight 1475 and appScale 1, backgroundHeight is 1375 and
        // backgroundWidth is 1375*2199/1477 = 2047.
        int backgroundWidth = backgroundHeight * 2199 / 1477;

        // With screenWidth 2048 the limit is 1638.4. Since 2047 exceeds it, width becomes 1638 and
        // height becomes 1638*1477/2199 = 1100.
        if(backgroundWidth > AppSettings.screenWidth * 0.8){
            backgroundWidth = (int) (AppSettings.screenWidth * 0.8);
            backgroundHeight = backgroundWidth * 1477 / 2199;
        }

        Bundle bundle = getIntent().getExtras();
        // Callers must supply extras. A missing "bookID" gives 0, and the book loaded below is
        // later dereferenced without a null check.
        bookId = bundle.getInt("bookID");

        book = BooksManager.sharedInstance(this).getBook(bookId, AppSettings.appLang);

        ImageView background = findViewById(AppUtils.getID("background", this));
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) background.getLayoutParams();
        // Sizes are written into the existing LayoutParams without setLayoutParams; they take
        // effect because the first layout pass runs after onCreate.
        params.height = backgroundHeight;
        params.width = backgroundWidth;

        ImageView closeButton = findViewById(AppUtils.getID("botBack", this));
        params = (FrameLayout.LayoutParams) closeButton.getLayoutParams();
        params.height = (int)(200 * AppSettings.appScale);
        params.width = (int)(200 * AppSettings.appScale);
        // With the background centred, screenWidth/2 + backgroundWidth/2 is its right edge. The button's
        // right edge sits 23 scaled px inside it.
        closeButton.setX((AppSettings.screenWidth / 2) + (backgroundWidth / 2) - params.width - 23 * AppSettings.appScale);
        // The background is anchored to the bottom, so its top is at screenHeight - backgroundHeight.
        closeButton.setY(AppSettings.screenHeight - backgroundHeight);
        closeButton.setOnClickListener( new BackSlideClickListener(this));

        View allClose = findViewById(AppUtils.getID("all", this));
        allClose.setOnClickListener( new CloseSlideClickListener(this));

        tagProgress = findViewById(AppUtils.getID("progressTag", this));
        // SRC_IN keeps each spinner's shape and alpha but paints it white.
        tagProgress.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);

        allProgress = findViewById(AppUtils.getID("progressAll", this));
        allProgress.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);

        ImageView buy = findViewById(AppUtils.getID("botBuy", this));
        buy.setOnClickListener(buyClick);
        // The buy and restore buttons use LinearLayout.LayoutParams, unlike the FrameLayout casts
        // elsewhere, so moving them to another parent type would throw ClassCastException here.
        LinearLayout.LayoutParams buttonParams = (LinearLayout.LayoutParams) buy.getLayoutParams();
        buttonParams.height = (int)(248 * AppSettings.appScale);
        buttonParams.width = (int)(248 * AppSettings.appScale);

        ImageView restore = findViewById(AppUtils.getID("botRestore", this));
        restore.setOnClickListener(restoreClick);
        buttonParams = (LinearLayout.LayoutParams) restore.getLayoutParams();
        buttonParams.height = (int)(163 * AppSettings.appScale);
        buttonParams.width = (int)(163 * AppSettings.appScale);

        TextView title = findViewById(AppUtils.getID("txtBuy", this));
        title.setTypeface(AppSettings.fontDisplayRegular, Typeface.NORMAL);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, 50 * AppSettings.appScale);

        title = findViewById(AppUtils.getID("txtRestore", this));
        title.setTypeface(AppSettings.fontDisplayRegular, Typeface.NORMAL);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, 50 * AppSettings.appScale);

        priceOneView = findViewById(AppUtils.getID("txtPriceOne", this));
        priceOneView.setTypeface(AppSettings.fontDisplayBold, Typeface.BOLD);
        priceOneView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 50 * AppSettings.appScale);
        params = (FrameLayout.LayoutParams) priceOneView.getLayoutParams();
        params.width = (int) (300 * AppSettings.appScale);
        params.height = (int) (250 * AppSettings.appScale);
        priceOneView.setX(370 * AppSettings.appScale);
        // Puts the spinner at priceOneView's horizontal centre (x 370 plus half its 300 width,
        // scaled), shifted left by 10 dp.
        tagProgress.setX((370 * AppSettings.appScale) + (150 * AppSettings.appScale) - (AppSettings.density * 10));
        // Same -10 degree tilt as the cover image.
        priceOneView.setRotation(-10);


        View boxRestore = findViewById(AppUtils.getID("boxRestore", this));
        // Right edge sits 25 scaled px inside the background's right edge. Y stacks the 163 button
        // above a 282 bottom band and a 65 margin, so at appScale 1 and screenHeight 1475 it is
        // 965.
        boxRestore.setX(((AppSettings.screenWidth / 2) + (backgroundWidth / 2)) - (AppSettings.appScale * 163) - (25 * AppSettings.appScale));
        boxRestore.setY((AppSettings.screenHeight - (AppSettings.appScale * 282)) - (AppSettings.appScale * 163) - (65 * AppSettings.appScale));

        View boxBuy = findViewById(AppUtils.getID("boxBuy", this));
        boxBuy.setX((AppSettings.screenWidth / 2) - (100 * AppSettings.appScale));
        // Same stacking with the 248 buy button gives 880 for that example. X starts 100 scaled px
        // left of screen centre.
        boxBuy.setY((AppSettings.screenHeight - (AppSettings.appScale * 282)) - (AppSettings.appScale * 248) - (65 * AppSettings.appScale));

        synopsisView  = findViewById(AppUtils.getID("txtSynopse", this));
        synopsisView.setTypeface(AppSettings.fontDisplayRegular, Typeface.NORMAL);
        synopsisView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 60 * AppSettings.appScale);
        params = (FrameLayout.LayoutParams) synopsisView.getLayoutParams();
        params.width = (backgroundWidth/2)  + (int) (100 * AppSettings.appScale);
        // Subtracts the scaled bands for the buttons and margins, 880 px at appScale 1. With
        // backgroundHeight 1375 that leaves 495.
        params.height = (int) (backgroundHeight - (282 * AppSettings.appScale) - (248 * AppSettings.appScale) - (200 * AppSettings.appScale) - (100 * AppSettings.appScale) - (50 * AppSettings.appScale));

        synopsisView.setX((AppSettings.screenWidth / 2) - (150 * AppSettings.appScale));
        // Top is 250 scaled px below the background's top, the same 200 + 50 that the height
        // subtracts.
        synopsisView.setY((AppSettings.screenHeight - backgroundHeight) + (200 * AppSettings.appScale) + (50 * AppSettings.appScale));

        // The flag-taking Html.fromHtml exists from API 24; FROM_HTML_MODE_LEGACY keeps the older
        // overload's parsing.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            synopsisView.setText(Html.fromHtml(book.synopsis, Html.FROM_HTML_MODE_LEGACY));
        } else {
            synopsisView.setText(Html.fromHtml(book.synopsis));
        }

        View boxCover = findViewById(AppUtils.getID("boxCover", this));
        // Fits the 1307x1256 rays image to half the screen width. For screenWidth 2048 that is
        // about 1024 wide and 984 high.
        float rayScale = ((AppSettings.screenWidth / 2f) / 1307);
        raysView = findViewById(AppUtils.getID("rays", this));
        raysView.setAlpha(0.5f);
        params = (FrameLayout.LayoutParams) raysView.getLayoutParams();
        params.width = (int) (rayScale * 1307);
        params.height = (int) (rayScale * 1256);
        boxCover.setX(-50 * AppSettings.appScale);
        boxCover.setY((AppSettings.screenHeight - backgroundHeight) - (50 * AppSettings.appScale));

        // Cover is 65% of the rays width with a 433:390 shape. For rays width 1024, cw = 665 and
        // ch = 665*390/433 = 598.
        int cw = (int) ((rayScale * 1307) * 0.65);
        int ch = cw * 390 / 433;

        coverView = findViewById(AppUtils.getID("cover", this));
        params = (FrameLayout.LayoutParams) coverView.getLayoutParams();
        params.width = cw;
        params.height = ch;

        coverView.setRotation(-10f);
        coverView.setImageBitmap(BooksManager.sharedInstance(this).getBookCover(this, book.id));
        coverView.setY(200 * AppSettings.appScale);
        // Centres the cover horizontally in the rays area: 512 - 332 = 180 for the example above.
        coverView.setX(((rayScale * 1307) / 2) - (cw / 2));

        ImageView buyTag = findViewById(AppUtils.getID("buy_tag", this));
        params = (FrameLayout.LayoutParams) buyTag.getLayoutParams();
        params.width = (int) (678 * AppSettings.appScale);
        params.height = (int) (242 * AppSettings.appScale);

        View boxTag = findViewById(AppUtils.getID("boxTag", this));
        // Y is the cover height plus 150 scaled, which is 50 less than the cover's 200-scaled
        // offset plus its height. X starts 20% of the cover width in from the cover's left edge.
        boxTag.setY((150 * AppSettings.appScale) + ch);
        boxTag.setX(((rayScale * 1307) / 2) - (cw / 2) + (cw * 0.2f));

        View boxAll = findViewById(AppUtils.getID("boxAll", this));
        boxAll.setOnClickListener(allClick);
        params = (FrameLayout.LayoutParams) boxAll.getLayoutParams();
        params.height = (int) (300 * AppSettings.appScale);
        // Keeps a 1820:417 shape; at appScale 1 the height is 300 and the width is 1309.
        params.width = 1820 * params.height / 417;

        StrokedTextView txtTitle = findViewById(AppUtils.getID("txtTitle", this));
        txtTitle.setTypeface(AppSettings.fontRussa, Typeface.BOLD);
        txtTitle.setStrokeWidth(TypedValue.COMPLEX_UNIT_PX, 20 * AppSettings.appScale);
        txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, 120 * AppSettings.appScale);
        txtTitle.setText(getResources().getString(AppUtils.getIDString("STR_SPECIAL_OFFER", this)));

        priceView = findViewById(AppUtils.getID("txtPrice", this));
        priceView.setTypeface(AppSettings.fontRussa, Typeface.BOLD);
        priceView.setStrokeWidth(TypedValue.COMPLEX_UNIT_PX, 20 * AppSettings.appScale);
        priceView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 70 * AppSettings.appScale);


        // Both clients implement InAppsInterface and report back to this activity through
        // onInAppsResponse.
        if(!AppSettings.useAmazonServices)
            inApps = new InAppsAndroid(this);
        else
            inApps = new InAppsAmazon(this);

        contentLayout = findViewById(AppUtils.getID("content", this));
        // Starts just below the screen so the 500 ms animation slides it up to y 0.
        contentLayout.setY(AppSettings.screenHeight);

        AppUtils.playAnimatorFloat(contentLayout, "y", AppSettings.screenHeight, 0, 500, null, new EnterAnimationListener(this));
        // The 800 ms delay starts the store query after the 500 ms slide-in has finished. SKUs are
        // built from the language, e.g. lang "en" and bookId 7 give
        // "com.belberex.bedtimestories.en.all" and "com.belberex.bedtimestories.en.7".
        // onInAppsResponse compares against the same strings.
        new Handler().postDelayed(() -> {
            ArrayList<String> mItemSkus = new ArrayList<>();

            mItemSkus.add("com.belberex.bedtimestories." +  AppSettings.appLang + ".all");
            mItemSkus.add("com.belberex.bedtimestories." +  AppSettings.appLang + "." + bookId);

            inApps.doQueryInventory(1, this ,mItemSkus);

            if (inApps != null && inApps.isSetupSuccessful()) {
                inApps.doQueryInventory(1, this ,mItemSkus);
            }
        },800);
    }

    @Override
    public void onInAppsResponse(InAppsOperation inApp) {

        // 13200: product details, 4496: purchase, 8848: restore
        if(inApp.operation == 13200 && inApp.isOk) {

            // Only exact SKU matches are kept; any other details are ignored.
            for(int i = 0; i < inApp.skusDetail.size(); i++) {
                PurchaseDetail purchaseDetail = inApp.skusDetail.get(i);

                if(purchaseDetail.sku.equals("com.belberex.bedtimestories." +  AppSettings.appLang + ".all")) {
                    allPurchase = purchaseDetail;
                } else if(purchaseDetail.sku.equals("com.belberex.bedtimestories." +  AppSettings.appLang + "." + bookId)) {
                    bookPurchase = purchaseDetail;
                }
            }

            if(allPurchase != null) {
                // Posts view changes through the handler so they run on its looper. Each spinner
                // is hidden only once its price is known.
                handler.post(() -> {
                    // STR_SPECIAL_OFFER_PRICE is a format string that takes the all-books price as
                    // its argument.
                    priceView.setText(getResources().getString(AppUtils.getIDString("STR_SPECIAL_OFFER_PRICE", BookDetail.this), allPurchase.price));
                    priceView.setVisibility(View.VISIBLE);
                    allProgress.setVisibility(View.GONE);
                });
            }

            if(bookPurchase != null) {
                handler.post(() -> {
                    priceOneView.setText(bookPurchase.price);
                    priceOneView.setVisibility(View.VISIBLE);
                    tagProgress.setVisibility(View.GONE);
                });
            }

        } else if(inApp.operation == 4496 && inApp.isOk) {
            Intent returnIntent = new Intent();

            // An ".all" SKU unlocks every book for the language; any other SKU is taken as this
            // book. For a single purchase the result holds "book" as "ALL" or the id string, plus
            // "purchaseOK" true.
            for(int i = 0; i < inApp.purchases.size(); i++) {
                if(inApp.purchases.get(i).sku.equals("com.belberex.bedtimestories." + AppSettings.appLang + ".all")) {
                    returnIntent.putExtra("book", "ALL");
                    BooksManager.sharedInstance(this).setAllBookStatus(AppSettings.appLang);
                } else {
                    returnIntent.putExtra("book", String.valueOf(bookId));
                    BooksManager.sharedInstance(this).setBookStatus(bookId, AppSettings.appLang);
                }

                returnIntent.putExtra("purchaseOK", true);
                setResult(Activity.RESULT_OK, returnIntent);
                finish();
            }
        } else if(inApp.operation == 8848) {

            Intent returnIntent = new Intent();

            if(inApp.isOk && inApp.purchases != null) {

                for(int i = 0; i < inApp.purchases.size(); i++) {
                    UserPurchase purchase = inApp.purchases.get(i);

                    // Checks run in order: ".all" first, then "promo", then a single book. The
                    // loop stops at ".all" because every book is already unlocked.
                    if(purchase.sku.contains(".all")) {
                        BooksManager.sharedInstance(this).setAllBookStatus(AppSettings.appLang);
                        returnIntent.putExtra("restoreOK", true);
                        break;
                    } else if(purchase.sku.contains("promo")) {
                        // A promo SKU absent from AppSettings.promos unlocks nothing but still
                        // sets "restoreOK".
                        if(AppSettings.promos.containsKey(purchase.sku)) {
                            ArrayList<Integer> promoBooks = AppSettings.promos.get(purchase.sku).books;
                            for(Integer promoBook : promoBooks) {
                                BooksManager.sharedInstance(this).setBookStatus(promoBook, AppSettings.appLang);
                            }
                        }
                        returnIntent.putExtra("restoreOK", true);
                    } else {
                        // Takes the text after the last dot as the book id:
                        // "com.belberex.bedtimestories.en.7" gives 7. A non-numeric tail throws
                        // NumberFormatException. Status is always set for the current appLang.
                        String bookStr = purchase.sku.substring(purchase.sku.lastIndexOf(".") + 1);
                        BooksManager.sharedInstance(this).setBookStatus(Integer.valueOf(bookStr), AppSettings.appLang);
                        returnIntent.putExtra("restoreOK", true);
                    }
                }
            }
            setResult(Activity.RESULT_OK, returnIntent);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppUtils.hideSystemUI(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Re-applies hidden system UI whenever the window regains focus, as well as in onResume.
        if (hasFocus) {
            AppUtils.hideSystemUI(this);
        }
    }
}
