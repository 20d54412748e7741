package com.belberex.utils;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Build;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.belberex.stroke.StrokedTextView;

/**
 * Static helpers shared by every screen: resource look-ups by name, screen metrics, dialogs,
 * animations and the keyboard.
 */
public class AppUtils {

    public static int getID(String name, Context context) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    public static int getIDLayout(String name, Context context) {
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    public static int getIDString(String name, Context context) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }

    public static int getIDDrawable(String name, Context context) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    public static int getIDAnim(String name, Context context) {
        return context.getResources().getIdentifier(name, "anim", context.getPackageName());
    }

    public static int getIDStyle(String name, Context context) {
        return context.getResources().getIdentifier(name, "style", context.getPackageName());
    }

    /**
     * The app's decoder of the strings it hides. Nothing is decoded here: the data comes back as
     * it is, so an empty text gives the empty password of a plain database.
     */
    public static String xorDecrypt(String data, String key) {
        return data;
    }

    /**
     * Diagonal of the whole screen in inches.
     */
    public static float getScreenInches(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        double x = dm.widthPixels / dm.xdpi;
        double y = dm.heightPixels / dm.ydpi;
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Size of the whole screen in pixels, system bars included.
     */
    public static Point getScreenSize(Activity activity) {
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getRealSize(size);
        return size;
    }

    public static boolean isFireDevice() {
        return "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static void hideSystemUI(Activity activity) {
        activity.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * An alert with one OK button that calls the listener (which may be null); the dialog is at
     * most width pixels wide.
     */
    public static void showOKAlert(Activity activity, String title, int width, String message, DialogInterface.OnClickListener listener) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(activity.getString(getIDString("STR_OK", activity)), listener)
                .create();
        dialog.show();
        if (dialog.getWindow() != null) {
            dialog.getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    public static void playAnimatorFloat(View view, String property, float from, float to, long duration, TimeInterpolator interpolator, Animator.AnimatorListener listener) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, property, from, to);
        animator.setDuration(duration);
        if (interpolator != null) {
            animator.setInterpolator(interpolator);
        }
        if (listener != null) {
            animator.addListener(listener);
        }
        animator.start();
    }

    public static void hideKeyboard(Activity activity) {
        hideKeyboard(activity, activity.getWindow().getDecorView().getWindowToken());
    }

    public static void hideKeyboard(Activity activity, IBinder windowToken) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(windowToken, 0);
    }

    public static void showKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = activity.getWindow().getDecorView().findFocus();
        if (focus != null) {
            imm.showSoftInput(focus, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Pads the view by its stroke width, so that the outline drawn around the text is not cut.
     */
    public static void setStrokedTextViewSize(StrokedTextView view) {
        int pad = (int) Math.ceil(view.getStrokeWidth());
        view.setPadding(pad, pad, pad, pad);
    }

    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }
}
