/*
 * Drives StarPop under Robolectric. launch() builds the activity through its full start-up and
 * drains the main looper. send() hands a channel and message to onEvent as the game does, then
 * drains again. The checks read what came out through Robolectric's shadows: the log, toasts,
 * started activities, dialogs, SharedPreferences and files. Sign-in tests install the Play
 * services package, wait for StarPop's timer, answer its sign-in screen, then pause and resume.
 * Static state such as StarPop.ChannelName and the default Locale outlives a test, so tests that
 * change it restore it in finally.
 */
package com.pelveRo.Starpop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;

/** Each test starts StarPop as Android does and talks to it as the Unity game does, through onEvent. */
@RunWith(RobolectricTestRunner.class)
public class StarPopTest {
    /**
     * Each launch() replaces this controller, so signIn and the lifecycle tests act only on the
     * newest activity.
     */
    private ActivityController<StarPop> controller;

    private StarPop launch() {
        controller = Robolectric.buildActivity(StarPop.class).setup();
        // Drains what start-up posted, such as the ad loads' answers, so tests see the ads already
        // loaded or failed.
        idle();
        return controller.get();
    }

    private static void idle() {
        // Runs the tasks waiting on the main looper, such as ad answers and an interstitial's
        // close, so that their effects can be asserted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void send(StarPop activity, String channel, String message) {
        activity.onEvent(channel, message);
        idle();
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static void installPlayServices() {
        PackageInfo gms = new PackageInfo();
        // GoogleApiAvailability here only checks that this package is installed, so an empty
        // PackageInfo under its name makes Play services count as present.
        gms.packageName = "com.google.android.gms";
        shadowOf(app().getPackageManager()).installPackage(gms);
    }

    /** The sign-in flow starts from a real Timer 1 s after launch. */
    private static IntentForResult signInScreenAsked(StarPop activity) throws InterruptedException {
        // A Timer runs on its own thread rather than the looper, so real time must pass; 1.2 s
        // leaves 200 ms past the 1 s delay before the looper is drained.
        Thread.sleep(1200);
        idle();
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /** Launches with Play services and signs in. */
    private StarPop signedIn() throws InterruptedException {
        installPlayServices();
        return signIn(launch());
    }

    /** The first time, the player picks an account on the sign-in screen; then the game is resumed. */
    private StarPop signIn(StarPop activity) throws InterruptedException {
        IntentForResult signIn = signInScreenAsked(activity);
        if (signIn != null) {
            // The result names the account under KEY_ACCOUNT_NAME, which GoogleSignIn here reads
            // and stores as the signed-in account.
            shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK,
                    new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "player@example.com"));
        }
        // The pause and resume give StarPop the onResume in which the tests expect it to pick up
        // the account.
        controller.pause().resume();
        idle();
        return activity;
    }

