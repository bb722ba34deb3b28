/*
 * Sizes views, images and compound drawables to the screen by scaling design sizes from a 750x1334
 * layout, or 720 wide for setImageParams, against SdsApplication's screen width and height. All of
 * the scaling uses integer math, so results are truncated. Most methods that take a drawable id
 * read it as a BitmapDrawable, scale the bitmap and then change the view's layout params. Small
 * helpers convert between dp and px, clip a bitmap to a circle, and recompress a bitmap as JPEG
 * until it is near 300 KB.
 */
package cn.lansabex.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lansabex.application.SdsApplication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class ImageTools {

	/**
	 * Draws an anti-aliased filled circle on a blank pixels x pixels bitmap, then draws the source
	 * with SRC_IN so that source pixels survive only inside the circle. The source is drawn at 0,0
	 * without scaling, so only its top-left pixels x pixels area can show.
	 */
	public static	Bitmap 	createCircleImage(Bitmap bitmap,int pixels)
	{
		   Paint paint = new Paint();  
	        paint.setAntiAlias(true);  
	        Bitmap  canvasBitmap=Bitmap.createBitmap(pixels, pixels, Bitmap.Config.ARGB_8888);
	        Canvas canvas = new Canvas(canvasBitmap);
	        canvas.drawCircle(pixels/2, pixels/2, pixels/2, paint);
	        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
	        canvas.drawBitmap(bitmap, 0, 0, paint);
			return    canvasBitmap;
	}
	
	/**
	 * Sets the view's height so the drawable's aspect ratio holds at full screen width. For
	 * example, a 1080 px screen and a 750x300 image give 1080*300/750 = 432.
	 */
	public static	void 	setImageTitle(Context context,int  id,View one)
	{
		Drawable db = context.getResources().getDrawable(id);
		BitmapDrawable bt=(BitmapDrawable)db;
		Bitmap bm=bt.getBitmap();
        int w=bm.getWidth();
        int h=bm.getHeight(); 
		 
		LayoutParams p = one.getLayoutParams();
		p.height=SdsApplication.getScreenWidth()*h/w;
		 
		one.setLayoutParams(p);
	}
	/**
	 * Example: on a 1080 px wide screen, size 30 becomes 1080*30/750 = 43.2, truncated to 43.
	 */
	public 	static int setPaddingWidth(int size)
	{
		return SdsApplication.getScreenWidth()*size/750;
	}
	public 	static int setPaddingHeight(int size)
	{
		return SdsApplication.getScreenHeight()*size/1334;
	}
    /**
     * The view is made three times the scaled size, and padding equal to one scaled size on each
     * side leaves the scaled bitmap a centre area of exactly that size. The view must be an
     * ImageView.
     */
    public  static  void setImageViewHome(Context context,int width,int height,View view,int path)
    {
		Drawable db = context.getResources().getDrawable(path);
		BitmapDrawable bt=(BitmapDrawable)db;
		Bitmap bm=bt.getBitmap();
		LayoutParams p = view.getLayoutParams();
		int pawidth=SdsApplication.getScreenWidth()*width/750;
		int paheight=SdsApplication.getScreenHeight()*height/1334;
		p.width=pawidth*3;
		p.height=paheight*3;
		Bitmap newbm = Bitmap.createScaledBitmap(bm, pawidth, paheight,true);
		ImageView iv=(ImageView)view;
		iv.setImageBitmap(newbm); 
		view.setLayoutParams(p);
		view.setPadding(pawidth, paheight, pawidth, paheight);
    }

    public  static  void setImageView(Context context,int width,int height,View view,int path)
    {
		Drawable db = context.getResources().getDrawable(path);
		BitmapDrawable bt=(BitmapDrawable)db;
		Bitmap bm=bt.getBitmap();
		 
		LayoutParams p = view.getLayoutParams();
		 
		int pawidth=SdsApplication.getScreenWidth()*width/750;
		int paheight=SdsApplication.getScreenHeight()*height/1334;
		p.width=pawidth;
		p.height= paheight;
		// The bitmap is scaled to the same width and height just put into p; the params object is
		// changed in place without a setLayoutParams call.
		Bitmap newbm = Bitmap.createScaledBitmap(bm, p.width, p.height,true);
		ImageView iv=(ImageView)view;
		iv.setImageBitmap(newbm); 
    }
    
    /**
     * Same scaling as setImageView but leaves the layout params alone and returns the scaled
     * height.
     */
    public  static  int setImageHeight(Context context,int width,int height,View view,int path)
    {
		Drawable db = context.getResources().getDrawable(path);
		BitmapDrawable bt=(BitmapDrawable)db;
		Bitmap bm=bt.getBitmap();
		 
		int pawidth=SdsApplication.getScreenWidth()*width/750;
		int paheight=SdsApplication.getScreenHeight()*height/1334;
		Bitmap newbm = Bitmap.createScaledBitmap(bm, pawidth, paheight,true);
		ImageView iv=(ImageView)view;
		iv.setImageBitmap(newbm); 
		return paheight;
    }

	/**
	 * Sizes the drawable through its bounds and shows it below the TextView's text, replacing any
	 * other compound drawables.
	 */
	public static void setTvDrawable(Context context, int width, int height, View view, int path)
	{
		Drawable db = context.getResources().getDrawable(path);
        db.setBounds(0, 0, SdsApplication.getScreenWidth()*width/750, SdsApplication.getScreenHeight()*height/1334);
        TextView tv=(TextView)view;
		tv.setCompoundDrawables(null, null, null, db); 
	}
	
	/**
	 * loc picks the side: 1 left, 2 top, 3 right, 4 bottom, and any other value leaves the
	 * drawables unchanged. A null path sets that side to no drawable. The returned width is scaled
	 * only when path is non-null, otherwise the caller's design width comes back unchanged.
	 */
	public static int setTvDrawable(Context context, int width, int height, View view, Integer path,int loc)
	{
		Drawable db=null;
		if(path!=null){
			 db = context.getResources().getDrawable(path);
				width=SdsApplication.getScreenWidth()*width/750;
			        db.setBounds(0, 0, width, SdsApplication.getScreenHeight()*height/1334);
			}
        TextView tv=(TextView)view;
        
        
        
		switch (loc) {
		case 1:
			tv.setCompoundDrawables(db, null, null, null); 
			break;
		case 2:
			tv.setCompoundDrawables(null, db, null, null); 
			break;
		case 3:
			tv.setCompoundDrawables(null, null, db, null); 
			break;
		case 4:
			tv.setCompoundDrawables(null, null, null, db); 
			break;
		default:
			break;
		}
		return width;
		
	}
	
	
	/**
	 * Only width and view are used; the height scales the same way in setViewHeight.
	 */
	public static void setViewWidth(Context context, int width, int height, View view, int path)
	{
		LayoutParams p = view.getLayoutParams();
		p.width=SdsApplication.getScreenWidth()*width/750;
		view.setLayoutParams (p);   	
	}
	
	public static void setViewHeight(Context context, int width, int height, View view, int path)
	{
		LayoutParams p = view.getLayoutParams();
		p.height=SdsApplication.getScreenHeight()*height/1334;
		view.setLayoutParams (p);   	
	}

	public static void setImageViewOnClick(Context context, int width, int height, View view, int path)
	{
	    LayoutParams p = view.getLayoutParams();
		p.width=SdsApplication.getScreenWidth()*width/750;
		p.height=SdsApplication.getScreenHeight()*height/1334;
		view.setLayoutParams (p);   	
	}
	/**
	 * Width scales to the screen and the height becomes WRAP_CONTENT.
	 */
	public static void setImageBg(Context context, int width, int height, View view, int path)
	{
	    LayoutParams p = view.getLayoutParams();
		p.width=SdsApplication.getScreenWidth()*width/750;
		p.height=LayoutParams.WRAP_CONTENT;
		view.setLayoutParams (p);   	
	}
	
	/**
	 * Width and height both scale by screen width over 720, so the aspect ratio is kept. With
	 * isd2p the bitmap's pixel sizes are first run through dip2px.
	 */
	public static void setImageParams(Context context,int path,View view,boolean isd2p)
	{
		Drawable db = context.getResources().getDrawable(path);
		BitmapDrawable bt=(BitmapDrawable)db;
		Bitmap bm=bt.getBitmap();
		int w=0;
		int h=0;
		if(isd2p){
			w=dip2px(context,bm.getWidth());
			h=dip2px(context,bm.getHeight());
		}else{
			w=bm.getWidth();
			h=bm.getHeight();
		}
		LayoutParams p = view.getLayoutParams();
		p.width=SdsApplication.getScreenWidth()*w/720;
		p.height=SdsApplication.getScreenWidth()*h/720;
		view.setLayoutParams (p);   	
	}
	/**
	 * Multiplies by densityDpi/160 and rounds. For example, 10 dp at 480 dpi gives 10*3+0.5,
	 * truncated to 30 px.
	 */
	public static int dip2px(Context context, float dipValue)
	{
		float scale=context.getResources().getDisplayMetrics().densityDpi;
		return (int)(dipValue * (scale /(float)DisplayMetrics.DENSITY_DEFAULT)+0.5f);
	}
	/**
	 * Inverse of dip2px: 30 px at 480 dpi gives 30*160/480+0.5, truncated to 10.
	 */
	public static int px2dp(Context context, float pxValue)
	{
		float scale=context.getResources().getDisplayMetrics().densityDpi;
		return (int)(pxValue * (float)DisplayMetrics.DENSITY_DEFAULT/scale+0.5f);
	}
	
	/**
	 * Returns a bitmap decoded from the JPEG bytes of the last pass. The size test uses whole KB
	 * by integer division, so 308223 bytes reads as 300 and ends the loop.
	 */
	public static	Bitmap	changeImage(Bitmap image){
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int options = 100;
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		// Each pass compresses at the current quality and only then lowers it by 10, so the first
		// pass repeats quality 100. Quality 0 is the last pass, whatever the size.
		while(((baos.toByteArray().length)/1024)>300 && options>=0){
			baos.reset();
			image.compress(Bitmap.CompressFormat.JPEG, options, baos);
			options-=10;
		}
		ByteArrayInputStream isBm = new ByteArrayInputStream(
				baos.toByteArray());
		return BitmapFactory.decodeStream(isBm, null, null);
	}
	
}
