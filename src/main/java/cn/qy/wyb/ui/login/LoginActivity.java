package cn.qy.wyb.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;

import cn.qy.wyb.R;
import cn.qy.wyb.base.BaseActivity;
import cn.qy.wyb.util.GsonUtil;
import cn.qy.wyb.util.LogUtil;
import cn.qy.wyb.util.PreferencesUtils;
import cn.qy.wyb.wxapi.WxUtil;

/**
 * Logs in with phone + SMS code, phone + password (where the server offers it) or WeChat. WeChat's
 * answer comes back from WXEntryActivity as the EXTRA_WX_CODE extra (onNewIntent); an account not
 * yet bound to a phone goes through BindPhoneActivity first. Ends once the user info is stored.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "LoginActivity";
    public static final String EXTRA_WX_CODE = "wx_code";
    private static final int REQUEST_BIND_PHONE = 1;
    // loginType 0: verification code, 1: password (LoginViewModel.login)
    private static final int TYPE_VERIFY = 0;
    private static final int TYPE_PWD = 1;

    private LoginViewModel loginViewModel;
    private EditText phoneEditText;
    private EditText verificationEditText;
    private EditText passwordEditText;
    private View verificationLayout;
    private Button sendVerification;
    private TextView switchLoginType;
    private Button login;
    private int loginType = TYPE_VERIFY;
    /**
     * True while the send-code countdown runs, so typing does not enable the button again.
     */
    private boolean counting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);
        loginViewModel = ViewModelProviders.of(this, new LoginViewModelFactory()).get(LoginViewModel.class);
        initView();
        observerDataChanged();
        loginViewModel.getHidePwdInfo("android");
        handleWxCode(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleWxCode(intent);
    }

    private void handleWxCode(Intent intent) {
        String code = intent.getStringExtra(EXTRA_WX_CODE);
        if (!TextUtils.isEmpty(code)) {
            showProgress();
            loginViewModel.wxLogin(code);
        }
    }

    private void initView() {
        phoneEditText = findViewById(R.id.phone);
        verificationEditText = findViewById(R.id.verification);
        passwordEditText = findViewById(R.id.password);
        verificationLayout = findViewById(R.id.verification_layout);
        sendVerification = findViewById(R.id.send_verification);
        switchLoginType = findViewById(R.id.switch_login_type);
        login = findViewById(R.id.login);
        sendVerification.setOnClickListener(this);
        switchLoginType.setOnClickListener(this);
        login.setOnClickListener(this);
        findViewById(R.id.wx_login).setOnClickListener(this);

        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                loginViewModel.loginData2Changed(getPhone(), getSecret());
            }
        };
        phoneEditText.addTextChangedListener(textWatcher);
        verificationEditText.addTextChangedListener(textWatcher);
        passwordEditText.addTextChangedListener(textWatcher);
    }

    private String getPhone() {
        return phoneEditText.getText().toString().trim();
    }

    /**
     * The SMS code or the password, whichever the current mode asks for.
     */
    private String getSecret() {
        EditText editText = loginType == TYPE_PWD ? passwordEditText : verificationEditText;
        return editText.getText().toString().trim();
    }

    private void observerDataChanged() {
        loginViewModel.getLoginForm2State().observe(this, loginFormState -> {
            if (loginFormState == null) {
                return;
            }
            sendVerification.setEnabled(!counting && loginViewModel.isPhoneValid(getPhone()));
            login.setEnabled(loginFormState.isDataValid());
            if (loginFormState.getUsernameError() != null) {
                phoneEditText.setError(getString(loginFormState.getUsernameError()));
            }
        });

        loginViewModel.getCurrentCount().observe(this, countState -> {
            dismissProgress();
            // -1: sending failed, 0: countdown over, otherwise seconds left
            if (countState.getCount() == -1) {
                showToast(countState.getMsg());
            }
            if (countState.getCount() <= 0) {
                counting = false;
                sendVerification.setText("发送验证码");
                sendVerification.setEnabled(loginViewModel.isPhoneValid(getPhone()));
            } else {
                counting = true;
                sendVerification.setText(countState.getCount() + "s");
                sendVerification.setEnabled(false);
            }
        });

        // The switch to password login is shown only where the server offers it; on an error the
        // screen stays with SMS login.
        loginViewModel.getHidePwdInfoResult().observe(this, result -> {
            if (result.getSuccessData() == null) {
                LogUtil.LogW(TAG, "hide pwd info: " + result.getError());
                return;
            }
            switchLoginType.setVisibility(result.getSuccessData().getIs_hide() == 0 ? View.VISIBLE : View.GONE);
        });

        loginViewModel.getWxLoginResult().observe(this, result -> {
            dismissProgress();
            WxLoginInfo info = result.getSuccessData();
            if (info == null) {
                showToast(result.getError());
                return;
            }
            if ("1".equals(info.getIsBinding())) {
                PreferencesUtils.putString(this, PreferencesUtils.KEY_TOKEN, info.getToken());
                PreferencesUtils.putString(this, PreferencesUtils.KEY_WX_BIND, info.getIsBinding());
                showProgress();
                loginViewModel.getUserInfo(info.getToken());
            } else {
                // Not bound yet: a phone is bound first, BindPhoneFragment stores the token.
                Intent intent = new Intent(this, BindPhoneActivity.class);
                intent.putExtra("unionid", info.getUnionid());
                intent.putExtra("openid", info.getOpenid());
                startActivityForResult(intent, REQUEST_BIND_PHONE);
            }
        });

        // Both login modes, WeChat and the return from binding end here; the view model (or
        // BindPhoneFragment) has already stored the token.
        loginViewModel.getUserInfoResult().observe(this, result -> {
            dismissProgress();
            if (result.getSuccessData() == null) {
                showToast(result.getError());
                return;
            }
            PreferencesUtils.putString(this, PreferencesUtils.KEY_USER_INFO, GsonUtil.toJson(result.getSuccessData()));
            finish();
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_BIND_PHONE && resultCode == RESULT_OK) {
            showProgress();
            loginViewModel.getUserInfo(PreferencesUtils.getString(this, PreferencesUtils.KEY_TOKEN));
        }
    }

    private void switchLoginType() {
        loginType = loginType == TYPE_VERIFY ? TYPE_PWD : TYPE_VERIFY;
        boolean pwd = loginType == TYPE_PWD;
        verificationLayout.setVisibility(pwd ? View.GONE : View.VISIBLE);
        passwordEditText.setVisibility(pwd ? View.VISIBLE : View.GONE);
        switchLoginType.setText(pwd ? "验证码登录" : "密码登录");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.send_verification:
                if (!loginViewModel.isPhoneValid(getPhone())) {
                    showToast(getString(R.string.invalid_username));
                    return;
                }
                showProgress();
                loginViewModel.sendVerification(getPhone());
                break;
            case R.id.switch_login_type:
                switchLoginType();
                break;
            case R.id.login:
                if (!loginViewModel.isPhoneValid(getPhone())) {
                    showToast(getString(R.string.invalid_username));
                    return;
                }
                if (TextUtils.isEmpty(getSecret())) {
                    showToast(loginType == TYPE_PWD ? "请输入密码" : "请输入验证码");
                    return;
                }
                showProgress();
                loginViewModel.login(loginType, getPhone(), getSecret(), this);
                break;
            case R.id.wx_login:
                WxUtil.wxLogin();
                break;
        }
    }
}
