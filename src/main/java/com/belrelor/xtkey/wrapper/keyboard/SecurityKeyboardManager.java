package com.belrelor.xtkey.wrapper.keyboard;

/**
 * Holds the dialog fragment most recently shown by any SecurityKeyboard, so that create() can
 * dismiss it; the fragment clears it in onDestroy. A single instance lives in the nested enum.
 */
class SecurityKeyboardManager {

    private SecurityKeyboardDialogFragment securityKeyboard = null;

    SecurityKeyboardDialogFragment getSecurityKeyboard() {
        return securityKeyboard;
    }

    void setSecurityKeyboard(SecurityKeyboardDialogFragment securityKeyboard) {
        this.securityKeyboard = securityKeyboard;
    }

    enum Singleton {
        INSTANCE;
        private final SecurityKeyboardManager manager;
        Singleton(){
            this.manager = new SecurityKeyboardManager();
        }
        public SecurityKeyboardManager getInstance() {
            return this.manager;
        }
    }
}
