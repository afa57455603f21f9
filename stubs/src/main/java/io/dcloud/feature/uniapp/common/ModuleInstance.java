// A stand-in for the uni-app runtime's page instance that a module reaches through mWXSDKInstance, not the real one.
package io.dcloud.feature.uniapp.common;

import android.content.Context;

/** The host's page: gives modules its Context (the host Activity). */
public class ModuleInstance {
    private final Context context;

    public ModuleInstance(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
