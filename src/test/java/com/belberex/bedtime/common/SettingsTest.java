/*
 * Covers the settings screen and the feedback form. Settings is opened from the shelf for a
 * result. Its toggles write subtitles, narration and autoplay into the "options" preferences, and
 * autoplay is forced off and disabled while narration is off. Rate opens the market page. Restore
 * marks a bought book, and handing back the result makes the shelf lead with it. Feedback is
 * checked on the device first, then posted as JSON to a MockWebServer, ending in a success or
 * error dialog.
 */
package com.belberex.bedtime.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.android.billingclient.api.TestStore;
import com.belberex.inapps.InAppsAndroid;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTest {

    @Test
    public void togglesKeepTheReadersOptionsAndAutoplayFollowsNarration() throws Exception {
        BookStore store = startStore();
        BooksSettings settings = openSettings(store, null);
        SharedPreferences options = settings.getSharedPreferences("options", Context.MODE_PRIVATE);

        settings.findViewById(R.id.slotSubtitles).performClick();
        // Each read uses the opposite value as its default, so a missing key fails the check.
        assertEquals(0, options.getInt("subtitles", 1));
        assertFalse(settings.subtitlesButton.isSelected());
        settings.findViewById(R.id.slotAutoplay).performClick();
        assertEquals(1, options.getInt("autoplay", 0));
        assertTrue(settings.autoplayButton.isSelected());

        // Turning narration off also writes autoplay 0 and disables its button, so the next click
        // on autoplay changes nothing.
        settings.findViewById(R.id.slotNarration).performClick();
        assertEquals(0, options.getInt("narration", 1));
        assertEquals(0, options.getInt("autoplay", 1));
        assertFalse(settings.autoplayButton.isEnabled());
        settings.findViewById(R.id.slotAutoplay).performClick();
        assertEquals(0, options.getInt("autoplay", 1));

        // Turning narration back on enables the autoplay button again.
        settings.findViewById(R.id.slotNarration).performClick();
        assertEquals(1, options.getInt("narration", 0));
        assertTrue(settings.autoplayButton.isEnabled());
        settings.findViewById(R.id.btClose).performClick();
        assertTrue(settings.isFinishing());
    }

    @Test
    public void rateOpensTheStorePageAndRestoreReloadsTheShelf() throws Exception {
        BookStore store = startStore();
        // The billing test store gets SKU 6 for sale and approves the next purchase, so book 6 is
        // owned before settings opens.
        TestStore.addProduct(SKU + "6", "$1.99");
        TestStore.approveNextPurchase();
        // The purchase goes directly through InAppsAndroid, and the empty listener ignores the
        // result.
        new InAppsAndroid(store).doPurchase(1, SKU + "6", operation -> { });
        // openSettings fills this with the for-result start, so the result can later be handed
        // back to the store.
        ShadowActivity.IntentForResult[] opened = new ShadowActivity.IntentForResult[1];
        BooksSettings settings = openSettings(store, opened);

        settings.findViewById(R.id.slotRate).performClick();
        Intent rate = shadowOf(settings).getNextStartedActivity();
        // The market URI carries the app's package id.
        assertEquals("market://details?id=com.belberex.bedtimestories.en", rate.getDataString());

        settings.findViewById(R.id.slotRestore).performClick();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(settings.getString(R.string.STR_STORE_RESTORED), shadowOf(alert).getMessage().toString());
        // Restore marks book 6 as bought (purchase 1).
        assertEquals(1, book(store, 6).purchase);
        Intent result = shadowOf(settings).getResultIntent();
        // Hands the settings result back to the store under the same request it was started with.
        shadowOf(store).receiveResult(opened[0].intent, Activity.RESULT_OK, result);
        idle(100);
        // After the reload, bought book 6 leads the first row.
        assertEquals(6, (int) store.rows.get(0).get(0));
    }

    @Test
    public void feedbackChecksTheFormThenPostsIt() throws Exception {
        MockWebServer server = new MockWebServer();
        // One queued reply with an empty JSON body answers the single post.
        server.enqueue(new MockResponse().setBody("{}"));
        AppSettings.feedbackUrl = server.url("/API/Feedback/message.php").toString();
        FeedbackActivity feedback = openFeedback();

        // A malformed address is refused before any request is sent.
        send(feedback, "not an e-mail", "The pages do not turn");
        assertEquals(feedback.getString(R.string.STR_FLAG_INVALIDEMAILMESSAGE), lastDialogMessage());
        send(feedback, "parent@example.com", "");
        assertEquals(feedback.getString(R.string.STR_FEEDBACK_MISSINGMESSAGE), lastDialogMessage());
        // Neither refused form reached the server.
        assertEquals(0, server.getRequestCount());

        send(feedback, "parent@example.com", "The pages do not turn");
        // Waits up to ten seconds for the post to arrive.
        RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
        JsonObject body = JsonParser.parseString(request.getBody().readUtf8()).getAsJsonObject();
        assertEquals("parent@example.com", body.get("from").getAsString());
        assertEquals("The pages do not turn", body.get("body").getAsString());
        // app_id is the package id, the same one as in the market link.
        assertEquals("com.belberex.bedtimestories.en", body.get("app_id").getAsString());
        assertTrue(body.has("app_device") && body.has("app_device_os") && body.has("app_language") && body.has("app_version"));
        // waitFor keeps the looper running until the reply has been handled and the success dialog
        // shown.
        waitFor(() -> feedback.getString(R.string.STR_FEEDBACK_OK).equals(lastDialogMessage()));
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        idle(10);
        // Dismissing the success dialog closes the form.
        assertTrue(feedback.isFinishing());
        server.shutdown();
    }

    @Test
    public void feedbackShowsTheErrorWhenTheServerRefusesOrCannotBeReached() throws Exception {
        MockWebServer server = new MockWebServer();
        // A 500 reply counts as a refusal.
        server.enqueue(new MockResponse().setResponseCode(500));
        AppSettings.feedbackUrl = server.url("/API/Feedback/message.php").toString();
        FeedbackActivity refused = openFeedback();
        send(refused, "parent@example.com", "The pages do not turn");
        waitFor(() -> refused.getString(R.string.STR_FEEDBACK_KO).equals(lastDialogMessage()));
        assertEquals(refused.getString(R.string.STR_ERROR), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        idle(10);
        // On error the form stays open and keeps the message text.
        assertFalse(refused.isFinishing());
        assertEquals("The pages do not turn", ((EditText) refused.findViewById(R.id.txtMessage)).getText().toString());
        // Exactly one post was made, with no retry.
        assertEquals(1, server.getRequestCount());

        AppSettings.feedbackUrl = server.url("/API/Feedback/message.php").toString();
        // The URL is taken before shutdown, so the second form posts to an address that no longer
        // answers.
        server.shutdown();
        FeedbackActivity feedback = openFeedback();
        send(feedback, "parent@example.com", "The pages do not turn");
        waitFor(() -> feedback.getString(R.string.STR_FEEDBACK_KO).equals(lastDialogMessage()));
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        idle(10);
        assertFalse(feedback.isFinishing());
    }

    static BooksSettings openSettings(BookStore store, ShadowActivity.IntentForResult[] opened) {
        store.findViewById(R.id.botSettings).performClick();
        ShadowActivity.IntentForResult started = shadowOf(store).getNextStartedActivityForResult();
        assertEquals(BooksSettings.class.getName(), started.intent.getComponent().getClassName());
        // Settings must be started for a result with request code 2, the code its result comes
        // back under.
        assertEquals(2, started.requestCode);
        // opened may be null when the caller needs no result.
        if (opened != null) opened[0] = started;
        return Robolectric.buildActivity(BooksSettings.class, started.intent).setup().get();
    }

    static FeedbackActivity openFeedback() throws Exception {
        BooksSettings settings = openSettings(startStore(), null);
        settings.findViewById(R.id.slotProblems).performClick();
        Intent started = shadowOf(settings).getNextStartedActivity();
        // The problems slot starts FeedbackActivity, and its intent is replayed into a built
        // activity.
        return Robolectric.buildActivity(FeedbackActivity.class, started).setup().get();
    }

    static void send(FeedbackActivity feedback, String email, String message) {
        ((EditText) feedback.findViewById(R.id.txtEmail)).setText(email);
        ((EditText) feedback.findViewById(R.id.txtMessage)).setText(message);
        feedback.findViewById(R.id.btReport).performClick();
        // A short idle lets the click's dialog or request begin.
        idle(10);
    }

    static String lastDialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null when no dialog has been shown yet.
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }
}
