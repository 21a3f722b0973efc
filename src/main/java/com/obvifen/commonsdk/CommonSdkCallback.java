package com.obvifen.commonsdk;

/**
 * The game's answer channel of the common SDK: told each call's code and the action it reported.
 */
public interface CommonSdkCallback {
    /**
     * data is the reported action name, for example enter_game for code 2101.
     */
    void onResult(int code, String data);
}
