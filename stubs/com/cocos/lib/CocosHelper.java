// Stand-in for the Cocos engine's CocosHelper: the engine itself is not part of this project.
package com.cocos.lib;

public final class CocosHelper {

    private CocosHelper() {
    }

    /** Without an engine there is no separate game thread: the task runs at once on the calling thread. */
    public static void runOnGameThread(Runnable task) {
        task.run();
    }
}
