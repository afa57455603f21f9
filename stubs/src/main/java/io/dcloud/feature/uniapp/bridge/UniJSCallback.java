// A stand-in for the uni-app runtime's JavaScript callback handle, not the real one.
package io.dcloud.feature.uniapp.bridge;

/** Hands a result back to the JavaScript caller; the host implements it. */
public interface UniJSCallback {
    /** Answers once; the callback is then released. */
    void invoke(Object data);
}
