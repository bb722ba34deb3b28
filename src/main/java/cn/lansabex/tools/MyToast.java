package cn.lansabex.tools;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.lansabex.yrkj.R;

public class MyToast {

    /**
     * One Toast object is reused, so repeated calls update it instead of creating a new one each
     * time. It is tied to the application, so no screen is kept alive by it.
     */
    private static Toast result = null;

    public static void ShowMyToast(Context context, String s ) {
        if (context != null) {
            if (result == null) {
                result = new Toast(context.getApplicationContext());
            }
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.layout_toast, null);
            TextView tv=(TextView)v.findViewById(R.id.textView1);
            Drawable drawable = tv.getBackground();
            // textView1 in the layout must have a background, or this throws NullPointerException.
            // 200 of 255 leaves it partly transparent.
            drawable.setAlpha(200);
            tv.setText(s);
            result.setView(v);
            result.setDuration(Toast.LENGTH_SHORT);
            // Placed at the bottom, raised 200 px.
            result.setGravity(Gravity.BOTTOM, 0, 200);
            
            result.show();
        }
    }
    
    public static void ShowToast(Context context, String message ) {
        if (context != null) {
        	Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }
    
    
}
