package branotia.mobile.game.sdk.callback;

/**
 * 通信接口基类
 * */
public interface SDKCallBack {
}
