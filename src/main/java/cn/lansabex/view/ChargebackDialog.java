/*
 * A dialog with one text box for a reason, offering two outcomes. OK passes the trimmed text,
 * which may be empty, to setOrderOK. Cancel calls setOrderChargeback. Both paths act, and dismiss,
 * only after a listener has been set through setDialogListener.
 */
package cn.lansabex.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import cn.lansabex.yrkj.R;

public class ChargebackDialog extends Dialog implements View.OnClickListener {

    /**
     * While this is null, both buttons do nothing and the dialog stays up, since touching outside
     * it is disabled.
     */
    DialogListener dialogListener;

    private EditText etContent;

    public interface DialogListener {
        /**
         * 订单退单
         */
         void setOrderChargeback();

        /**
         * 确认修改订单
         */
         void setOrderOK(String content);
    }
    public void setDialogListener(DialogListener dialogListener) {
        this.dialogListener = dialogListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_chargeback);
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
        etContent.setHint("请输入退单原因！");
        // Resetting on each start means a reused instance never opens with the previous reason.
        etContent.setText("");
    }

    private void findView() {
        etContent = (EditText) findViewById(R.id.et_charge_content);
        View btOk = findViewById(R.id.bt_ok);
        View btCancel = findViewById(R.id.bt_cancel);
        btCancel.setOnClickListener(this);
        btOk.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_ok:
                if (dialogListener != null) {
                    String content="";
                    if (etContent.getText().toString().trim()!=null) {
                        // There is no emptiness check, so OK with a blank box sends an empty
                        // string to setOrderOK.
                        content = etContent.getText().toString().trim();
                    }
                    dialogListener.setOrderOK(content);
                    dismiss();
                }
                break;
            case R.id.bt_cancel:
                if (dialogListener != null) {
                    // Cancel reports setOrderChargeback rather than only closing the dialog.
                    dialogListener.setOrderChargeback();
                    dismiss();
                }
                break;
            default:
                break;
        }
    }

    public ChargebackDialog(Context context) {
        super(context, R.style.myDialogTheme);
    }
}
