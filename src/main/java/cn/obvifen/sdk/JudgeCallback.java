/*
 * Callback contract for the switch query: onJudged receives CODE_SUCCESS (0) or CODE_ERROR (-2)
 * along with a JudgeResult.
 */
package cn.obvifen.sdk;

/**
 * sdk开关回调接口
 */
public interface JudgeCallback {
	public static final int CODE_SUCCESS = 0;
	public static final String MSG_SUCCESS = "success";
	
	public static final int CODE_ERROR = -2;
	public static final String MSG_QUIT = "quit";

	/**
	 * 当取得开关信息时调用
	 * @param code
	 * @param result
	 */
	void onJudged(int code, JudgeResult result);
}
