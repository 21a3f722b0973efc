/*
 * Connects U8SDK to BranotiaApi for init, login, exit and pay, turning each callback into a
 * numeric U8SDK.onResult code and, for login, a JSON string for onLoginResult. initSDK must run
 * first: it stores pid and appKey and registers lifecycle hooks for the floating window before
 * starting the SDK. A successful login stores the username and token that pay then sends with each
 * order.
 */
package com.u8.sdk;

import android.util.Log;

import branotia.mobile.game.sdk.BranotiaApi;
import branotia.mobile.game.sdk.callback.ExitCallBack;
import branotia.mobile.game.sdk.callback.InitCallBack;
import branotia.mobile.game.sdk.callback.LoginCallBack;
import branotia.mobile.game.sdk.callback.PayCallBack;
import branotia.mobile.game.sdk.view.FloatWindow;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton bridge between the U8 layer and BranotiaApi. getInstance is not synchronized, so it must
 * be called from one thread.
 */
public class LHHSDK {
	private static LHHSDK instance  = null;
	
	/**
	 * Login sets lastUsername and lastToken only on success; until then pay passes null for both.
	 */
	private String lastUsername, lastToken, appKey;
	private int pid;
	
	private LHHSDK(){}
	
	public static LHHSDK getInstance() {
		if (null == instance) {
			instance = new LHHSDK();
		}

		return instance;
	}
	
	/**
	 * Params must be parsed first because initSDK() passes pid and appKey to BranotiaApi.
	 */
	public void initSDK(SDKParams params){
		parseSDKParams(params);
		
		initSDK();
	}
	
	private void parseSDKParams(SDKParams params){
		pid = params.getInt("LEHAIHAI_PID");
		appKey = params.getString("LEHAIHAI_AppKey");
	}
	
	private void initSDK(){
		try {
			//乐嗨嗨初始化部分设置，用于设置悬浮球，监听生命周期
			U8SDK.getInstance().setActivityCallback(new ActivityCallbackAdapter(){

				@Override
				public void onPause() {
					// Pausing hides the floating window, resuming shows it and destroying releases
					// it.
					FloatWindow.getInstance(U8SDK.getInstance().getContext().getApplicationContext()).hide();
				}

				@Override
				public void onResume() {
					FloatWindow.getInstance(U8SDK.getInstance().getContext().getApplicationContext()).show();	
				}

				@Override
				public void onDestroy() {
					FloatWindow.getInstance(U8SDK.getInstance().getContext().getApplicationContext()).destroy(); 
				}
			});
			
			//乐嗨嗨SDK初始化
			BranotiaApi.getInstance().init(U8SDK.getInstance().getContext()
					,pid
					,appKey
					,new InitCallBack() {
			
				@Override
				public void onInitSuccess() {
					// Code 1 reports init success; code 2 reports failure here and when init
					// throws.
					U8SDK.getInstance().onResult(1, "init success");
				}
				//初始化失败的回调
				@Override
				public void onInitFailure(String err) {
					U8SDK.getInstance().onResult(2, err);
					Log.d("U8SDK", "init failed:" + err);
				}
			});
		} catch (Exception e) {
			U8SDK.getInstance().onResult(2, e.getMessage());
			e.printStackTrace();
		}	
	}

	/**
	 * If building the JSON fails, the empty string is returned.
	 */
	private String encodeLoginResult(String uid, String token, String username){
		String result = "";
		JSONObject jsonObj = new JSONObject();
		try{
			jsonObj.put("token", token);
			jsonObj.put("uid", uid);
			jsonObj.put("username", username);
			
			result = jsonObj.toString();
		
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return result;
	}
	
	public void login(){
		try {
			//乐嗨嗨登录接口
			BranotiaApi.getInstance().login(U8SDK.getInstance().getContext(), new LoginCallBack(){
				
				@Override
				public void onCallBack(String data) {
					try {
						JSONObject login_data = new JSONObject(data);
						// getInt and getString throw when a field is missing, which goes to the
						// catch and ends in code 5 "login failed."
						int status = login_data.getInt("state");
						String msg = login_data.getString("msg");
						
						if (status == 1) {
							JSONObject param_data = login_data.getJSONObject("data");
							String username = param_data.getString("username");
							String token = param_data.getString("token");
							String uid = param_data.getString("uid");
							
							lastUsername = username;
							lastToken = token;
							
							// Success sends code 4 with the username, then the JSON from
							// encodeLoginResult to onLoginResult.
							U8SDK.getInstance().onResult(4, username);
							String resultStr = encodeLoginResult(uid, token, username);
							U8SDK.getInstance().onLoginResult(resultStr);
							return;
						} else {
							//乐嗨嗨登录失败
							U8SDK.getInstance().onResult(5, msg);
							return;
						}
						
					} catch (Exception e) {
						e.printStackTrace();
					}
					// This is reached only when the answer could not be parsed.
					U8SDK.getInstance().onResult(5, "login failed.");
					return;
				}

				@Override
				public void onKeydownBack() {}
			});

		} catch (Exception e) {
			U8SDK.getInstance().onResult(5, e.getMessage());
			e.printStackTrace();
		}
	}
	
	public void switchAccount(){
		// Switching reruns the whole login, and its success overwrites the stored username and
		// token.
		login();
	}
	
	public void sdkExit(){
		try {
			//乐嗨嗨SDK退出后调用
			BranotiaApi.getInstance().exit(U8SDK.getInstance().getContext(), new ExitCallBack() {
				@Override
				public void onExit(String result) {
					try {
						JSONObject json = new JSONObject(result);
						// optInt gives 0 when "state" is absent, so only state 1 finishes the
						// activity and ends the process.
						int state = json.optInt("state");
						if(state==1){
							U8SDK.getInstance().getContext().finish();
							System.exit(0);	
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				@Override
				public void onKeydownBack() {
					
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void pay(PayParams data){
		try {
			//乐嗨嗨支付接口 
			BranotiaApi.getInstance().pay(U8SDK.getInstance().getContext(), lastUsername, lastToken, 
					new StringBuilder().append(data.getPrice()).toString(),
			data.getServerId(), //游戏ServerID 
			data.getOrderID(), //ExtData
			  new PayCallBack() {
				  @Override
				  public void onPayCallBack(String res) {
					  try {
						  JSONObject pay_data = new JSONObject(res);
						  int status = pay_data.getInt("state");//返回状态码
						  String msg = pay_data.getString("msg");//返回提示状态信息

						  // State 1 gives code 10, state 1029 gives 33, and any other state gives
						  // 11 with the SDK's message.
						  if (status == 1) { //支付成功
							  U8SDK.getInstance().onResult(10, "pay success");
							  return;
						  } else if(status == 1029){//支付取消
							  U8SDK.getInstance().onResult(33, "pay cannel");
							  return;
						  } else {//支付失败
							  U8SDK.getInstance().onResult(11, msg);
							  return;
						  }
					  } catch (Exception e) {
						  e.printStackTrace();
					  }
					  // Reached only when the answer cannot be parsed; code 34 is also used when
					  // the pay call throws.
					  U8SDK.getInstance().onResult(34, "pay failed.");
				  }
				  
				  @Override
				  public void onKeydownBack() {
					  //关闭支付界面回调函数 
					  U8SDK.getInstance().onResult(33, "pay cancel");
				  }
			  });
			 
		} catch (Exception e) {
			U8SDK.getInstance().onResult(34, e.getMessage());
			e.printStackTrace();
		}
	}
}
