// Stand-in for the Unity engine's start-up hook: does nothing, the engine is not rebuilt.
package com.unity.iv;

import android.app.Activity;

public final class m {
    private m() {
    }

    public static void r(Activity activity) {
    }
}
