/*
 * Checks the feedback form when it is clicked and, if it passes, starts sending in the background.
 * The email is checked first, and the message is checked only after the email passes, so an
 * invalid email hides an empty-message error. On success it hides the keyboard, shows a progress
 * dialog held on the activity, and starts SendFeedbackTask on a new thread.
 */
package com.belberex.bedtime.common;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.belberex.utils.AppUtils;

class FeedbackClickListener implements View.OnClickListener {

    final FeedbackActivity activity;

    FeedbackClickListener (FeedbackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {

        // test email
        if (!FeedbackActivity.isValidEmail(activity.emailField.getText().toString())) {
            activity.showDialog(activity.getResources().getString(AppUtils.getIDString("STR_FLAG_INVALIDEMAILMESSAGE", activity)), activity.getResources().getString(AppUtils.getIDString("STR_FEEDBACK_MISSINGTITLE", activity)), false);
        } else
        // test message length
        if (activity.messageField.getText().toString().length() == 0) {
            // A message of zero characters is rejected, but one holding only spaces passes because
            // the text is not trimmed.
            activity.showDialog(activity.getResources().getString(AppUtils.getIDString("STR_FEEDBACK_MISSINGMESSAGE", activity)), activity.getResources().getString(AppUtils.getIDString("STR_FEEDBACK_MISSINGTITLE", activity)), false);
        } else {
            // hide keyboard
            ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(activity.emailField.getWindowToken(), 0);
            activity.progressDialog = new ProgressDialog(activity);
            activity.progressDialog.setMessage(activity.getResources().getString(AppUtils.getIDString("STR_PROCESS", activity)));
            // It cannot be dismissed by the user, and it is stored on the activity rather than in
            // a local, so it outlives this method.
            activity.progressDialog.setCancelable(false);
            activity.progressDialog.show();
            // SendFeedbackTask is an inner class of FeedbackActivity, so it is built through the
            // activity instance and runs off the UI thread.
            Thread th = new Thread(activity.new SendFeedbackTask());
            th.start();
        }
    }

}
