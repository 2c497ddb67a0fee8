package dev.bravolor.app;

import host.HostActivity;

public final class MainActivity extends HostActivity {

    /**
     * Constant referenced by JsBridgeHandler while it handles calls.
     */
    public static final int BRIDGE_ID = 0;
}
