/*
 * A dialog for editing an order's unloading destination, contact person and phone number. The
 * OrderInfo is passed to the constructor, and findView pre-fills the fields from it when onCreate
 * runs. OK validates the fields in order and stops at the first failure with a toast, leaving the
 * dialog open. On success it closes and hands the three strings to the ModifyListener. Cancel only
 * closes the dialog.
 */
package cn.lansabex.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import cn.lansabex.mode.OrderInfo;
import cn.lansabex.tools.MyToast;
import cn.lansabex.tools.Tools;
import cn.lansabex.yrkj.R;

public class ModifyDialog extends Dialog implements View.OnClickListener {

    ModifyListener listener;

    public void setDialogListener(ModifyListener listener){
        this.listener = listener;
    }

    private EditText etDestination;
    private EditText etPeople;
    private EditText etTel;

    /**
     * This must be non-null, because findView calls its three getters while onCreate runs.
     */
    private OrderInfo orderInfo;

    public interface ModifyListener {
        void getModify(String destination,String people,String tel);
    }


    public ModifyDialog(Context context,OrderInfo orderInfo) {
        super(context, R.style.myDialogTheme);
        this.orderInfo = orderInfo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_modify_address);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);
        setCanceledOnTouchOutside(false);
        findView();
    }

    private void findView(){
        etDestination=(EditText)findViewById(R.id.et_destination);
        etPeople=(EditText)findViewById(R.id.et_dock_people);
        etTel=(EditText)findViewById(R.id.et_tel);
        View btOK = findViewById(R.id.bt_ok);
        View btCancel = findViewById(R.id.bt_cancel);

        // Each field is pre-filled only when the order's value is non-empty, with the cursor
        // placed at the end of the text. Because this runs from onCreate, it happens once per
        // instance, so showing the dialog again keeps whatever the user last typed.
        if (!TextUtils.isEmpty(orderInfo.getDestinationDesc())) {
            etDestination.setText(orderInfo.getDestinationDesc()+"");
            etDestination.setSelection(orderInfo.getDestinationDesc().length());
        }
        if (!TextUtils.isEmpty(orderInfo.getContactName())) {
            etPeople.setText(orderInfo.getContactName()+"");
            etPeople.setSelection(orderInfo.getContactName().length());
        }
        if (!TextUtils.isEmpty(orderInfo.getContactTel())) {
            etTel.setText(orderInfo.getContactTel());
            etTel.setSelection(orderInfo.getContactTel().length());
        }

        btCancel.setOnClickListener(this);
        btOK.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bt_ok:
                // Unlike the password dialog, these checks use the untrimmed text, so a field
                // holding only spaces counts as filled.
                if (TextUtils.isEmpty(etDestination.getText().toString())) {
                    MyToast.ShowMyToast(getContext(), "卸车地址不能为空！");
                    break;
                }
                if (TextUtils.isEmpty(etPeople.getText().toString())) {
                    MyToast.ShowMyToast(getContext(), "对接人不能为空！");
                    break;
                }
                if (TextUtils.isEmpty(etTel.getText().toString())) {
                    MyToast.ShowMyToast(getContext(), "联系电话不能为空！");
                    break;
                }
                // The number is accepted if either Tools.isMobileNO or Tools.isPhone accepts it.
                if (!Tools.isMobileNO(etTel.getText().toString()) && !Tools.isPhone(etTel.getText().toString())) {
                    MyToast.ShowMyToast(getContext(), "请输入有效的手机号码或者电话号码！");
                    break;
                }
                // The dialog closes before the listener runs, and the three field strings are
                // passed exactly as typed.
                dismiss();
                if (listener != null) {
                    listener.getModify(etDestination.getText().toString(),etPeople.getText().toString(),etTel.getText().toString());
                }
                break;
            case R.id.bt_cancel:
                dismiss();
                break;
            default:
                break;
        }
    }

}
