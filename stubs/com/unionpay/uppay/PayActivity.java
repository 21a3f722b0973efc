/*
 * Stand-in for the UnionPay checkout screen (not the real one): shows the transaction number and
 * answers pay_result "fail" (unpaid). Only a test's own call to setPaid(true) makes it answer
 * "success".
 */
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

public class PayActivity extends Activity {

    private static volatile boolean paid;

    public static void setPaid(boolean value) {
        paid = value;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String tn = getIntent().getStringExtra("tn");
        TextView text = new TextView(this);
        text.setText("UnionPay stand-in\ntn: " + tn + "\nmode: " + getIntent().getStringExtra("mode"));
        setContentView(text);
        setResult(RESULT_OK, new Intent().putExtra("pay_result", paid ? "success" : "fail"));
    }
}