    private static int logged(String tag, String message) {
        int n = 0;
        // Counts exact matches on both tag and text, so a line with any extra text is not counted.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.equals(message)) {
                n++;
            }
        }
        return n;
    }

    private static int unity(String method, String text) {
        // This is the log line expected for a message sent to the game's AndroidManager object;
        // unity("LeaderBoardScoreCallback", "120") looks for "UnitySendMessage(AndroidManager,
        // LeaderBoardScoreCallback, 120)".
        return logged("Unity", "UnitySendMessage(AndroidManager, " + method + ", " + text + ")");
    }

    private static String opened(StarPop activity) {
        // Takes the oldest started activity off Robolectric's list; when none was started, this
        // throws NullPointerException.
        return shadowOf(activity).getNextStartedActivity().getDataString();
    }

    private static String launchCount() {
        // The launch count is kept as a string under "Times" in the "logTime" preferences and is
        // null before any launch.
        return app().getSharedPreferences("logTime", Context.MODE_PRIVATE).getString("Times", null);
    }

    private static View banner(StarPop activity, int layout) {
        // The banner is the layout's first child; getChildAt gives null when the layout is empty,
        // which the move and pause tests rely on.
        return ((ViewGroup) activity.findViewById(layout)).getChildAt(0);
    }

    private static File saved(String kind) {
        // The save file sits in TApplication.FilePath, named by the MD5 of developer_id +
        // "StarPop" + kind, where kind is "Star" or "Score".
        return new File(TApplication.FilePath, MD5.getMD5(app().getString(R.string.developer_id) + "StarPop" + kind));
    }

    @Test
    public void launchShowsGameAndAdsAndAsksForSignIn() throws Exception {
        installPlayServices();
        StarPop activity = launch();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertTrue(TApplication.stageWidth > 0 && TApplication.stageHeight > 0);
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.gamelayout)).getChildCount());
        // A first launch with no stored count stores "1".
        assertEquals("1", launchCount());
        assertEquals(View.VISIBLE, banner(activity, R.id.butttonadlayout).getVisibility());
        // Robolectric reports a connected network by default, so the interstitial fills during
        // launch()'s idle.
        assertTrue(activity.mInterstitialLoad);
        assertEquals(9001, signInScreenAsked(activity).requestCode);
    }

    @Test
    public void garbageLaunchCountReadsAsZero() {
        // A stored count that isn't a number, here "x7", is read as 0, so this launch writes "1".
        app().getSharedPreferences("logTime", Context.MODE_PRIVATE).edit().putString("Times", "x7").commit();
        launch();
        assertEquals("1", launchCount());
    }

    @Test
    public void noPlayServicesAsksForNoSignIn() throws Exception {
        assertNull(signInScreenAsked(launch()));
    }

    @Test
    public void signInThenResumeLoadsTheStoredScoreOnce() throws Exception {
        send(signedIn(), "SubmitScore", "120");
        // A second launch signs in again. Its resume must send the stored 120 to the game once,
        // and a further resume must not send it again.
        StarPop next = signedIn();
        assertEquals(1, unity("LeaderBoardScoreCallback", "120"));
        controller.pause().resume();
        idle();
        assertEquals(1, unity("LeaderBoardScoreCallback", "120"));
    }

    @Test
    public void cancelledSignInIsLoggedWithItsStatusCode() throws Exception {
        installPlayServices();
        StarPop activity = launch();
        // A cancelled result with no data carries no account, so sign-in fails with CANCELED,
        // whose status code is 16.
        shadowOf(activity).receiveResult(signInScreenAsked(activity).intent, Activity.RESULT_CANCELED, null);
        assertEquals(1, logged("StarPop", "signInResult:failed code=16"));
    }

    @Test
    public void bestScoreIsKeptAndSubmittedOnceSignedIn() throws Exception {
        installPlayServices();
        StarPop activity = launch();
        // Sent before sign-in, 150 cannot reach a leaderboard yet, so StarPop must keep it and
        // submit it once signed in.
        send(activity, "SubmitScore", "150");
        // 80 is lower than 150, so the leaderboard keeps 150, which the next launch's resume reads
        // back.
        send(signIn(activity), "SubmitScoreAuto", "80");
        signedIn();
        assertEquals(1, unity("LeaderBoardScoreCallback", "150"));
    }

    @Test
    public void showLeaderboardOpensItsScreenOnceSignedIn() throws Exception {
        StarPop activity = signedIn();
        send(activity, "ShowLeaderBoard", "");
        IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(5001, screen.requestCode);
        assertEquals("LEADERBOARD_EASY_ID", screen.intent.getStringExtra("leaderboardId"));
    }

    @Test
    public void showLeaderboardWithoutSignInOrPlayServicesToasts() {
        send(launch(), "ShowLeaderBoard", "");
        assertEquals(app().getString(R.string.account_noexist), ShadowToast.getTextOfLatestToast());
        installPlayServices();
        // With Play services present but before the 1 s sign-in timer has run, the player is told
        // to wait instead.
        send(launch(), "ShowLeaderBoard", "");
        assertEquals(app().getString(R.string.wait1_msg), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void toastShowsTheTextAndNoneWhenEmpty() {
        StarPop activity = launch();
        send(activity, "TostMessage", "");
        assertEquals(0, ShadowToast.shownToastCount());
        // The test expects this channel, with a hyphen inside, to reach the toast handler just as
        // TostMessage does.
        send(activity, "Tost-Message", "Hello");
        assertEquals("Hello", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
    }

    @Test
    public void moreGamesOpensTheDevelopersStorePage() {
        StarPop activity = launch();
        send(activity, "MoreGame", "");
        assertEquals("https://play.google.com/store/search?q=pub:ExampleStudio", opened(activity));
        // ChannelName is static and outlives this test, so the finally block puts back
        // "GooglePlay" for the tests that follow.
        StarPop.ChannelName = "Amazon";
        try {
            activity = launch();
            send(activity, "MoreGame", "");
            assertEquals("http://www.amazon.com/gp/mas/dl/android?p=com.pelveRo.Starpop&showAll=1", opened(activity));
        } finally {
            StarPop.ChannelName = "GooglePlay";
        }
    }

    @Test
    public void feedbackOpensTheFeedbackPage() {
        StarPop activity = launch();
        send(activity, "FeedBack", "");
        assertEquals(StarPop.FeedBack_url, opened(activity));
    }

    @Test
    public void facebookAndTwitterOpenTheirPagesOutsideChina() {
        StarPop activity = launch();
        send(activity, "FaceBook", "");
        assertEquals(StarPop.Facebook_url, opened(activity));
        send(activity, "Twitter", "");
        assertEquals(StarPop.twitter_url, opened(activity));
        Locale locale = Locale.getDefault();
        // Under Locale.CHINA neither channel opens anything; the default Locale is JVM-wide, so it
        // is restored in finally.
        Locale.setDefault(Locale.CHINA);
        try {
            send(activity, "FaceBook", "");
            send(activity, "Twitter", "");
            assertNull(shadowOf(activity).getNextStartedActivity());
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void shareOffersTheGamesStoreLink() {
        StarPop activity = launch();
        send(activity, "Share", "");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals("Game #StarPop#https://play.google.com/store/apps/details?id=com.pelveRo.Starpop",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void interstitialShowsOnceThenWaits() {
        StarPop activity = launch();
        send(activity, "Interstitial", "");
        // The interstitial closes from a task posted on show, which send()'s idle runs, so both
        // events are logged.
        assertEquals(1, logged("message", "onAdOpened()"));
        assertEquals(1, logged("message", "onAdClosed()"));
        // Showing clears the interstitial's loaded flag and no new ad is ready yet, so this call
        // opens nothing.
        send(activity, "Interstitial", "");
        assertEquals(1, logged("message", "onAdOpened()"));
    }

    @Test
    public void bannerHidesAndShowsAndFocusKeepsTheGamesChoice() {
        StarPop activity = launch();
        View banner = banner(activity, R.id.butttonadlayout);
        send(activity, "HideAds", "");
        assertEquals(View.INVISIBLE, banner.getVisibility());
        activity.onWindowFocusChanged(true);
        assertEquals(View.INVISIBLE, banner.getVisibility());
        send(activity, "ShowAds", "");
        assertEquals(View.VISIBLE, banner.getVisibility());
        // Losing focus hides the banner, and regaining focus shows it again only because the game
        // last asked for ShowAds.
        activity.onWindowFocusChanged(false);
        assertEquals(View.INVISIBLE, banner.getVisibility());
        activity.onWindowFocusChanged(true);
        assertEquals(View.VISIBLE, banner.getVisibility());
    }

    @Test
    public void bannerMovesToTheTopAndBack() {
        StarPop activity = launch();
        View banner = banner(activity, R.id.butttonadlayout);
        send(activity, "HideAds", "");
        // Position 1 moves the same banner view into topadlayout and shows it, even though it was
        // hidden; 2 moves it back to the bottom.
        send(activity, "showAdPostion", "1");
        assertSame(banner, banner(activity, R.id.topadlayout));
        assertNull(banner(activity, R.id.butttonadlayout));
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.topadlayout).getVisibility());
        send(activity, "showAdPostion", "2");
        assertSame(banner, banner(activity, R.id.butttonadlayout));
        assertNull(banner(activity, R.id.topadlayout));
    }

    @Test
    public void saveWritesTheShiftedTextAndEmptyWritesNothing() throws Exception {
        StarPop activity = launch();
        send(activity, "SaveStarString", "1|2|3");
        // The file holds jiaMi of the text under KeyStr, not the text itself.
        assertEquals(activity.jiaMi("1|2|3", StarPop.KeyStr), new String(Files.readAllBytes(saved("Star").toPath())));
        // An empty string leaves the earlier Star file as it was.
        send(activity, "SaveStarString", "");
        assertEquals(activity.jiaMi("1|2|3", StarPop.KeyStr), new String(Files.readAllBytes(saved("Star").toPath())));
        // An empty score with nothing saved before writes no file.
        send(activity, "SaveScoreString", "");
        assertFalse(saved("Score").exists());
    }

    @Test
    public void loadSendsBackWhatWasSavedWhenItHoldsABar() {
        StarPop activity = launch();
        send(activity, "SaveStarString", "星|é|3");
        send(activity, "SaveScoreString", "no bar");
        send(activity, "RequestGameData", "");
        assertEquals(1, unity("LoadStarDataCallBack", "星|é|3"));
        // A saved score with no "|" is not sent back, while the Star data still is.
        assertEquals(0, logged("Unity", "UnitySendMessage(AndroidManager, LoadScoreDataCallBack, no bar)"));
        send(activity, "SaveScoreString", "10|20");
        send(activity, "RequestGameData", "");
        assertEquals(1, unity("LoadScoreDataCallBack", "10|20"));
    }

    @Test
    public void verifyPackageSendsThePackageName() {
        // A channel name with spaces, a hyphen and a newline must still reach the handler that
        // sends back the package name.
        send(launch(), " Verify-Package Id\n", "");
        assertEquals(1, unity("LoadVerifyInfo", "com.pelveRo.Starpop"));
    }

    @Test
    public void openGooglePlayOpensThatPackagesPage() {
        StarPop activity = launch();
        send(activity, "OpenGooglePlay", "com.example.game");
        assertEquals("https://play.google.com/store/apps/details?id=com.example.game", opened(activity));
    }

    @Test
    public void backAsksBeforeQuitting() {
        StarPop activity = launch();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure Quit Program?", shadowOf(dialog).getMessage());
        // The negative button keeps the game running; the neutral one quits.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(activity.isFinishing());
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void inputAndLifecycleReachTheGame() {
        StarPop activity = launch();
        KeyEvent a = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A);
        // KEYCODE_A is handed to the game and reported handled, while MENU returns false.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_A, a));
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
        assertEquals(1, logged("Unity", "injectEvent " + a));
        MotionEvent touch = MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 10, 10, 0);
        assertTrue(activity.onTouchEvent(touch));
        assertTrue(activity.onGenericMotionEvent(touch));
        // onTouchEvent and onGenericMotionEvent each inject the same event, hence 2.
        assertEquals(2, logged("Unity", "injectEvent " + touch));
        Configuration landscape = new Configuration();
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        activity.onConfigurationChanged(landscape);
        assertEquals(1, logged("Unity", "configurationChanged 2"));
        activity.onWindowFocusChanged(true);
        assertEquals(1, logged("Unity", "windowFocusChanged true"));
        activity.finish();
        // Pausing while finishing must tell the game to pause and must take the banner out of its
        // layout.
        controller.pause();
        assertEquals(1, logged("Unity", "pause"));
        assertNull(banner(activity, R.id.butttonadlayout));
        controller.stop().destroy();
        assertEquals(1, logged("Unity", "quit"));
    }

    @Test
    public void adEventsAreLoggedAsWarnings() {
        StarPop activity = launch();
        AdEventListener listener = new AdEventListener(activity);
        // AdEventListener logs each event under the tag "message" and turns error codes into words
        // such as "No fill".
        listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INTERNAL_ERROR);
        listener.onAdOpened();
        listener.onAdClosed();
        listener.onAdLeftApplication();
        for (String line : new String[] {"onAdFailedToLoad=No fill", "onAdFailedToLoad=Internal error",
                "onAdOpened()", "onAdClosed()", "onAdLeftApplication()"}) {
            assertEquals(line, 1, logged("message", line));
        }
    }

    @Test
    public void noNetworkFailsTheAdsWithANetworkError() {
        // With no active network every AdRequest here fails with ERROR_CODE_NETWORK_ERROR. The
        // banner and the interstitial give the 2 failures, and the interstitial stays unloaded.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        StarPop activity = launch();
        assertEquals(2, logged("message", "onAdFailedToLoad=Network Error"));
        assertFalse(activity.mInterstitialLoad);
    }
}
