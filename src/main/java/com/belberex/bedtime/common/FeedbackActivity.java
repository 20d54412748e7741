/*
 * Shows a feedback popup 70% of the screen width wide, where the user enters an email and a
 * message. SendFeedbackTask posts them as JSON to AppSettings.feedbackUrl, along with the device
 * name, OS release, package id, locale and app version. The task reaches the UI only through
 * handler, which shows the result dialog and then dismisses progressDialog on the main thread. A
 * successful send shows a confirmation whose dismissal finishes the activity; a failure shows an
 * error and leaves the form open.
 */
package com.belberex.bedtime.common;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.belberex.utils.AppUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class FeedbackActivity extends Activity {

    /**
     * Null when AppSettings.useAmazonServices is set, which is why the send path checks that flag
     * before logging.
     */
    private FirebaseAnalytics analytics;

    /**
     * Created with the activity on the main thread, so Runnables posted to it from the worker run
     * on the UI thread.
     */
    private Handler handler = new Handler();
    private View.OnClickListener sendClickListener = new FeedbackClickListener(this);
    EditText emailField;
    EditText messageField;

    /**
     * Cleared to null on the handler after each send finishes.
     */
    ProgressDialog progressDialog;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(!AppSettings.useAmazonServices)
            analytics = FirebaseAnalytics.getInstance(this);

        setContentView(AppUtils.getIDLayout("feedback_screen", this));

        FrameLayout.LayoutParams popupParams = (FrameLayout.LayoutParams) findViewById(AppUtils.getID("popup", this)).getLayoutParams();

        popupParams.width = (int)(AppSettings.screenWidth * 0.7);


        TextView feedbackTxt = findViewById(AppUtils.getID("feedbackTxt", this));

        feedbackTxt.setTypeface(AppSettings.fontDisplayLight);
        feedbackTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, 70.0f *AppSettings.appScale);

        emailField = findViewById(AppUtils.getID("txtEmail", this));

        emailField.setTypeface(AppSettings.fontDisplayLight);
        emailField.setTextSize(TypedValue.COMPLEX_UNIT_PX, 60.0f *AppSettings.appScale);

        messageField = findViewById(AppUtils.getID("txtMessage", this));

        messageField.setTypeface(AppSettings.fontDisplayLight);
        messageField.setTextSize(TypedValue.COMPLEX_UNIT_PX, 60.0f *AppSettings.appScale);


        Button btReport = findViewById(AppUtils.getID("btReport", this));

        btReport.setTypeface(AppSettings.fontDisplayLight);
        btReport.setTextSize(TypedValue.COMPLEX_UNIT_PX, 65.0f *AppSettings.appScale);
        btReport.setOnClickListener(sendClickListener);

        Button btCancel = findViewById(AppUtils.getID("btCancel", this));

        btCancel.setTypeface(AppSettings.fontDisplayLight);
        btCancel.setTextSize(TypedValue.COMPLEX_UNIT_PX, 65.0f *AppSettings.appScale);

        // Both the Cancel button and a tap on the "all" view close the form without sending.
        btCancel.setOnClickListener(view -> finish());

        findViewById(AppUtils.getID("all", this)).setOnClickListener(view -> finish());



    }


    @Override
    protected void onPause() {
        super.onPause();

        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses messageField's window token so that the soft keyboard closes when the activity
        // pauses.
        imm.hideSoftInputFromWindow(messageField.getWindowToken(), 0);
    }

    @Override
    protected void onResume() {
        super.onResume();

        AppUtils.hideSystemUI(this);

    }


    class SendFeedbackTask implements Runnable{

        @Override
        public void run() {

            MediaType JSON = MediaType.parse("application/json; charset=utf-8");

            String appVersion;

            try {
                PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
                appVersion = info.versionName;
            }catch(PackageManager.NameNotFoundException ex){
                ex.printStackTrace();
                // When the package lookup fails, "5.0" is reported as the version so the payload
                // still has a value.
                appVersion = "5.0";
            }



            HashMap<String, Object> hash = new HashMap<>();

            hash.put("app_device",AppUtils.getDeviceName());
            hash.put("app_device_os","Android " + Build.VERSION.RELEASE);
            hash.put("app_id",getPackageName());
            hash.put("app_language",getAppLocale());
            hash.put("app_version", appVersion);
            hash.put("body",messageField.getText().toString());
            hash.put("from",emailField.getText().toString());

            OkHttpClient client = new OkHttpClient();

            RequestBody body = RequestBody.create(JSON, new Gson().toJson(hash));

            Request request = new Request.Builder()
                    .url(AppSettings.feedbackUrl)
                    .post(body)
                    .build();

            try {

                // Only a successful HTTP response counts as sent; an error status fails as an
                // IOException does.
                Response response = client.newCall(request).execute();

                // Reading the whole body also closes the response, releasing the connection before
                // the status check.
                response.body().string();

                if(!response.isSuccessful())
                    throw new IOException("HTTP " + response.code());

                showDialog(getString(AppUtils.getIDString("STR_FEEDBACK_OK", FeedbackActivity.this)),getString(AppUtils.getIDString("STR_DONE", FeedbackActivity.this)), true);

                // The analytics event is logged only after a successful send, and only when
                // analytics was created.
                if(!AppSettings.useAmazonServices) {
                    Bundle bundle = new Bundle();
                    bundle.putString("ProblemDescription", messageField.getText().toString());
                    analytics.logEvent("ReportProblem", bundle);
                }

            } catch (IOException e) {

                showDialog(getString(AppUtils.getIDString("STR_FEEDBACK_KO", FeedbackActivity.this)),getString(AppUtils.getIDString("STR_ERROR", FeedbackActivity.this)), false);
            }

            // Posted after the dialog from showDialog, so the handler runs the result dialog first
            // and then dismisses the progress dialog, whichever branch ran.
            handler.post(() -> {
                if(progressDialog != null)
                    progressDialog.dismiss();

                progressDialog = null;
            });
        }
    }

    /**
     * Returns false for null. matches() requires the whole string to fit the pattern, so
     * surrounding spaces make it fail.
     */
    static boolean isValidEmail(String emailText) {

        if(emailText == null)
            return false;

        return Patterns.EMAIL_ADDRESS.matcher(emailText).matches();
    }


    /**
     * Safe to call from the worker because the dialog is built on the handler. Nothing is shown
     * once the activity is finishing, and only an OK result finishes the activity when its dialog
     * is dismissed.
     */
    final void showDialog(String message, String title, boolean isOK){

        if(!isFinishing()) {
            handler.post(() -> {

                AlertDialog.Builder builder = new AlertDialog.Builder(FeedbackActivity.this);
                builder.setMessage(message).setTitle(title).setPositiveButton(getResources().getString(AppUtils.getIDString("STR_OK",FeedbackActivity.this)), null);

                AlertDialog dialog = builder.create();

                if (isOK)
                    dialog.setOnDismissListener(dialog1 -> finish());

                dialog.show();
            });
        }
    }

    /**
     * API 24 and up report the first entry of the configuration's locale list; older versions read
     * the single locale field.
     */
    @TargetApi(Build.VERSION_CODES.N)
    private Locale getAppLocale(){

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            return getResources().getConfiguration().getLocales().get(0);
        else
            return getResources().getConfiguration().locale;
    }


}
