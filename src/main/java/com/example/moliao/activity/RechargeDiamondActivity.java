/*
 * Shows a fixed title and a text view with the same label; it reads no extras, so the content of
 * the caller's Intent is ignored.
 */
package com.example.moliao.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Diamond recharge screen; start passes nothing, so it shows its name.
 */
public class RechargeDiamondActivity extends Activity {

    /**
     * Takes an Activity, so the launch joins the caller's task without extra flags.
     */
    public static void start(Activity context) {
        context.startActivity(new Intent(context, RechargeDiamondActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("充值钻石");
        TextView textView = new TextView(this);
        textView.setId(android.R.id.text1);
        textView.setText("充值钻石");
        setContentView(textView);
    }
}
