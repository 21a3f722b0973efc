/*
 * Copies the open_log switch from a successful judge result into QdSdkManager.open_log, which
 * gates the reporting done by JudgeTask and RoleStatisTask. Failed results leave it unchanged.
 */
package cn.obvifen.sdk;

/**
 * 根据开关信息更新日志开关
 */
class OpenLogCallback implements JudgeCallback {

    final QdSdkManager manager;

    OpenLogCallback(QdSdkManager manager) {
        this.manager = manager;
    }

    /**
     * 当取得开关信息时调用
     *
     * @param result
     */
    @Override
    public void onJudged(int code, JudgeResult result) {
        if (code == CODE_SUCCESS) {
            QdSdkManager.open_log = result.openLog;
        }
    }
}
