package cn.qy.wyb.ui;

import com.uuzuche.lib_zxing.activity.CaptureActivity;

/**
 * The scanner screen; callers read "result_type" and "result_string" from its result.
 */
public class MyCaptureActivity extends CaptureActivity {
}
