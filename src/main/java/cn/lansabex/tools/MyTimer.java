/*
 * Runs a countdown on a Button, showing the whole seconds left as its text. setBtContent shows the
 * full time and disables the button, and is meant to be called before start. onTick updates the
 * label, and onFinish shows 0, re-enables the button and then calls the optional finish listener.
 */
package cn.lansabex.tools;

import android.os.CountDownTimer;
import android.widget.Button;

public class MyTimer extends CountDownTimer {

    private Button bt;
    private String btText;
    private long totalTime = 0;

    public MyTimer(long millisInFuture, long countDownInterval, Button bt) {
        super(millisInFuture, countDownInterval);
        this.totalTime = millisInFuture;
        this.bt = bt;
        // The label is saved here but nothing shown restores it.
        btText = bt.getText().toString();
    }


    public interface TimerFinish {
        public void myTimerFinish();
    }

    TimerFinish finish;

    public MyTimer setOnFinishListener(TimerFinish finish) {
        this.finish = finish;
        return this;
    }

    public void setBtContent(Button button) {
        // Example: 60000 ms shows "60".
        button.setText(((int) (totalTime / 1000)) + "");
        button.setEnabled(false);

    }

    @Override
    public void onTick(long millisUntilFinished) {
        if (millisUntilFinished > 0) {
            // Integer division truncates, so 59500 ms left shows "59".
            bt.setText(((int) (millisUntilFinished / 1000)) + "");
        }

    }

    @Override
    public void onFinish() {
        bt.setText("0");

        bt.setEnabled(true);
        // The listener set through setOnFinishListener, if any, is told of the end.
        if (finish != null) {
            finish.myTimerFinish();
        }
        // cancel runs after the listener, so a listener that restarts this timer is stopped again.
        this.cancel();
    }

}
