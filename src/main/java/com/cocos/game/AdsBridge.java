/*
 * Connects cocos script to AdMob rewarded ads through JSON events. register installs four script
 * listeners, each of which hops to the UI thread, so bridge fields are read and written there. The
 * order is init, then load, then show: initialize runs the consent update and form, and each
 * outcome ends in startThenReport, which starts MobileAds once. load hands results to
 * AdsLoadCallback, which stores the ad; show consumes it and tracks it in presenting until
 * AdsShowCallback clears it. Every result returns to script as JSON on the "ads:event" channel via
 * emit, on the game thread.
 */
package com.cocos.game;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.cocos.lib.CocosHelper;
import com.cocos.lib.JsbBridgeWrapper;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Bridges rewarded video ads between cocos script and AdMob on native. */
public final class AdsBridge {

    /**
     * Names of the events the script sends in; SCRIPT_EVENT is the one channel used for every
     * reply.
     */
    private static final String INIT_EVENT = "ads:init";
    private static final String LOAD_EVENT = "ads:load";
    private static final String SHOW_EVENT = "ads:show";
    private static final String PRIVACY_EVENT = "ads:privacy";
    private static final String SCRIPT_EVENT = "ads:event";

    // Upper bound on the length of a session id supplied by the script.
    private static final int MAX_SESSION_ID_LENGTH = 64;

    /**
     * The single bridge shared by the listeners registered in register; verbose is set in
     * initialize and gates logging in emit.
     */
    private static AdsBridge instance;
    private static boolean verbose;

    /**
     * Set only in startThenReport, once the SDK start thread is launched; it blocks a second start
     * and a repeat initialize, and load checks it.
     */
    private final AtomicBoolean sdkStarted = new AtomicBoolean(false);
    private final ConsentInformation consent;
    private WeakReference<Activity> activityRef;
    /**
     * Package-visible so AdsLoadCallback can clear it; while true, load requests are dropped
     * without a reply.
     */
    boolean loading;
    /**
     * True while the consent update is in flight, so repeat init events are ignored;
     * startThenReport clears it.
     */
    private boolean initializing;
    /**
     * After the first report, every later consent report is labelled privacyUpdated instead of the
     * type passed in.
     */
    private boolean reported;
    private boolean testAds;
    // The ad unit id chosen at init: the test id when testAds is on, else the production id.
    private String adUnitId = "";
    /**
     * The loaded ad waiting to be shown, written by AdsLoadCallback and cleared by load and show.
     */
    RewardedAd ad;
    // The ad currently on screen; callbacks compare by identity to clear it.
    private RewardedAd presenting;

    /**
     * The activity is held weakly, but the consent information is fetched once from the first
     * activity and kept for good.
     */
    private AdsBridge(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
        this.consent = UserMessagingPlatform.getConsentInformation(activity);
    }

    /**
     * Builds a consent report with the current request permission, whether a privacy options form
     * is required, and the test-ads flag.
     */
    private JSONObject consentReport(String type, boolean canRequestAds) {
        final JSONObject report = event(type);
        put(report, "canRequestAds", canRequestAds);
        put(report, "privacyOptionsRequired",
                consent.getPrivacyOptionsRequirementStatus()
                        == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED);
        put(report, "testAds", testAds);
        return report;
    }

    /**
     * The payload is serialized on the calling thread and only the string crosses to the game
     * thread, so later edits to the object do not change what is sent.
     */
    static void emit(final JSONObject payload) {
        final String json = payload.toString();
        if (verbose) {
            Log.d("Ads", "native -> script " + json);
        }
        CocosHelper.runOnGameThread(new Runnable() {
            @Override public void run() { JsbBridgeWrapper.getInstance().dispatchEventToScript(SCRIPT_EVENT, json); }
        });
    }

    static JSONObject event(String type) {
        final JSONObject report = new JSONObject();
        put(report, "type", type);
        return report;
    }

    /**
     * Load failures pass a null sessionId, so the key is left out; a null message becomes an empty
     * string. Local failures use -1 (show) and -2 (load).
     */
    static JSONObject failure(String type, String sessionId, int code, String message) {
        final JSONObject report = event(type);
        if (sessionId != null) {
            put(report, "sessionId", sessionId);
        }
        put(report, "code", code);
        put(report, "message", message != null ? message : "");
        return report;
    }

    /**
     * Compares by identity, so a late callback from an earlier ad cannot clear a newer
     * presentation.
     */
    void finishShow(RewardedAd ad) {
        if (presenting == ad) {
            presenting = null;
        }
    }

