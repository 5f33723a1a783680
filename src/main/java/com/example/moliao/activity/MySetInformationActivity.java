/*
 * Reads the three extras written by start and shows them as plain text in a single TextView that
 * fills the screen.
 */
package com.example.moliao.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

/**
 * Profile setup screen for an account without a profile. It shows the identifier passed to start
 * (key and value, e.g. "phone" and the number) and the avatar URL when there is one.
 */
public class MySetInformationActivity extends Activity {
    public static final String EXTRA_KEY = "key";
    public static final String EXTRA_VALUE = "value";
    public static final String EXTRA_LOGO = "logo";

    /**
     * Takes an Activity, so the launch joins the caller's task without extra flags.
     */
    public static void start(Activity context, String key, String value, String logo) {
        Intent intent = new Intent(context, MySetInformationActivity.class);
        intent.putExtra(EXTRA_KEY, key);
        intent.putExtra(EXTRA_VALUE, value);
        intent.putExtra(EXTRA_LOGO, logo);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("完善资料");
        // A missing extra reads as null and is concatenated as the text "null"; for example, key
        // "phone" with no value shows "phone: null".
        String text = getIntent().getStringExtra(EXTRA_KEY) + ": " + getIntent().getStringExtra(EXTRA_VALUE);
        String logo = getIntent().getStringExtra(EXTRA_LOGO);
        // A null or empty logo adds no line.
        if (!TextUtils.isEmpty(logo)) {
            text += "\nlogo: " + logo;
        }
        TextView textView = new TextView(this);
        // Gives the view a fixed id, so it can be found with findViewById.
        textView.setId(android.R.id.text1);
        textView.setText(text);
        setContentView(textView);
    }
}
