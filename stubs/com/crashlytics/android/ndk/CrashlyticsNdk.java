// Stand-in for Crashlytics NDK (not served): a plain Fabric kit.
package com.crashlytics.android.ndk;

import io.fabric.sdk.android.Kit;

public class CrashlyticsNdk extends Kit {
}
