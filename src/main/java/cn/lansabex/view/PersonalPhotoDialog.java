/*
 * A dialog offering three buttons: take a photo, choose from the albums, or cancel. Each button
 * dismisses the dialog first, then the photo and album buttons call the matching dialogListener
 * method if one is set. Any ACTION_DOWN that reaches the dialog's own onTouchEvent, rather than a
 * button, also closes it. The window is stretched to full width with a content-sized height.
 */
package cn.lansabex.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import cn.lansabex.yrkj.R;

public class PersonalPhotoDialog extends Dialog implements View.OnClickListener {

    /**
     * Optional: without it, the buttons still close the dialog but report nothing.
     */
    private dialogListener dialogListener;

    /**
     * Lets the caller pick the theme, while the single-argument constructor uses myDialogTheme.
     */
    public PersonalPhotoDialog(Context context, int theme) {
        super(context, theme);
    }

    public PersonalPhotoDialog(Context context) {
        super(context, R.style.myDialogTheme);
    }

    public void setDialogListener(PersonalPhotoDialog.dialogListener dialogListener) {
        this.dialogListener = dialogListener;
    }

    public interface dialogListener {
        /**
         * 拍照
         */
        void setPhotograph();

        /**
         * 相册
         */
        void setAlbums();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_presonal_photo);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);

        View btPhoto = findViewById(R.id.photograph);
        View btAlbums = findViewById(R.id.albums);
        View btCancel = findViewById(R.id.cancel);
        btCancel.setOnClickListener(this);
        btPhoto.setOnClickListener(this);
        btAlbums.setOnClickListener(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A press that no view in the dialog consumes closes the dialog on ACTION_DOWN and is
        // reported as unhandled. Other actions go to the default Dialog handling.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            dismiss();
            return false;
        } else {
            return super.onTouchEvent(event);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.photograph:
                // The callback runs after dismiss, so the listener is invoked once the dialog is
                // already closing.
                dismiss();
                if (dialogListener != null) {
                    dialogListener.setPhotograph();
                }
                break;
            case R.id.albums:
                dismiss();
                if (dialogListener != null) {
                    dialogListener.setAlbums();
                }
                break;
            case R.id.cancel:
                // Cancel only closes the dialog and sends no callback.
                dismiss();
                break;
            default:
                break;
        }
    }
}
