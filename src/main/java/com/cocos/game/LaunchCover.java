package com.cocos.game;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.cocos.lib.JsbBridgeWrapper;

/** Keeps the Activity's launch drawable on screen until cocos script boots ("app:ready"). */
public final class LaunchCover {

    private static final String READY_EVENT = "app:ready";
    private static final long FADE_MS = 250;
    private static final long GIVE_UP_MS = 8000;

    /**
     * Non-null only while a cover is attached and not yet being dismissed.
     */
    private static View cover;

    private LaunchCover() {
    }

    private static void dismiss() {
        final View view = cover;
        if (view == null) {
            return;
        }
        // Cleared before the fade, so the ready event and the timeout together animate only once,
        // and show can add a new cover during the fade.
        cover = null;
        view.animate()
                .alpha(0f)
                .setDuration(FADE_MS)
                .withEndAction(() -> {
                    ViewGroup parent = (ViewGroup) view.getParent();
                    // The view may already be detached when the fade ends.
                    if (parent != null) {
                        parent.removeView(view);
                    }
                })
                .start();
    }

    /** Covers [activity]'s content until the script signals readiness. Idempotent. */
    public static void show(final Activity activity) {
        if (cover != null) {
            return;
        }
        // Returns 0 when the app has no launch_screen drawable, and then no cover is shown.
        int drawableId = activity.getResources().getIdentifier(
                "launch_screen", "drawable", activity.getPackageName());
        if (drawableId == 0) {
            return;
        }
        final View view = new View(activity);
        view.setBackgroundResource(drawableId);
        view.setClickable(true); // Block touches during the handoff window.
        activity.addContentView(view,
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
        cover = view;

        // The listener hops to the UI thread because dismiss touches views and the static field.
        JsbBridgeWrapper.getInstance().addScriptEventListener(READY_EVENT, payload -> {
            new Handler(Looper.getMainLooper()).post(LaunchCover::dismiss);
        });

        // Safety net: a script that never signals must not trap the user behind the cover.
        new Handler(Looper.getMainLooper()).postDelayed(LaunchCover::dismiss, GIVE_UP_MS);
    }
}
