/*
 * A dialog for picking an order reason from three radio options, where the third option enables a
 * free-text box, with two outcomes. OK sends the reason string to setOrderOK, and cancel calls
 * setOrderChargeback. The `content` field is the shared state between the steps: onStart resets
 * it, onCheckedChanged updates it on each selection, and onClick reads it. onCreate must bind the
 * views through findView before onStart touches radio0 and etContent. A listener has to be set,
 * because without one neither button does anything, not even dismiss.
 */
package cn.lansabex.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.lansabex.tools.MyToast;
import cn.lansabex.yrkj.R;

public class CancelOrderDialog extends Dialog implements View.OnClickListener,RadioGroup.OnCheckedChangeListener {

    /**
     * The listener for the OK and cancel callbacks. While it is null, both buttons are ignored and
     * the dialog stays open, since touching outside is also turned off.
     */
    DialogListener dialogListener;

    private EditText etContent;
    private RadioButton radio0,radio1,radio2;
    /**
     * The reason that OK sends. onStart sets it to the first label, onCheckedChanged replaces it
     * on each new selection, and for the third option the text box overwrites it when OK passes
     * its check.
     */
    private String content = "";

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
        setContentView(R.layout.dialog_cancel_order);
        // Stretches the window to the full screen width with a content-sized height. Touches
        // outside do not close it, so only the two buttons can.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);
        setCanceledOnTouchOutside(false);
        // Views must be bound here, because onStart reads radio0 and etContent right after.
        findView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        content = radio0.getText().toString();  //默认第一个RadioButton的值
        // The content is set directly on the line above because setChecked does not call
        // onCheckedChanged when the first button is already checked, for example when the dialog
        // is reopened with it left selected.
        radio0.setChecked(true);  //默认选中第一个RadioButton
        etContent.setHint("其他原因...");
        etContent.setHintTextColor(Color.parseColor("#b5b5b5"));
        // Clearing the box on every start means a reopened dialog shows no text left over from the
        // last use.
        etContent.setText("");
    }

    private void findView() {
        etContent = (EditText) findViewById(R.id.et_charge_content);
        View btOk = findViewById(R.id.bt_ok);
        View btCancel = findViewById(R.id.bt_cancel);
        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radioGroup1);
        radio0 = (RadioButton) findViewById(R.id.radio0);
        radio1 = (RadioButton) findViewById(R.id.radio1);
        radio2 = (RadioButton) findViewById(R.id.radio2);
        btCancel.setOnClickListener(this);
        btOk.setOnClickListener(this);
        radioGroup.setOnCheckedChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_ok:
                if (dialogListener != null) {
                    // With the third option the box is read again here, so the reason as last edited
                    // is sent.
                    if (radio2.isChecked()) {
                        // A blank or spaces-only box shows a toast, and the break keeps the dialog
                        // open without calling the listener.
                        if (TextUtils.isEmpty(etContent.getText().toString().trim())) {
                            MyToast.ShowMyToast(getContext(),"请输入其他原因！");
                            break;
                        }else {
                            content = etContent.getText().toString().trim();
                        }
                    }
                    // For the first two options this sends the trimmed label stored by
                    // onCheckedChanged, or the untrimmed label set in onStart if the selection
                    // never changed.
                    dialogListener.setOrderOK(content);
                    dismiss();
                }
                break;
            case R.id.bt_cancel:
                if (dialogListener != null) {
                    // Cancel does more than close the dialog: it reports setOrderChargeback to the
                    // listener, then dismisses.
                    dialogListener.setOrderChargeback();
                    dismiss();
                }
                break;
            default:
                break;
        }
    }

    public CancelOrderDialog(Context context) {
        super(context, R.style.myDialogTheme);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Only the third option enables the text box and switches its hint colour. Any other
        // choice disables the box but keeps whatever text it holds.
        if (checkedId == radio2.getId()) {
            etContent.setEnabled(true);
            etContent.setHintTextColor(Color.parseColor("#9f9e9e"));
        }else {
            etContent.setEnabled(false);
            etContent.setHintTextColor(Color.parseColor("#b5b5b5"));
        }
        // Labels are trimmed before use. For the third option the box is read again on OK.
        if (checkedId == radio0.getId()) {
            content = radio0.getText().toString().trim();
        }else if (checkedId == radio1.getId()) {
            content = radio1.getText().toString().trim();
        }else if (checkedId == radio2.getId()) {
            content = etContent.getText().toString().trim();
        }
    }
}
