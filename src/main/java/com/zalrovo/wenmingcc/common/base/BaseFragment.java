/*
 * Base fragment that owns one waiting dialog. showWaitingDialog creates it lazily on the host
 * activity, and it is dismissed by cancelWaitingDialog or when the fragment detaches.
 */
package com.zalrovo.wenmingcc.common.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telsatix.lib.view.WaitingDialog;

public class BaseFragment extends Fragment {

    WaitingDialog waitingDialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * The message changes only while the dialog is hidden and msg is non-null, so a call during
     * display keeps the old text. A waitingTime of 0 leaves the previous duration. show runs on
     * every call.
     */
    protected void showWaitingDialog(String msg, int waitingTime) {
        if (waitingDialog == null) {
            waitingDialog = new WaitingDialog(getActivity());
            waitingDialog.setCanceledOnTouchOutside(false);
        }
        if (waitingDialog != null && !waitingDialog.isShowing() && msg != null) {
            waitingDialog.setMsg(msg);
        }
        if (waitingTime != 0) {
            waitingDialog.setDuration(waitingTime);
        }

        waitingDialog.show();
    }

    /**
     * Does nothing when no dialog exists or it is already hidden.
     */
    protected void cancelWaitingDialog() {
        if (waitingDialog != null && waitingDialog.isShowing()) {
            waitingDialog.dismiss();
        }
    }

    @Override
    public void onDetach() {
        // Dismissed and dropped on detach so a later show builds a dialog for the new activity.
        cancelWaitingDialog();
        waitingDialog = null;
        super.onDetach();
    }
}
