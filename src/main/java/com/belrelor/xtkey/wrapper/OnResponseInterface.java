/*
 * Callback contract delivering a response's header bytes and body bytes separately.
 */
package com.belrelor.xtkey.wrapper;

public interface OnResponseInterface {
    public void OnResponseHeader(byte[] header);
    public void OnResponseBody(byte[] body);
}
