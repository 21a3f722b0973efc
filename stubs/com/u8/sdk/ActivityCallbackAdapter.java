/* Stand-in for the U8 host SDK (see U8SDK): the activity lifecycle a plug-in may follow. */
package com.u8.sdk;

public class ActivityCallbackAdapter {

    public void onPause() {
    }

    public void onResume() {
    }

    public void onDestroy() {
    }
}
