/*
 * Hands ViewModelProvider a LoginViewModel built over LoginRepository.getInstance with a new
 * LoginDataSource; create accepts LoginViewModel or any supertype of it, such as ViewModel itself,
 * and throws IllegalArgumentException for any other class.
 */
package cn.qy.wyb.ui.login;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import cn.qy.wyb.data.LoginDataSource;
import cn.qy.wyb.data.LoginRepository;

/**
 * ViewModel provider factory to instantiate LoginViewModel.
 * Required given LoginViewModel has a non-empty constructor
 */
public class LoginViewModelFactory implements ViewModelProvider.Factory {

    @SuppressWarnings("unchecked")
    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        if (modelClass.isAssignableFrom(LoginViewModel.class)) {
            return (T) new LoginViewModel(LoginRepository.getInstance(new LoginDataSource()));
        } else {
            throw new IllegalArgumentException("Unknown ViewModel class");
        }
    }
}
