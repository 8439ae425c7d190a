/*
 * Binds a phone number to an account identified by unionid and openid, using LoginViewModel for
 * validation, verification codes and the bind call. Edits to either field feed loginDataChanged,
 * and the resulting form state enables or disables the send and login buttons. Sending a code or
 * logging in shows a loading dialog, which the countdown and bind-result observers dismiss. A
 * successful bind stores the token and requests user info; any user-info result then finishes the
 * host activity with RESULT_OK.
 */
package cn.qy.wyb.ui.login;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import cn.qy.wyb.R;
import cn.qy.wyb.util.PreferencesUtils;
import cn.qy.wyb.widget.loading.LoadingDialogFragment;

public class BindPhoneFragment extends Fragment implements View.OnClickListener {


    private LoginViewModel loginViewModel;
    private EditText phoneEditText;
    private EditText verificationEditText;
    private Button login;
    private String unionid;
    private String openid;
    /**
     * True while the countdown shows a positive count. The form observer reads it so text edits
     * cannot re-enable the send button mid-countdown.
     */
    private boolean counting;
    /**
     * The bundle must hold the "unionid" and "openid" strings that onCreateView reads from the
     * arguments.
     */
    public static BindPhoneFragment newInstance(Bundle bundle) {
        BindPhoneFragment fragment=new BindPhoneFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The ids live in the fragment arguments, which the system keeps and hands back when it
     * recreates this fragment with this no-arg constructor.
     */
    public BindPhoneFragment() {
    }

    private Button sendVerification;
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // The ViewModel is scoped to this fragment and built through LoginViewModelFactory. The
        // observers below also use the fragment as their lifecycle owner.
        loginViewModel = ViewModelProviders.of(this, new LoginViewModelFactory()).get(LoginViewModel.class);
        // This requires arguments to be set. getArguments() is null when the fragment is created
        // without newInstance or setArguments.
        unionid = getArguments().getString("unionid");
        openid = getArguments().getString("openid");

        View root = inflater.inflate(R.layout.bind_phone_fragment, container, false);
        initView(root);
        // Observers are attached after initView because their callbacks touch the views it looks
        // up.
        observerDataChanged();

        return root;
    }

    private void initView(View view) {
        phoneEditText = view.findViewById(R.id.phone);
        verificationEditText = view.findViewById(R.id.verification);
        login = view.findViewById(R.id.login);
        login.setOnClickListener(this);
        sendVerification  = view.findViewById(R.id.send_verification);
        // The loading dialog opened here is dismissed by the getCurrentCount observer when the
        // first count state arrives.
        sendVerification.setOnClickListener(v -> {
            showProgress();
            loginViewModel.sendVerification(phoneEditText.getText().toString());
        });

        // One watcher serves both fields and always re-reads both, so the form state is validated
        // as a whole after any edit.
        TextWatcher textWatcher=new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                loginViewModel.loginDataChanged(phoneEditText.getText().toString(),
                        verificationEditText.getText().toString());
            }
        };

        phoneEditText.addTextChangedListener(textWatcher);
        verificationEditText.addTextChangedListener(textWatcher);
        // The DONE key binds directly without showing the loading dialog. Returning false leaves
        // the action unconsumed, so default handling still runs.
        verificationEditText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                loginViewModel.bindMobile(phoneEditText.getText().toString(),
                                    verificationEditText.getText().toString(),unionid,openid);
            }
            return false;
        });
    }

    private void observerDataChanged() {
        loginViewModel.getLoginForm1State().observe(this, loginFormState -> {
            if (loginFormState == null) {
                return;
            }
            // The send button follows phone validity on every form change, but stays off while a
            // countdown is running.
            sendVerification.setEnabled(!counting && loginViewModel.isPhoneValid(phoneEditText.getText().toString()));
            login.setEnabled(loginFormState.isDataValid());
            if (loginFormState.getUsernameError() != null) {
                phoneEditText.setError(getString(loginFormState.getUsernameError()));
            }
            if (loginFormState.getPasswordError() != null) {
                verificationEditText.setError(getString(loginFormState.getPasswordError()));
            }
        });

        // An error shows a toast and stops. Otherwise the returned token is saved to preferences
        // before user info is fetched with it.
        loginViewModel.getBindPhoneResult().observe(this, bindResult -> {
            if (bindResult == null) {
                return;
            }
            dismissProgress();
            if (bindResult.getError() != null) {
                showFailedToast(bindResult.getError());
                return;
            }
            PreferencesUtils.putString(getActivity(), PreferencesUtils.KEY_TOKEN,bindResult.getSuccessData().getToken());
            loginViewModel.getUserInfo(bindResult.getSuccessData().getToken());

        });

        // Each emission dismisses the dialog, including every tick; dismissProgress tolerates a
        // missing dialog. Example: count 60 shows "60s" and disables send, 0 restores the label
        // and enables it, and -1 first toasts msg and then enables it.
        loginViewModel.getCurrentCount().observe(this, new Observer<CountState>() {
            @Override
            public void onChanged(CountState countState) {
                dismissProgress();
                // A count of -1 means failure and shows msg; the button is then ready again.
                if (countState.getCount()==-1){
                    Toast.makeText(getActivity(), countState.getMsg(), Toast.LENGTH_LONG).show();
                }

                // A failure (-1) and a finished countdown (0) both clear the flag, so validity
                // checks govern the send button again.
                counting = countState.getCount() > 0;
                if (countState.getCount()<=0){
                    sendVerification.setText("发送验证码");
                    sendVerification.setEnabled(true);
                } else {
                    sendVerification.setText(countState.getCount()+"s");
                    sendVerification.setEnabled(false);
                }

            }
        });

        // The value itself is not inspected; any emission ends the activity.
        loginViewModel.getUserInfoResult().observe(this, viewModelResult -> {
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void updateUiWithUser(LoggedInUserView model) {
        String welcome = getString(R.string.welcome) + model.getDisplayName();
    }

    private void showFailedToast(String error) {
        Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
    }

    /**
     * The "loading" tag is the key dismissProgress uses to find this dialog again.
     */
    public void showProgress(){
        LoadingDialogFragment.newInstance(1, R.layout.loading,"").show(getActivity().getSupportFragmentManager(),"loading");
    }
    public void dismissProgress(){
        // This finds null when no dialog is showing, for example after a DONE-key bind, so
        // dismissal is skipped.
        LoadingDialogFragment fragment=(LoadingDialogFragment) getActivity().getSupportFragmentManager().findFragmentByTag("loading");
        if (fragment!=null){
            fragment.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the login button is registered with this listener; the send button has its own
        // lambda.
        if (v.getId()== R.id.login){
            showProgress();
            loginViewModel.bindMobile(phoneEditText.getText().toString(),
                    verificationEditText.getText().toString(),unionid,openid);
        }
    }
}
