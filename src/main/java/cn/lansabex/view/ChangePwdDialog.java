/*
 * A dialog that collects the old password and the new password twice, and passes the old and new
 * values to a listener once they pass validation. onCreate sizes the window and binds the views.
 * onStart empties all three fields each time the dialog is shown. onClick runs the checks in a
 * fixed order, and any failure shows a toast and leaves the dialog open.
 */
package cn.lansabex.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import cn.lansabex.tools.MyToast;
import cn.lansabex.tools.Tools;
import cn.lansabex.yrkj.R;

public class ChangePwdDialog extends Dialog implements View.OnClickListener {

    /**
     * Optional: when it is null, a valid submission still closes the dialog but reports nothing.
     */
    ChangePwdListener listener;

    public void setPwdDialogListener(ChangePwdListener listener){
        this.listener = listener;
    }

    private EditText etOldPwd;
    private EditText etNewPwd;
    private EditText etNewPwd2;


    public interface ChangePwdListener {
        void setChangePwd(String oldPwd,String newPwd);
    }


    public ChangePwdDialog(Context context) {
        super(context, R.style.myDialogTheme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_changepwd);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);
        setCanceledOnTouchOutside(false);
        findView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Clearing on every start keeps previously typed passwords from appearing when the same
        // instance is shown again.
        clearTXT();
    }

    private void findView(){
        etOldPwd=(EditText)findViewById(R.id.et_old_pwd);
        etNewPwd=(EditText)findViewById(R.id.et_new_pwd);
        etNewPwd2=(EditText)findViewById(R.id.et_new_pwd2);
        View btOK = findViewById(R.id.bt_ok);
        View btCancel = findViewById(R.id.bt_cancel);

        btCancel.setOnClickListener(this);
        btOK.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bt_ok:
                // All three fields must be non-blank after trimming, otherwise control falls
                // through to the empty-password toast below. Next the two new entries must match,
                // and then Tools.isPwd must accept the new one.
                if (!TextUtils.isEmpty(etOldPwd.getText().toString().trim())&&
                        !TextUtils.isEmpty(etNewPwd.getText().toString().trim())&&
                        !TextUtils.isEmpty(etNewPwd2.getText().toString().trim())) {
                    if (!etNewPwd.getText().toString().trim().equals(etNewPwd2.getText().toString().trim())) {
                        MyToast.ShowMyToast(getContext(),"新密码两次输入不同，请重新输入！");
                        break;
                    }
                    if (!Tools.isPwd(etNewPwd.getText().toString().trim())) {
                        MyToast.ShowMyToast(getContext(),"无效密码,请输入6-16字母数字组合的有效密码！");
                        break;
                    }
                    // The dialog dismisses before calling the listener. The fields still hold
                    // their text at that point, because they are cleared only in onStart.
                    dismiss();
                    if (listener != null) {
                        // Both values are passed trimmed, so any leading or trailing spaces typed
                        // into a password are dropped.
                        listener.setChangePwd(etOldPwd.getText().toString().trim(),etNewPwd.getText().toString().trim());
                    }
                    break;
                }
                MyToast.ShowMyToast(getContext(),"密码不能为空！");
                break;
            case R.id.bt_cancel:
                dismiss();
                break;
            default:
        }
    }

    private void clearTXT(){
        etOldPwd.setText("");
        etNewPwd.setText("");
        etNewPwd2.setText("");
        // Focus returns to the old-password field so entry starts at the top.
        etOldPwd.requestFocus();
    }

}
