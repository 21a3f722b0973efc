package com.u8.sdk;

import android.app.Activity;

/**
 * Forwards each U8 payment request to LHHSDK and reports every method name as supported.
 */
public class LHHPay implements IPay {
	
	public LHHPay(Activity context){
		
	}
	
	@Override
	public void pay(PayParams data) {
		LHHSDK.getInstance().pay(data);
	}

	@Override
	public boolean isSupportMethod(String methodName) {
		return true;
	}

}
