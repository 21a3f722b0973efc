package cn.obvifen.sdk.login.remote;

import java.util.Map;

/**
 * Posts one statistics record (RemoteApi.postAsync); without params (no ticket key) nothing is sent.
 */
class StatsSender implements Runnable {
    /**
     * Raw Map, passed as it is to RemoteApi.statistics.
     */
    final Map params;

    StatsSender(Map params) {
        this.params = params;
    }

    @Override
    public void run() {
        if (params != null) {
            RemoteApi.statistics(params);
        }
    }
}
