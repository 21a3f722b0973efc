/* Stand-in for the U8 host SDK (see U8SDK): the pay plug-in's face. */
package com.u8.sdk;

public interface IPay {

    void pay(PayParams data);

    boolean isSupportMethod(String methodName);
}
