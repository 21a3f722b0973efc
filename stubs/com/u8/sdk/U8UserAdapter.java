/* Stand-in for the U8 host SDK (see U8SDK): the user plug-in's base, doing nothing by default. */
package com.u8.sdk;

public abstract class U8UserAdapter {

    public void login() {
    }

    public void switchLogin() {
    }

    public void exit() {
    }

    public boolean isSupportMethod(String methodName) {
        return false;
    }
}
