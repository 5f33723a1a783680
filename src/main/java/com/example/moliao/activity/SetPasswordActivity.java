/*
 * start writes an int type into the Intent, and onCreate reads it back and shows it as "type: N"
 * under a fixed title.
 */
package com.example.moliao.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Password screen (type 0: the forgotten-password case of the login screen). It shows the type
 * passed to start.
 */
public class SetPasswordActivity extends Activity {
    public static final String EXTRA_TYPE = "type";

    public static void start(Activity context, int type) {
        Intent intent = new Intent(context, SetPasswordActivity.class);
        intent.putExtra(EXTRA_TYPE, type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("设置密码");
        TextView textView = new TextView(this);
        textView.setId(android.R.id.text1);
        // A missing extra reads as the default 0, which is the same as the forgotten-password
        // type.
        textView.setText("type: " + getIntent().getIntExtra(EXTRA_TYPE, 0));
        setContentView(textView);
    }
}
