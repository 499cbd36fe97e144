// Stand-in for Fabric (not served): with() starts the given kits and keeps them.
package io.fabric.sdk.android;

import android.content.Context;

/**
 * Only keeps the first call's kits; real Fabric also initializes them.
 */
public class Fabric {
    private static Fabric singleton;
    private final Kit[] mKits;

    private Fabric(Kit[] kits) {
        mKits = kits;
    }

    public static synchronized Fabric with(Context context, Kit... kits) {
        if (singleton == null) {
            singleton = new Fabric(kits);
        }
        return singleton;
    }

    public static <T extends Kit> T getKit(Class<T> type) {
        for (Kit kit : singleton.mKits) {
            if (type.isInstance(kit)) {
                return type.cast(kit);
            }
        }
        return null;
    }
}
