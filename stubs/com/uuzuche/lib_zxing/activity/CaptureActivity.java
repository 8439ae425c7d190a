/*
 * Stand-in (written for this project) for the camera QR scanner of lib_zxing, a device this
 * build has no part of. It shows a label and returns nothing by itself; a scanner's result is an
 * Intent with extras "result_type" (1 decoded, 2 failed) and "result_string" (the text), given
 * with setResult by whoever drives the screen (a test).
 */
package com.uuzuche.lib_zxing.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class CaptureActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView label = new TextView(this);
        label.setGravity(Gravity.CENTER);
        label.setText("扫描二维码（此构建没有相机扫描）");
        setContentView(label);
    }
}
