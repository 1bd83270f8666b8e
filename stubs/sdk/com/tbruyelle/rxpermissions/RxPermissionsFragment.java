// Part of the RxPermissions stand-in: a headless support fragment that makes the system
// permission request and relays each answer to the Observable waiting for it.
package com.tbruyelle.rxpermissions;

import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.util.SparseArray;

import rx.Observable;
import rx.subjects.ReplaySubject;

public class RxPermissionsFragment extends Fragment {
    private final SparseArray<String[]> names = new SparseArray<>();
    private final SparseArray<ReplaySubject<Permission>> answers = new SparseArray<>();
    private int lastCode;

    /** Asks the system for the permissions; emits one Permission per name once it answers. */
    Observable<Permission> request(String[] permissions) {
        // Support fragments may only use the low 16 bits of a request code.
        int code = lastCode = lastCode % 0xffff + 1;
        ReplaySubject<Permission> answer = ReplaySubject.create();
        names.put(code, permissions);
        answers.put(code, answer);
        requestPermissions(permissions, code);
        return answer;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        ReplaySubject<Permission> answer = answers.get(requestCode);
        String[] asked = names.get(requestCode);
        if (answer == null) {
            return;
        }
        answers.remove(requestCode);
        names.remove(requestCode);
        // A cancelled request comes back with empty arrays: every name counts as denied.
        for (String name : asked) {
            boolean granted = false;
            for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
                if (name.equals(permissions[i])) {
                    granted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                }
            }
            answer.onNext(new Permission(name, granted,
                    !granted && shouldShowRequestPermissionRationale(name)));
        }
        answer.onCompleted();
    }
}
