/*
 * Transparent modal dialog that shows an optional message and dismisses itself after a timeout.
 * show() arms a one-shot Timer. When it fires, the task hops to the main looper and, if the dialog
 * is still showing, calls the optional timeout callback and then dismisses. Detaching from the
 * window cancels the timer and clears the message and duration, so setMsg and setDuration must be
 * called again before each later show().
 */
package com.telsatix.lib.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.TextView;

import com.telsatix.lib.R;

import java.util.Timer;
import java.util.TimerTask;

public class WaitingDialog extends Dialog {

    WaitingFaildCallback waitingFaildCallback;

    Timer timer;

    TimerTask task;

    //    等待时长（秒）
    int waitingTime;

    //提示信息
    String msg;

    TextView tv_dialog_content;


    /**
     * 等待超时回调
     */
    public interface WaitingFaildCallback {

        void onWaitingFaild();
    }

    public WaitingDialog(Context context) {
        super(context, R.style.Transparent);
    }

    public WaitingDialog(Context context, WaitingFaildCallback waitingFaildCallback) {
        super(context, R.style.Transparent);
        this.waitingFaildCallback = waitingFaildCallback;
    }

    public WaitingDialog(Context context, String msg, int time) {
        super(context, R.style.Transparent);
        this.msg = msg;
        this.waitingTime = time;

    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setDuration(int duration) {
        this.waitingTime = duration;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_waiting);

        tv_dialog_content = findViewById(R.id.tv_dialog_content);


    }

    @Override
    public void show() {
        super.show();
        // initial runs after super.show() because the first show triggers onCreate, which sets
        // tv_dialog_content. Calling it earlier would leave the text view null.
        initial();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        msg = null;
        waitingTime = 0;
        if (timer != null) {
            task.cancel();
            timer.cancel();
            timer = null;
        }
    }

    private void initial() {
        // Stops a repeated show() from scheduling a second timer while one already exists.
        if (timer == null) {
            task = new TimerTask() {
                @Override
                public void run() {

                    Log.e("telsatix", "测试是否仍在执行");
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // Skips the callback if the dialog was dismissed before the posted
                            // task reached the main thread.
                            if (WaitingDialog.this.isShowing()) {
                                if (WaitingDialog.this.waitingFaildCallback != null) {
                                    WaitingDialog.this.waitingFaildCallback.onWaitingFaild();
                                }
                                WaitingDialog.this.dismiss();
                            }
                        }
                    });
                }
            };
            timer = new Timer();
            // 最短等待10秒
            if (waitingTime < 10) {
                // A duration of 3, or the reset value 0, becomes 10, so the timeout is scheduled
                // 10,000 ms out.
                waitingTime = 10;
            }
            timer.schedule(task, waitingTime * 1000);

        }

        if (msg != null) {
            tv_dialog_content.setText(msg + "...");
        }

    }
}
