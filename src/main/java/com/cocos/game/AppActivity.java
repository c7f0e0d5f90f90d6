package com.cocos.game;

import android.app.Activity;
import android.os.Bundle;

/** The launcher Activity: covers the screen until the script is ready and opens the ads bridge. */
public class AppActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LaunchCover.show(this);
        AdsBridge.register(this);
    }
}
