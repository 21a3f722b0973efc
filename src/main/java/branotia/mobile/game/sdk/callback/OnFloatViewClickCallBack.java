/*
 * Receives a click on a view, with the clicked view passed along.
 */
package branotia.mobile.game.sdk.callback;

import android.view.View;

public interface OnFloatViewClickCallBack extends SDKCallBack {
    void onClick(View v);
}
