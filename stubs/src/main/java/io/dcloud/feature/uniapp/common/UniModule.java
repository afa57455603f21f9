// A stand-in for the uni-app runtime's native-module base class, not the real one.
package io.dcloud.feature.uniapp.common;

/** Base of a native module; the host sets {@link #mWXSDKInstance} before it calls the module. */
public abstract class UniModule {
    public ModuleInstance mWXSDKInstance;
}
