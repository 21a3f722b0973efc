/*
 * Connects the U8 user calls to the LHHSDK singleton; creating this adapter initializes the SDK,
 * so it must exist before login, switchLogin or exit are used.
 */
package com.u8.sdk;

import android.app.Activity;

import com.u8.sdk.utils.Arrays;

public class LHHUser extends U8UserAdapter {
	private String[] supportedMethods = new String[]{"login", "switchLogin", "exit"};
	
	public LHHUser(Activity activity) {
		LHHSDK.getInstance().initSDK(U8SDK.getInstance().getSDKParams());
	}

	@Override
	public void login() {
		LHHSDK.getInstance().login();
	}
	
	@Override
	public void switchLogin(){
		LHHSDK.getInstance().switchAccount();
	}
	
	@Override
	public void exit(){
		LHHSDK.getInstance().sdkExit();
	}

	@Override
	public boolean isSupportMethod(String methodName) {
		// Checks methodName against the three names in supportedMethods.
		return Arrays.contain(supportedMethods, methodName);
	}

}
