/*
 * Process-wide static state that activities such as BookDetail read when they lay out views and
 * call the store: screen size and scale, language, fonts, promo bundles and store flags. Nothing
 * here fills these fields beyond their initial values; getKey reads a key from the shared
 * encrypted database.
 */
package com.belberex.bedtime.common;

import android.content.Context;
import android.database.Cursor;
import net.sqlcipher.database.SQLiteDatabase;
import android.graphics.Typeface;
import android.view.View;

import com.belberex.bedtime.common.core.DataBaseHelper;
import com.belberex.bedtime.common.model.Promo;

import java.io.File;
import java.util.HashMap;

public class AppSettings {

    public static int screenWidth = 0;
    public static int screenHeight = 0;
    public static float density = 1.0f;
    /**
     * Multiplier for design-pixel sizes; BookDetail sizes views as, for example, 248 * appScale.
     */
    public static float appScale = 1.0f;

    public static String base = "en";

    public static boolean isTablet = false;

    public static File booksDataRoot;
    /**
     * Keyed by store SKU; BookDetail's restore path looks up a purchased promo SKU here to find
     * which book ids it unlocks.
     */
    public static HashMap<String, Promo> promos = new HashMap<>();


    //Fonts
    public static Typeface fontDisplayBold;
    public static Typeface fontDisplayLight;
    public static Typeface fontDisplayRegular;
    public static Typeface fontRussa;

    public static String FIRToken;

    /** Where FeedbackActivity posts a problem report; a run or test may point it elsewhere. */
    public static String feedbackUrl = "https://apps.feedback.example/API/Feedback/message.php";

    public static String appLang = "en";

    public static final String appK = "YOUR_APP_KEY";
    public static final String appP = "XFVQAQAGCAUCDVQNUAMAWgMHA1VXBgFTUgEJVggAAlZTXFYPCwJVXQ==";

    public static String storeKey;

    public static boolean isKindle = false;

    /**
     * When true, BookDetail creates InAppsAmazon instead of InAppsAndroid.
     */
    public static boolean useAmazonServices = false;

    public static View.OnClickListener emptyClick = v -> {

    };

    /**
     * Reads the inapp column of the first row of the Keys table through DataBaseHelper's shared
     * SQLCipher database. Returns an empty string when the table has no rows, and closes the
     * cursor on either path.
     */
    public static String getKey(Context ctx){
        SQLiteDatabase db = DataBaseHelper.sharedInstance(ctx).getDatabase();
        Cursor cursor = db.rawQuery("SELECT inapp FROM Keys", null);
        String inApp = "";
        if(cursor.moveToNext()) {
            inApp = cursor.getString(cursor.getColumnIndex("inapp"));
        }

        cursor.close();

        return inApp;
    }
}
