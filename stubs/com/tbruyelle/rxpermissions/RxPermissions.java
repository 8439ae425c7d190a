/*
 * Replacement (written for this project, not the library's code) for the RxPermissions library,
 * which is not available here. It does the part the app uses: isGranted, and request(...) as an
 * RxJava 1 Observable<Boolean> that says whether all the permissions are granted, asking the
 * user through a headless fragment when some are not yet granted.
 */
package com.tbruyelle.rxpermissions;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.subjects.ReplaySubject;

public class RxPermissions {
    private static final String TAG = "RxPermissions";

    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    public boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Emits true at once when every permission is granted; otherwise asks the user and emits
     * whether all were granted. One value, then completes.
     */
    public Observable<Boolean> request(String... permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (!isGranted(permission)) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return Observable.just(true);
        }
        ReplaySubject<Boolean> subject = ReplaySubject.create();
        FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
        Fragment found = fm.findFragmentByTag(TAG);
        PermissionsFragment fragment;
        if (found instanceof PermissionsFragment) {
            fragment = (PermissionsFragment) found;
        } else {
            fragment = new PermissionsFragment();
            fm.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
        }
        fragment.ask(missing.toArray(new String[0]), subject);
        return subject;
    }

    /**
     * Headless fragment that asks for permissions and hands the answers to the waiting subjects.
     */
    public static class PermissionsFragment extends Fragment {
        private final Map<Integer, ReplaySubject<Boolean>> waiting = new HashMap<>();
        private final Map<Integer, String[]> pending = new HashMap<>();
        private int nextCode = 1;

        void ask(String[] permissions, ReplaySubject<Boolean> subject) {
            int code = nextCode++;
            waiting.put(code, subject);
            if (isAdded()) {
                requestPermissions(permissions, code);
            } else {
                // asked once the fragment is created
                pending.put(code, permissions);
            }
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            for (Map.Entry<Integer, String[]> entry : pending.entrySet()) {
                requestPermissions(entry.getValue(), entry.getKey());
            }
            pending.clear();
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            ReplaySubject<Boolean> subject = waiting.remove(requestCode);
            if (subject == null) {
                return;
            }
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                }
            }
            subject.onNext(granted);
            subject.onCompleted();
        }
    }
}
