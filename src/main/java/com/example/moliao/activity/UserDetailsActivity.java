/*
 * start writes the user id into the Intent, and onCreate shows it as "userId: …" under a fixed
 * title; no profile is loaded.
 */
package com.example.moliao.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

/**
 * User profile screen; shows the user id passed to start.
 */
public class UserDetailsActivity extends Activity {
    public static final String EXTRA_USER_ID = "userId";

    public static void start(Activity context, String userId) {
        Intent intent = new Intent(context, UserDetailsActivity.class);
        intent.putExtra(EXTRA_USER_ID, userId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("用户详情");
        TextView textView = new TextView(this);
        textView.setId(android.R.id.text1);
        // A missing userId is concatenated as the text "null".
        textView.setText("userId: " + getIntent().getStringExtra(EXTRA_USER_ID));
        setContentView(textView);
    }
}
