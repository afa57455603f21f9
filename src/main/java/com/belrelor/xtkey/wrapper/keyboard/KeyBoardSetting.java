/*
 * Holds process-wide keyboard options in one instance kept by the nested enum. Callers chain the
 * instance setters on the object returned by init(). The dialog fragment reads the static getters
 * when it is created and laid out, so a change applies only to keyboards created after it.
 */
package com.belrelor.xtkey.wrapper.keyboard;

import android.graphics.drawable.Drawable;

public class KeyBoardSetting {

    private String title;
    private Drawable logo;
    /**
     * Default true: unless turned off, the dialog sets FLAG_SECURE on its own window and on the
     * host activity's window.
     */
    private boolean isSafety = true;
    private boolean showNumber = false;

    public static KeyBoardSetting init(){
        return Singleton.INSTANCE.getInstance();
    }

    public static String getTitle() {
        return init().title;
    }

    public static Drawable getLogo() {
        return init().logo;
    }

    public static boolean isSafety() {
        return init().isSafety;
    }

    public static boolean isShowNumber() {
        return init().showNumber;
    }

    public KeyBoardSetting setLogo(Drawable logo) {
        this.logo = logo;
        return this;
    }

    public KeyBoardSetting setSafety(boolean safety) {
        this.isSafety = safety;
        return this;
    }

    public KeyBoardSetting setTitle(String title) {
        this.title = title;
        return this;
    }

    /**
     * This only ever sets the flag to true; while it is set, the dialog builds a digits-only
     * layout.
     */
    public KeyBoardSetting showNumber(){
        this.showNumber = true;
        return this;
    }

    enum Singleton {
        INSTANCE;
        private final KeyBoardSetting setting;
        Singleton(){
            this.setting = new KeyBoardSetting();
        }
        KeyBoardSetting getInstance() {
            return this.setting;
        }
    }
}
