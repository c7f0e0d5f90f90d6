package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.view.ViewGroup;

import com.cocos.lib.JsbBridgeWrapper;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Starts AppActivity and speaks to it only as the game script does, through the engine stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    /**
     * The initialized report once consent allows ads; the privacy tests reuse it with the type
     * swapped by replace.
     */
    private static final String READY = "{\"type\":\"initialized\",\"canRequestAds\":true,"
            + "\"privacyOptionsRequired\":true,\"testAds\":false}";
    /**
     * Expected from init when ads cannot start: no unit ID, malformed JSON or a failed consent
     * update.
     */
    private static final String NO_ADS = "{\"type\":\"initialized\",\"canRequestAds\":false,"
            + "\"privacyOptionsRequired\":false,\"testAds\":false}";
    private static final String LOADED = "{\"type\":\"loaded\"}";
    /**
     * The answer expected to any load sent before ads have started.
     */
    private static final String NOT_STARTED = "{\"type\":\"loadFailed\",\"code\":-2,\"message\":\"ads not started\"}";

    private final List<String> events = new ArrayList<>();
    private ActivityController<AppActivity> controller;
    private AppActivity activity;

    @Before
    public void start() throws Exception {
        // Robolectric keeps one sandbox for these tests: set the app's and the stand-ins' statics back.
        Field[] statics = {AdsBridge.class.getDeclaredField("instance"), LaunchCover.class.getDeclaredField("cover"),
            JsbBridgeWrapper.class.getDeclaredField("instance"),
            UserMessagingPlatform.class.getDeclaredField("consentInformation")};
        for (Field field : statics) {
            field.setAccessible(true);
            // Static fields take a null target; with the bridge instance null, the next
            // getInstance builds one with no listeners left from earlier tests.
            field.set(null, null);
        }
        JsbBridgeWrapper.getInstance().setScriptReceiver((event, arg) -> events.add(event + " " + arg));
        // setup runs create, start and resume and makes the activity visible, so the cover and the
        // bridge listeners exist before any test body runs.
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        activity = controller.get();
    }

    /** Sends event, argument pairs as the script does, then lets the main looper run; returns what came back. */
    private List<String> script(String... eventsAndArgs) {
        events.clear();
        // Arguments come in pairs: an event at each even index, its argument right after.
        for (int i = 0; i < eventsAndArgs.length; i += 2) {
            JsbBridgeWrapper.getInstance().dispatchEventToNative(eventsAndArgs[i], eventsAndArgs[i + 1]);
        }
        // Replies posted to the main looper arrive only here; idle runs tasks already due, not
        // delayed ones.
        shadowOf(Looper.getMainLooper()).idle();
        return new ArrayList<>(events);
    }

    private static List<String> reports(String... payloads) {
        List<String> result = new ArrayList<>();
        for (String payload : payloads) {
            result.add("ads:event " + payload);
        }
        return result;
    }

    private ViewGroup content() {
        return activity.findViewById(android.R.id.content);
    }

    @Test
    public void startShowsTheCoverAndRegistersTheBridge() {
        assertEquals(1, content().getChildCount());
        assertEquals(R.drawable.launch_screen,
                shadowOf(content().getChildAt(0).getBackground()).getCreatedFromResId());
        // A refused load shows the bridge's listeners are registered at start.
        assertEquals(reports(NOT_STARTED), script("ads:load", ""));
    }

    @Test
    public void coverFadesOutOnReady() {
        // Sent without idling, so the cover must still be there straight after.
        JsbBridgeWrapper.getInstance().dispatchEventToNative("app:ready", "");
        assertEquals(1, content().getChildCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(0, content().getChildCount());
    }

    @Test
    public void coverGoesAfterEightSecondsWithoutReady() {
        // Checking at 7.9 s and again at 8.3 s brackets the eight-second timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(7900));
        assertEquals(1, content().getChildCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(0, content().getChildCount());
    }

    @Test
    public void initAsksConsentStartsAdsAndIgnoresRepeats() {
        String config = "{\"adUnitId\":\"unit\",\"testDeviceIds\":[\"device\",\"\"]}";
        // Two inits in one batch give one report, and a later third gives none.
        assertEquals(reports(READY), script("ads:init", config, "ads:init", config));
        // The empty device ID is expected to be dropped.
        assertEquals(Arrays.asList("device"), MobileAds.getRequestConfiguration().getTestDeviceIds());
        assertEquals(reports(), script("ads:init", config));
    }

    @Test
    public void initWithoutUnitIdOrWithMalformedConfigReportsNoAds() {
        assertEquals(reports(NO_ADS), script("ads:init", "{}"));
        assertEquals(reports(NO_ADS), script("ads:init", "{\"adUnitId\":\"unit\""));
        assertEquals(reports(NOT_STARTED), script("ads:load", ""));
    }

    @Test
    public void forcedTestAdsOrADebuggableAppUseTheTestUnitId() throws Exception {
        String testAds = "{\"type\":\"initialized\",\"canRequestAds\":true,\"privacyOptionsRequired\":true,\"testAds\":true}";
        assertEquals(reports(testAds), script("ads:init", "{\"testAdUnitId\":\"test\",\"forceTestAds\":true}"));
        // Resets the statics and launches a second activity within this test.
        start();
        // Marking the app debuggable is expected to give test ads without forceTestAds.
        activity.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        assertEquals(reports(testAds), script("ads:init", "{\"testAdUnitId\":\"test\"}"));
    }

    @Test
    public void aRelaunchedActivityTakesOverTheBridge() {
        script("ads:init", "{\"adUnitId\":\"unit\"}", "app:ready", "");
        // Finishes the first activity and drops every reference the test holds to it.
        controller.pause().stop().destroy();
        controller = null;
        activity = null;
        System.gc(); // The process lives on, and the finished activity is collected.
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // The new activity is expected to load without a fresh ads:init.
        assertEquals(reports(LOADED), script("ads:load", ""));
    }

    @Test
    public void loadReportsOnceWhilePending() {
        script("ads:init", "{\"adUnitId\":\"unit\"}");
        // Both loads are sent before either answer runs, and only one report is expected.
        assertEquals(reports(LOADED), script("ads:load", "", "ads:load", ""));
    }

    @Test
    public void loadErrorsAreForwardedAndLoadCanBeRetried() {
        script("ads:init", "{\"adUnitId\":\"unit\"}");
        RewardedAd.nextLoadError = new LoadAdError(3, "no fill");
        assertEquals(reports("{\"type\":\"loadFailed\",\"code\":3,\"message\":\"no fill\"}"), script("ads:load", ""));
        assertEquals(reports(LOADED), script("ads:load", ""));
    }

    @Test
    public void showReportsShownRewardAndClosedForTheSession() {
        script("ads:init", "{\"adUnitId\":\"unit\"}", "ads:load", "");
        assertEquals(reports("{\"type\":\"shown\",\"sessionId\":\"s1\"}",
                "{\"type\":\"reward\",\"sessionId\":\"s1\",\"rewardType\":\"coins\",\"amount\":10}",
                "{\"type\":\"closed\",\"sessionId\":\"s1\"}"), script("ads:show", "s1"));
    }

    @Test
    public void showFailsWithoutAReadyAdAndDropsBadSessionIds() {
        String noAd = "{\"type\":\"showFailed\",\"sessionId\":\"s2\",\"code\":-1,\"message\":\"no ad ready\"}";
        script("ads:init", "{\"adUnitId\":\"unit\"}");
        assertEquals(reports(noAd), script("ads:show", "s2"));
        script("ads:load", "");
        // 65 characters long; this and the empty ID are expected to be dropped without any report.
        String tooLong = new String(new char[65]).replace('\0', 'x');
        assertEquals(reports(), script("ads:show", "", "ads:show", tooLong));
        // The one loaded ad serves s1, so s2's failure is expected first, ahead of s1's three
        // posted reports.
        List<String> shown = script("ads:show", "s1", "ads:show", "s2");
        assertEquals(reports(noAd).get(0), shown.get(0));
        assertEquals(4, shown.size());
    }

    @Test
    public void showErrorsAreForwarded() {
        script("ads:init", "{\"adUnitId\":\"unit\"}", "ads:load", "");
        RewardedAd.nextShowError = new AdError(1, "expired");
        assertEquals(reports("{\"type\":\"showFailed\",\"sessionId\":\"s1\",\"code\":1,\"message\":\"expired\"}"),
                script("ads:show", "s1"));
    }

    @Test
    public void privacyFormReportsPrivacyUpdated() {
        script("ads:init", "{\"adUnitId\":\"unit\"}");
        // The privacy form is expected to resend the initialized payload under the type
        // privacyUpdated.
        assertEquals(reports(READY.replace("initialized", "privacyUpdated")), script("ads:privacy", ""));
    }

    @Test
    public void refusedConsentStartsNoAdsUntilLaterConsent() {
        UserMessagingPlatform.refuseNext = true;
        assertEquals(reports("{\"type\":\"initialized\",\"canRequestAds\":false,"
                + "\"privacyOptionsRequired\":true,\"testAds\":false}"), script("ads:init", "{\"adUnitId\":\"unit\"}"));
        assertEquals(reports(NOT_STARTED), script("ads:load", ""));
        // After the privacy form, consent is expected and ads start, so the next load succeeds.
        assertEquals(reports(READY.replace("initialized", "privacyUpdated")), script("ads:privacy", ""));
        assertEquals(reports(LOADED), script("ads:load", ""));
    }

    @Test
    public void failedConsentUpdateStartsNoAds() {
        // A consent update error is expected to report like a config with no unit ID.
        ConsentInformation.nextUpdateError = new FormError();
        assertEquals(reports(NO_ADS), script("ads:init", "{\"adUnitId\":\"unit\"}"));
        assertEquals(reports(NOT_STARTED), script("ads:load", ""));
    }
}
