package org.cocos2dx.qdhssg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.duoku.platform.DkPlatform;
import com.duoku.platform.entry.DkBaseUserInfo;
import com.talbedex.sgmj.DK.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
    private static final String EXIT_TEXT = "Press Back again to exit";

    /**
     * The manifest's launcher entry is cast to game, so launch() fails with a ClassCastException
     * if that entry names any other class.
     */
    private game activity;
    private ViewGroup content;

    /** Starts the game as a phone's launcher would: through the manifest's launcher entry. */
    @Before
    public void launch() throws Exception {
        // The queue is static and outlives each test, so without this a test would also see calls
        // left by earlier tests.
        ShadowGame.nativeCalls.clear();
        Context context = RuntimeEnvironment.getApplication();
        // Resolves the MAIN/LAUNCHER activity declared in the manifest; with no such entry the
        // result is null and the next line fails.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start, resume and becoming visible, as a real
        // launch would.
        activity = (game) Robolectric.buildActivity(type, intent).setup().get();
        // The content frame holds the views game adds; the tests find the web layout at child 0
        // and the logo overlay at child 1.
        content = activity.findViewById(android.R.id.content);
    }

    private static void idle(long millis) {
        // Runs every main-looper task that falls due within the given time, including delayed
        // posts and animation frames; idle(0) runs only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** What has reached the native side since the last look, once the GL thread has run all it was given. */
    private String nativeCalls() throws InterruptedException {
        CountDownLatch glThreadDone = new CountDownLatch(1);
        activity.runOnGLThread(glThreadDone::countDown);
        // Fails the test rather than hanging if the GL thread never reaches the latch.
        assertTrue(glThreadDone.await(5, TimeUnit.SECONDS));
        List<String> calls = new ArrayList<>();
        // drainTo empties the queue, so the next look sees only newer calls; with nothing recorded
        // the joined result is "".
        ShadowGame.nativeCalls.drainTo(calls);
        return String.join("; ", calls);
    }

    /**
     * The dialog's view is the name field that the stubbed dkLogin set. Clicking the button runs
     * its listener, and idle(0) then runs whatever that listener posted to the main looper.
     */
    private static void answerSignIn(String name, int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(name);
        dialog.getButton(button).performClick();
        idle(0);
    }

    private void signIn(String name) throws InterruptedException {
        game.showLoginView();
        answerSignIn(name, DialogInterface.BUTTON_POSITIVE);
        // Drains the sign-in's own native call so later assertions see only what follows it.
        nativeCalls();
    }

    private void pressBack() {
        // The assertion requires game to consume Back; a return of false would mean the key fell
        // through to the default handling.
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
    }

    @Test
    public void launchesFromTheLauncherIntent() throws Exception {
        assertTrue(activity.isResumed());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        // Launch must publish the instance both to game's static field and to the engine's.
        assertSame(activity, game.actInstance);
        assertSame(activity, Cocos2dxActivity.singleAcitivy);
        assertTrue(content.getChildAt(0) instanceof LinearLayout);
        LinearLayout overlay = (LinearLayout) content.getChildAt(1);
        assertEquals(Color.WHITE, ((ColorDrawable) overlay.getBackground()).getColor());
        ImageView logo = (ImageView) overlay.getChildAt(0);
        // getCreatedFromResId proves that the logo drawable was inflated from R.drawable.logo.
        assertEquals(R.drawable.logo, shadowOf(logo.getDrawable()).getCreatedFromResId());
        assertEquals("1001", game.getSDKCode());

        // The stub clears the user and calls the logout listener; "GLThread logout" shows that
        // game registered a listener at launch that forwards logouts to the native side on the GL
        // thread.
        DkPlatform.getInstance().dkLogout(activity);
        assertEquals("GLThread logout", nativeCalls());
    }

    @Test
    public void secondBackInsideTheWindowEndsTheProcess() {
        pressBack();
        assertEquals(EXIT_TEXT, ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        // Together with the 2000 ms test below, this places the end of the exit window after 1000
        // ms and no later than 2000 ms.
        idle(1000);
        pressBack();
        // ShadowProcess records killProcess instead of ending the test JVM.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void backAfterTheWindowShowsTheToastAgain() {
        pressBack();
        idle(2000);
        pressBack();
        // Once the window has passed, the second press counts as a first press again and shows a
        // second toast.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(EXIT_TEXT, ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void closeLogoFadesThenRemovesTheOverlayOnce() {
        LinearLayout overlay = (LinearLayout) content.getChildAt(1);
        activity.closeLogo();
        // The fade lasts 300 ms, and the overlay stays visible until it ends.
        assertEquals(300, overlay.getAnimation().getDuration());
        assertEquals(View.VISIBLE, overlay.getVisibility());
        idle(300);
        assertEquals(View.GONE, overlay.getVisibility());
        assertEquals(0, overlay.getChildCount());
        // A second call on an overlay that is already removed must not throw; the test passes only
        // if it runs through.
        activity.closeLogo();
        idle(300);
    }

    @Test
    public void signInHandsTheAccountToTheNativeSide() throws Exception {
        game.showLoginView();
        answerSignIn("alice", DialogInterface.BUTTON_POSITIVE);
        DkBaseUserInfo user = DkPlatform.getInstance().dkGetMyBaseInfo(activity);
        assertEquals("alice", user.getUserName());
        // The uid (name-based) and session id (random) come from the stub, so the expected line is
        // built from the signed-in record. The "GLThread" prefix proves the login reached native
        // code on the GL thread.
        assertEquals("GLThread login " + user.getUid() + "|alice|" + user.getSessionId() + " code=1001|", nativeCalls());
    }

    @Test
    public void cancelledSignInReachesNothing() throws Exception {
        game.showLoginView();
        answerSignIn("alice", DialogInterface.BUTTON_NEGATIVE);
        // Waiting for the GL thread first means that a call posted late would still show up here.
        assertEquals("", nativeCalls());
    }

    @Test
    public void switchLoginViewSignsOutThenShowsSignIn() throws Exception {
        signIn("alice");
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        game.switchLoginView();
        assertNull(DkPlatform.getInstance().dkGetMyBaseInfo(activity));
        assertEquals("GLThread logout", nativeCalls());
        AlertDialog signIn = ShadowAlertDialog.getLatestAlertDialog();
        // A fresh dialog must appear, not the one that was already answered.
        assertNotEquals(before, signIn);
        assertTrue(signIn.isShowing());
    }

    @Test
    public void gameLogoutSignsOutAndTellsTheNativeSide() throws Exception {
        signIn("alice");
        game.gameLogout();
        assertNull(DkPlatform.getInstance().dkGetMyBaseInfo(activity));
        assertEquals("GLThread logout", nativeCalls());
    }

    @Test
    public void showUserCenterOpensTheAccountScreen() throws Exception {
        signIn("bob");
        game.showUserCenter();
        String shown = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        // The message is passed as the assertion's message so that a failure shows what was
        // displayed.
        assertTrue(shown, shown.contains("bob"));
    }

    @Test
    public void showPayViewChargesWithAFreshOrderEachTime() {
        // The amount 6 comes from the price 6.9f, so the price is cut to an int. The rate is 10.
        // The order is 32 lowercase hex chars, captured as group 1. The info joins the first
        // argument, the role id, 10022 (getSDKType) and the second argument with '+'.
        String charge = "60 gold\nAmount: 6\nRate: 10\nOrder: ([0-9a-f]{32})\nInfo: 3\\+r1\\+10022\\+S3";
        game.showPayView("3", "S3", "role", "r1", "60 gold", 6.9f);
        String first = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(first, first.matches(charge));
        game.showPayView("3", "S3", "role", "r1", "60 gold", 6.9f);
        String second = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(second, second.matches(charge));
        // Replacing the whole match with group 1 pulls out each order id; a repeated charge must
        // get a new one.
        assertNotEquals(first.replaceAll(charge, "$1"), second.replaceAll(charge, "$1"));
    }

    @Test
    public void webViewIsPlacedLoadedAndRemoved() {
        activity.displayWebView(10, 20, 300, 200);
        LinearLayout webLayout = (LinearLayout) content.getChildAt(0);
        WebView webView = (WebView) webLayout.getChildAt(0);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) webView.getLayoutParams();
        // displayWebView's x and y become the left and top margins, and its width and height
        // become the layout size.
        assertEquals(10, params.leftMargin);
        assertEquals(20, params.topMargin);
        assertEquals(300, params.width);
        assertEquals(200, params.height);
        activity.updateURL("http://localhost/notice.html");
        assertEquals("http://localhost/notice.html", shadowOf(webView).getLastLoadedUrl());
        activity.removeWebView();
        // Removing the view both detaches it from the web layout and destroys it.
        assertEquals(0, webLayout.getChildCount());
        assertTrue(shadowOf(webView).wasDestroyCalled());
    }

    @Test
    public void answersTheNativeSide() {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 3,221,225,472 bytes is 3 × 1024 × 1024 × 1024, and the expected 3072 is that number
        // divided by 1024 × 1024, so the result is in mebibytes.
        memory.availMem = 3_221_225_472L;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        assertEquals(3072, game.getAvailMemory());
        assertEquals("Game", game.getApplicationName());
        assertEquals("DK", activity.getMetaData("channel"));
        assertEquals("1001", game.getSDKCode());
        assertEquals(10022, game.getSDKType());
        assertEquals(1, game.getAeraLanguage());
        // makeSerial gives 32 lowercase hex chars, the same form as the order ids in the charge
        // test.
        assertTrue(game.makeSerial().matches("[0-9a-f]{32}"));
        assertSame(activity, game.getJavaActivity());
    }

    @Test
    public void emptyHooksRun() {
        game.userCoinCenter();
        game.showExitPage();
        game.beforeDestory();
        game.setLocalNotification(60, "text", true);
        game.setAccessToken("uid", "token", "info");
        game.setServerAeraID(3);
    }
}
