/*
 * A runnable demonstration that asserts nothing: it launches AppActivity under Robolectric, sends
 * init, load, show, privacy and ready in turn as the script would, and prints each send, every
 * event the script side receives, and whether the cover shows before and after.
 */
package com.cocos.game;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;

import com.cocos.lib.JsbBridgeWrapper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start: launches AppActivity under Robolectric and plays the game script's side through the engine stand-in. */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void run() {
        JsbBridgeWrapper script = JsbBridgeWrapper.getInstance();
        // Set before the activity is built, so any event native sends at start is printed too.
        script.setScriptReceiver((event, arg) -> System.out.println("script received " + event + " " + arg));
        ViewGroup content = Robolectric.buildActivity(AppActivity.class).setup().get().findViewById(android.R.id.content);
        System.out.println("cover on screen: " + (content.getChildCount() > 0));
        String[][] sends = {{"ads:init", "{\"adUnitId\":\"rewarded-unit\"}"}, {"ads:load", ""},
            {"ads:show", "session-1"}, {"ads:privacy", ""}, {"app:ready", ""}};
        for (String[] send : sends) {
            System.out.println("script sends " + send[0] + " " + send[1]);
            script.dispatchEventToNative(send[0], send[1]);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        System.out.println("cover on screen: " + (content.getChildCount() > 0));
    }
}
