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
 * Real-name verification screen; start passes nothing, so it shows its name.
 */
public class RealAuthActivity extends Activity {

    /**
     * Takes an Activity, so the launch joins the caller's task without extra flags.
     */
    public static void start(Activity context) {
        context.startActivity(new Intent(context, RealAuthActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("实名认证");
        TextView textView = new TextView(this);
        textView.setId(android.R.id.text1);
        textView.setText("实名认证");
        setContentView(textView);
    }
}
