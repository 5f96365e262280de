// Stand-in for Fabric, the crash-reporting service, which can't be had here: it takes the kits
// and reports nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    public static Fabric with(Context context, Object... kits) {
        return new Fabric();
    }
}
