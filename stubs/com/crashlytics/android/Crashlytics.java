// Stand-in for Crashlytics (not served): a plain Fabric kit; no crash reports leave the machine.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
