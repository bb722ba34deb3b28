/*
 * Shows an update prompt as a Dialog that hands every button press to a setOnClick delegate.
 * onCreate inflates the layout, sizes it to three quarters of the screen width, shows buttons 1
 * and 2, hides button 3 and gives button 1 the natural width of button 2. Because the views are
 * found in onCreate, setMessage works only after the dialog has been created. A delegate must be
 * set before any click, since onClick calls it without a null check.
 */
package cn.lansabex.tools;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.lansabex.application.SdsApplication;
import cn.lansabex.view.MyProgressBar;
import cn.lansabex.yrkj.R;


public class UpdataDialog extends Dialog implements View.OnClickListener {

    public interface setOnClick {
        void getCancel();

        /**
         * Receives the progress bar and all three buttons so the delegate can show download
         * progress and change the buttons itself.
         */
        void getOK(MyProgressBar progressBar, View bt1, View bt2, View bt3);

        void getClose();
    }

    public UpdataDialog setOnclick(setOnClick delegate) {
        this.delegate = delegate;
        return this;
    }

    private Button bt1, bt2, bt3;
    private TextView tvContent;
    private TextView tvSoftVer;

    setOnClick delegate;
    private MyProgressBar progressBar;

    public UpdataDialog(Context context) {
        super(context, R.style.CustomProgressDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.updata_dialog_layout);
        findView();
    }

    private void findView() {
        View layout = findViewById(R.id.dialog_layout);
        ViewGroup.LayoutParams params = layout.getLayoutParams();
        params.width = SdsApplication.getScreenWidth() * 3 / 4;
        layout.setLayoutParams(params);
        bt1 = (Button) findViewById(R.id.button1);
        bt2 = (Button) findViewById(R.id.button2);
        bt3 = (Button) findViewById(R.id.button3);
        tvContent = (TextView) findViewById(R.id.tv_soft_content);
        tvSoftVer = (TextView) findViewById(R.id.tv_soft_ver);
        progressBar = (MyProgressBar) findViewById(R.id.progressbar_updata);
        bt1.setVisibility(View.VISIBLE);
        bt2.setVisibility(View.VISIBLE);
        bt3.setVisibility(View.GONE);
        // Measuring with spec 0, which is UNSPECIFIED, makes bt2 report its natural width before
        // any layout pass.
        bt2.measure(0, 0);
        int width = bt2.getMeasuredWidth();
        ViewGroup.LayoutParams btparams = bt1.getLayoutParams();
        btparams.width = width;
        bt1.setLayoutParams(btparams);
        // Both buttons share one params object, so later changes to it affect both.
        bt2.setLayoutParams(btparams);
        // Touches outside the dialog do not close it.
        setCanceledOnTouchOutside(false);
        bt1.setOnClickListener(this);
        bt2.setOnClickListener(this);
        bt3.setOnClickListener(this);
    }

    public void setMessage(String softVer, String softContent, int must) {
        tvSoftVer.setText("新版本：" + softVer);
        tvContent.setText(softContent);
        // When must is 1, bt1's label is replaced with a fixed string.
        if (must == 1) {
            bt1.setText("关闭");
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void onClick(View v) {
        // Clicks on views with any other id are ignored.
        switch (v.getId()) {

        case R.id.button2:
            delegate.getOK(progressBar, bt1, bt2, bt3);
            break;

        case R.id.button1:
            delegate.getCancel();
            break;
        case R.id.button3:
            delegate.getClose();
            break;
        }
    }

}
