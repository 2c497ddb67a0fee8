/*
 * Creates the activity and registers two JsBridgeHandler instances: mode 0 on the secure channel
 * and mode 1 on the native channel.
 */
package dev.bravolor.app;

import android.os.Bundle;

import app.bridge.JsBridgeHandler;

import host.HostActivity;

public final class MainActivity extends HostActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        register("dev.bravolor.app/secure", new JsBridgeHandler(this, 0));
        register("dev.bravolor.app/native", new JsBridgeHandler(this, 1));
    }
}