    /**
     * Returns silently when the activity is gone, a consent update is in flight, or the SDK has
     * started.
     */
    private void initialize(String payload) {
        final Activity activity = activityRef.get();
        if (activity == null || initializing || sdkStarted.get()) {
            return;
        }
        JSONObject config;
        try {
            // A null or unparsable payload yields an empty config, so every option takes its
            // default.
            config = new JSONObject(payload != null ? payload : "");
        } catch (JSONException ignored) {
            config = new JSONObject();
        }
        // A debuggable build turns on both verbose logging and test ads.
        verbose = (activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        testAds = verbose || config.optBoolean("forceTestAds", false);
        // With testAds on, the id is read from "testAdUnitId", else from "adUnitId"; a missing key
        // gives an empty id.
        adUnitId = config.optString(testAds ? "testAdUnitId" : "adUnitId", "");
        List<String> testDeviceIds = new ArrayList<>();
        JSONArray devices = config.optJSONArray("testDeviceIds");
        if (devices != null) {
            for (int i = 0; i < devices.length(); i++) {
                String id = devices.optString(i, "");
                if (!id.isEmpty()) {
                    testDeviceIds.add(id);
                }
            }
        }
        // Set before any ad request; empty entries in testDeviceIds were skipped above.
        MobileAds.setRequestConfiguration(new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build());
        // With no ad unit, the script gets "initialized" with canRequestAds false, and neither the
        // consent flow nor the SDK starts.
        if (adUnitId.isEmpty()) {
            emit(consentReport("initialized", false));
            return;
        }
        // Consent that is already in place lets ads start before the consent update completes.
        if (consent.canRequestAds()) {
            // This early call marks reported and starts the SDK, so the consent callback later
            // emits privacyUpdated and does not start it again.
            startThenReport("initialized");
        }
        // Set after the early start because startThenReport clears the flag.
        initializing = true;
        ConsentRequestParameters params = new ConsentRequestParameters.Builder().build();
        // Each outcome (activity gone, form done or failed, request error) ends in startThenReport
        // via onUiThread, which runs nothing if the activity has been collected.
        consent.requestConsentInfoUpdate(
                activity,
                params,
                () -> {
                    onUiThread(() -> {
                        Activity current = activityRef.get();
                        if (current == null) {
                            startThenReport("initialized");
                            return;
                        }
                        UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                                current, formError -> onUiThread(() -> startThenReport("initialized")));
                    });
                },
                requestError -> onUiThread(() -> startThenReport("initialized")));
    }

    /**
     * Replies with code -2 before the SDK has started; the previous ad is dropped so show fails
     * until the new one arrives.
     */
    private void load() {
        final Activity activity = activityRef.get();
        if (activity == null || !sdkStarted.get() || adUnitId.isEmpty()) {
            emit(failure("loadFailed", null, -2, "ads not started"));
            return;
        }
        if (loading) {
            return;
        }
        loading = true;
        ad = null;
        RewardedAd.load(
                activity,
                adUnitId,
                new AdRequest.Builder().build(),
                new AdsLoadCallback(this));
    }

    /**
     * Work is dropped, not queued, when the activity has been collected.
     */
    void onUiThread(Runnable work) {
        Activity activity = activityRef.get();
        if (activity != null) {
            activity.runOnUiThread(work);
        }
    }

    /**
     * A JSONException is swallowed, so the report just lacks that key.
     */
    static void put(JSONObject report, String key, Object value) {
        try {
            report.put(key, value);
        } catch (JSONException ignored) {
            // Failures are ignored.
        }
    }

    /** Attaches the bridge to [activity]. A later call moves the bridge to the new activity. */
    public static void register(Activity activity) {
        // A later call only swaps the activity; the listeners are added once and keep using the
        // same instance and consent object.
        if (instance != null) {
            instance.activityRef = new WeakReference<>(activity);
            return;
        }
        instance = new AdsBridge(activity);
        JsbBridgeWrapper wrapper = JsbBridgeWrapper.getInstance();
        wrapper.addScriptEventListener(INIT_EVENT, payload -> {
            instance.onUiThread(() -> instance.initialize(payload));
        });
        wrapper.addScriptEventListener(LOAD_EVENT, payload -> {
            instance.onUiThread(instance::load);
        });
        wrapper.addScriptEventListener(SHOW_EVENT, payload -> {
            instance.onUiThread(() -> instance.show(payload));
        });
        wrapper.addScriptEventListener(PRIVACY_EVENT, payload -> {
            instance.onUiThread(instance::showPrivacyOptions);
        });
    }

    /**
     * The show payload is the session id, echoed in every report about this presentation.
     */
    private void show(final String sessionId) {
        // For example, a 65-character id is dropped with no reply to the script.
        if (sessionId == null || sessionId.isEmpty() || sessionId.length() > MAX_SESSION_ID_LENGTH) {
            return; // Malformed session ids are dropped.
        }
        final Activity activity = activityRef.get();
        final RewardedAd ad = this.ad;
        // Replies showFailed with code -1 while another ad is on screen, when nothing is loaded,
        // or when the activity is gone.
        if (presenting != null || ad == null || activity == null) {
            emit(failure("showFailed", sessionId, -1, "no ad ready"));
            return;
        }
        this.ad = null; // One-shot: never show the same ad twice.
        presenting = ad;
        // Set before show so that dismissal and show failure reach AdsShowCallback.
        ad.setFullScreenContentCallback(new AdsShowCallback(this, sessionId, ad));
        // The reward listener emits a reward event with the session id, reward type and amount.
        ad.show(activity, reward -> {
            final JSONObject report = event("reward");
            put(report, "sessionId", sessionId);
            put(report, "rewardType", reward.getType());
            put(report, "amount", reward.getAmount());
            emit(report);
        });
    }

    /**
     * When the form closes, consent is re-evaluated and reported as privacyUpdated; this may start
     * the SDK if consent now allows it.
     */
    private void showPrivacyOptions() {
        final Activity activity = activityRef.get();
        if (activity == null) {
            return;
        }
        UserMessagingPlatform.showPrivacyOptionsForm(activity,
                formError -> onUiThread(() -> startThenReport("privacyUpdated")));
    }

    /**
     * Clears initializing, then either just reports (activity gone, consent denied, or already
     * started) or starts the SDK and reports canRequestAds true.
     */
    private void startThenReport(String type) {
        initializing = false;
        String event = reported ? "privacyUpdated" : type;
        reported = true;
        Activity activity = activityRef.get();
        boolean canRequestAds = consent.canRequestAds();
        if (activity == null || !canRequestAds || sdkStarted.get()) {
            emit(consentReport(event, canRequestAds));
            return;
        }
        // MobileAds.initialize runs on a new thread; sdkStarted is set right after the thread
        // starts, not in the completion listener.
        new Thread(() -> MobileAds.initialize(activity.getApplicationContext(), status -> {
        })).start();
        sdkStarted.set(true);
        emit(consentReport(event, true));
    }
}
