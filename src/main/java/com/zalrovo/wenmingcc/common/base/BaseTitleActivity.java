/*
 * Base activity with helpers that wire up a title bar from the subclass's layout, plus a lazily
 * created waiting dialog that is dismissed in onDestroy.
 */
package com.zalrovo.wenmingcc.common.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telsatix.lib.view.WaitingDialog;

public class BaseTitleActivity extends Activity {

    WaitingDialog waitingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * This helper and the title helpers below look views up by id, so they must run after
     * setContentView, with an id that exists in that layout.
     */
    public void setTitle(int resId, CharSequence title) {
        TextView tv = findViewById(resId);
        tv.setText(title);
    }

    public void setTitLeftBackup(int resId) {
        ImageView ivLeft = findViewById(resId);
        // Tapping the image behaves like pressing the back key.
        ivLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    public void setTitleBackground(int resId,int color){
        findViewById(resId).setBackgroundColor(color);
    }

    /**
     * The message is replaced only while the dialog is hidden and msg is non-null. A waitingTime
     * of 0 keeps the earlier duration.
     */
    protected void showWaitingDialog(String msg, int waitingTime) {
        if (waitingDialog == null) {
            waitingDialog = new WaitingDialog(this);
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

    protected void cancelWaitingDialog() {
        if (waitingDialog != null && waitingDialog.isShowing()) {
            waitingDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before super.onDestroy so it does not stay attached to a window
        // that is going away.
        cancelWaitingDialog();
        super.onDestroy();
    }
}
