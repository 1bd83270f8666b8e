/*
 * Gives each subclass a logger tagged with its own class name, short toasts and one waiting dialog
 * per activity. The dialog is made on first use, cannot be cancelled by touching outside it, and
 * is reused afterwards; dismissProgressDialog hides it only if it is showing.
 */
package com.telsatix.lib.base;

import android.support.v4.app.FragmentActivity;

import com.telsatix.lib.utils.Logger;
import com.telsatix.lib.utils.ToastUtils;
import com.telsatix.lib.view.WaitingDialog;

/**
 * Base of the apps' screens: a logger, toasts and the waiting dialog.
 */
public class BoreBaseActivity extends FragmentActivity {

    protected Logger logger = Logger.getLogger(getClass());

    WaitingDialog waitingDialog;

    public void showToast(String msg) {
        ToastUtils.showToast(this, msg);
    }

    public void showProgressDialog() {
        showProgressDialog(null);
    }

    public void showProgressDialog(String msg) {
        if (waitingDialog == null) {
            waitingDialog = new WaitingDialog(this);
            waitingDialog.setCanceledOnTouchOutside(false);
        }
        // If the dialog is already up, a second call is ignored and the first message stays.
        if (!waitingDialog.isShowing()) {
            waitingDialog.setMsg(msg);
            waitingDialog.show();
        }
    }

    public void dismissProgressDialog() {
        if (waitingDialog != null && waitingDialog.isShowing()) {
            waitingDialog.dismiss();
        }
    }
}
