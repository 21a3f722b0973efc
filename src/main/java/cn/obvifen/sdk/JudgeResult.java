/*
 * Holds the four switch values as the strings passed in, unparsed and fixed after construction.
 */
package cn.obvifen.sdk;

/**
 * The switches channel_conf_switch answers with (see JudgeTask).
 */
public class JudgeResult {
    public final String webPay;
    public final String reyunSwitch;
    public final String openLog;
    public final String chargeSwitch;

    public JudgeResult(String webPay, String reyunSwitch, String openLog, String chargeSwitch) {
        this.webPay = webPay;
        this.reyunSwitch = reyunSwitch;
        this.openLog = openLog;
        this.chargeSwitch = chargeSwitch;
    }
}
