// Stand-in for the Cocos engine's JsbBridgeWrapper, the event channel between the game's script and
// native code. Native code listens and dispatches; the script side sends with dispatchEventToNative and
// receives what native dispatches through setScriptReceiver.
package com.cocos.lib;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

public final class JsbBridgeWrapper {

    /** A native listener of one script event, given the event's string argument. */
    public interface OnScriptEventListener {
        void onScriptEvent(String arg);
    }

    private static JsbBridgeWrapper instance;

    private final Map<String, List<OnScriptEventListener>> listeners = new HashMap<>();
    private BiConsumer<String, String> scriptReceiver = (event, arg) -> { };

    private JsbBridgeWrapper() {
    }

    public static synchronized JsbBridgeWrapper getInstance() {
        if (instance == null) {
            instance = new JsbBridgeWrapper();
        }
        return instance;
    }

    /** Keeps every listener of an event. */
    public synchronized void addScriptEventListener(String event, OnScriptEventListener listener) {
        listeners.computeIfAbsent(event, e -> new ArrayList<>()).add(listener);
    }

    /** Native to script: hands the event and its argument to the script side. */
    public void dispatchEventToScript(String event, String arg) {
        scriptReceiver.accept(event, arg);
    }

    /** Script to native: calls every native listener of the event with its argument. */
    public void dispatchEventToNative(String event, String arg) {
        List<OnScriptEventListener> targets;
        synchronized (this) {
            targets = new ArrayList<>(listeners.getOrDefault(event, new ArrayList<>()));
        }
        for (OnScriptEventListener listener : targets) {
            listener.onScriptEvent(arg);
        }
    }

    /** The script side's end: receives every event that native dispatches. */
    public void setScriptReceiver(BiConsumer<String, String> receiver) {
        scriptReceiver = receiver;
    }
}
