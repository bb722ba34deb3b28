/*
 * Loads images from a URL into ImageViews through three tiers: a memory cache held by each loader,
 * a file cache shared by all loaders, and the network. DisplayImage records the latest URL for
 * each view, serves memory hits at once on the caller's thread, and otherwise submits a
 * PhotosLoader to a shared five-thread pool. That task reads or downloads the file via getBitmap,
 * decodes it downsampled in decodeFile, stores it in memory and posts a BitmapDisplayer to the
 * view's Activity. imageViewReused compares against the recorded URL, so results for a view that
 * has since been given another URL are dropped. getLogBitmap offers the same lookup with a
 * callback instead of a view.
 */
package cn.lansabex.imagcache;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.lansabex.application.SdsApplication;
import cn.lansabex.tools.PictureUtil;
import cn.lansabex.tools.Tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ImageLoader {
    
    private MemoryCache memoryCache=new MemoryCache();
    
    /**
     * Latest requested URL per view. It is written on the caller's thread and read from pool and
     * UI threads, hence the synchronized wrapper. Weak keys let a discarded view drop out, after
     * which its pending tasks see no tag and stop.
     */
    private Map<ImageView, String> imageViews=Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    
    private static ExecutorService executorService; 
    
    // 进度条
    private Dialog dialog;
    
    /**
     * Used twice in decodeFile: as a file-size threshold in KB and as a minimum for the halved
     * width and height in pixels.
     */
    private int REQUIRED_SIZE=100;    //控制图片大小
    
    /**
     * Static, so every loader uses whichever FileCache was built last by the constructor or
     * getInstance.
     */
    private static AbstractFileCache fileCache;
    
    private static ImageLoader imageLoader = null;
    
    OnLoaderEndListener listener;
    
    DownImage downImage;
    
    public void setDialog(Dialog progress) {
        this.dialog = progress;
    }

    public ImageLoader setOnLoaderEndListener(OnLoaderEndListener listener) {
        this.listener = listener;
        return this;
    }

    public void setREQUIRED_SIZE(int rEQUIRED_SIZE) {
        REQUIRED_SIZE = rEQUIRED_SIZE;
    }
    
    /**
     * Every call builds a new FileCache and sets REQUIRED_SIZE back to 150. A size set earlier
     * through setREQUIRED_SIZE does not survive the next getInstance call. The five-thread pool is
     * made once and shared by every loader.
     */
    public static ImageLoader getInstance(Context context) {
        if(null==imageLoader)
            imageLoader = new ImageLoader(context);
        fileCache=new FileCache(context);
        if(null==executorService)
            executorService=Executors.newFixedThreadPool(5);    //缺省开5个线程
        imageLoader.setREQUIRED_SIZE(150);
        return imageLoader;
    }

    public ImageLoader(Context context){
        fileCache=new FileCache(context);
        if(null==executorService)
            executorService=Executors.newFixedThreadPool(5);
    }
    
    //下载图标
    public void DisplayImage(String url, ImageView imageView, 
            boolean loadOnlyFromCache, boolean isRound, boolean isAdaptation) {
        // Recorded before any lookup, so a task still running for this view's previous URL fails
        // imageViewReused and never overwrites it.
        imageViews.put(imageView, url);
        Bitmap bitmap=memoryCache.get(url);
        if(bitmap!=null) {
            if(isRound) {
                bitmap = Tools.getRoundedCornerBitmap(bitmap);
                if(isAdaptation) {
                    int bitWidth = bitmap.getWidth();
                    int bitHeight = bitmap.getHeight();
                    int width = SdsApplication.getScreenWidth();
                    // Scales the height so the width would fill the screen at the bitmap's aspect
                    // ratio. Example: a 600x400 bitmap on a 1080-wide screen gives nScale about
                    // 0.556 and a height of 720.
                    double nScale = (double)bitWidth/width;
                    bitHeight = (int)(bitHeight/nScale);
                    ViewGroup.LayoutParams para = imageView.getLayoutParams();
                    // A truncated result of 0 leaves the layout height as it was.
                    if(bitHeight!=0){
                        para.height = bitHeight;
                    }
                    imageView.setLayoutParams(para);
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                }
                imageView.setImageBitmap(bitmap);
            } else {
                if(isAdaptation) {
                    int bitWidth = bitmap.getWidth();
                    int bitHeight = bitmap.getHeight();
                    int width = SdsApplication.getScreenWidth();
                    double nScale = (double)bitWidth/width;
                    bitHeight = (int)(bitHeight/nScale);
                    ViewGroup.LayoutParams para = imageView.getLayoutParams();
                    if(bitHeight!=0){
                        para.height = bitHeight;
                    }
                    imageView.setLayoutParams(para);
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                }
                imageView.setImageBitmap(bitmap);
            }
            
            if(null!=listener)
                listener.loaderImageEnd();
            // Only the cache-hit path reaches here synchronously; a miss with loadOnlyFromCache
            // set shows nothing, calls no listener and leaves the dialog open.
            imageView.setVisibility(View.VISIBLE);
            if(null!=dialog)
                dialog.cancel();
        }
        else
        {
            if(!loadOnlyFromCache)
                queuePhoto(url, imageView, isRound, isAdaptation);
        }
    }
    
    /**
     * 加载摄像头拍摄并保存在本地的图片，本地不存在时按URL加载
     */
    public void DisplayImagePhoto(String url, ImageView imageView, 
            boolean loadOnlyFromCache, boolean isRound, boolean isAdaptation) {
        
        // The text after the last slash becomes the local name, e.g. ".../abc" maps to
        // "picc_abc.jpg" in the album directory.
        int end = url.lastIndexOf("/");
        String photoName=url.substring(end + 1);
        String imageFileName = "picc_" + photoName + ".jpg";
        File f = new File(PictureUtil.getAlbumDir(), imageFileName);
        if (f != null && f.exists()) {
            String imagePath = f.getAbsolutePath();
            // This branch decodes on the calling thread and uses neither the memory cache nor the
            // view map.
            Bitmap bitmap1=PictureUtil.getSmallBitmap(imagePath);
            imageView.setImageBitmap(bitmap1);
        }
        else {
            Log.e("图片不存在", "图片不存在");
            DisplayImage(url, imageView, loadOnlyFromCache, isRound, isAdaptation);
        }
    }
    
    public Bitmap getMemoryBitmap(String url) {
        return memoryCache.get(url);
    }
    
    /**
     * Returns null when the file cache holds no file for the URL.
     */
    public String getImageFile(String url) {
        File f=fileCache.getFile(url);
        String imagePath = null;
        if( f != null && f.exists())
            imagePath = f.getAbsolutePath();
        return imagePath;
    }
    
    private void queuePhoto(String url, ImageView imageView, boolean isRound, boolean isAdaptation)
    {
        PhotoToLoad p=new PhotoToLoad(url, imageView);
        executorService.submit(new PhotosLoader(p, isRound, isAdaptation));
    }
    
    private Bitmap getBitmap(String url) 
    {
        // The cached file doubles as the download target below, so a fresh download and a cache
        // hit are both decoded from disk with the same downsampling.
        File f=fileCache.getFile(url);
        Bitmap b=null;
        if(f!=null&&f.exists())
            b=decodeFile(f);
        if(b!=null)
            return b;
        
        //from web
        try {
            
            URL imageUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection)imageUrl.openConnection();
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            // Both timeouts are 30 seconds. Any failure, including a non-success response raised
            // by getInputStream, ends in the catch and a null result.
            conn.setInstanceFollowRedirects(true);
            InputStream is = conn.getInputStream();
            OutputStream os = new FileOutputStream(f);
            CopyStream(is, os);
            os.close();
            is.close();
            Bitmap bitmap = decodeFile(f);
            conn.disconnect();
            return bitmap;
            
        } catch (Exception ex) {
            Log.e("", "getBitmap catch Exception...\nmessage = " + ex.getMessage());
            // A partly written file is no cached image.
            f.delete();
            return null;
        }
    }
    
    /**
     * 概况：先读取图片尺寸，再根据文件大小和尺寸将缩放比例逐次折半，
     * 最后按该比例解码缩小后的图片
     * @param f 调用的文件
     * @return Bitmap的信息
     */
    private Bitmap decodeFile(File f)
    {
        Bitmap bitmap = null;
        try
        {
            //BitmapFactory.Options用于读取Bitmap的基础值和解码配置
            BitmapFactory.Options o=new BitmapFactory.Options();
            o.inJustDecodeBounds=true;
            //decodeStream为第一个参数为FileInputStream文件流（传统的文件流），第三个参数是o---BitmapFactory.Options类 对象
            FileInputStream in=new FileInputStream(f);
            BitmapFactory.decodeStream(in,null,o);
            in.close();
            //确定实际展示图片大小
            int width_tmp=o.outWidth, height_tmp=o.outHeight;
            
            // Size in whole KB, e.g. 800 KB. It stays fixed during the loop, so a file under
            // REQUIRED_SIZE KB always decodes at scale 1.
            int imageSize=(int)(f.length()/1024.0);
            int scale=1;
            while(true)
            {
                // Worked example with REQUIRED_SIZE 150 and an 800 KB 1600x1200 file: halving
                // passes at 800x600, 400x300 and 200x150 (150 is not below 150), then stops at
                // 100x75, giving scale 8 and a roughly 200x150 bitmap.
                if(imageSize<REQUIRED_SIZE||width_tmp/2<REQUIRED_SIZE||height_tmp/2<REQUIRED_SIZE)
                break;
                width_tmp/=2;
                height_tmp/=2;
                scale*=2;
            }
            
            //decode with inSampleSize
            BitmapFactory.Options o2=new BitmapFactory.Options();
            // A power of two, so the decoder samples every scale-th pixel without rounding the
            // factor.
            o2.inSampleSize=scale;
            in=new FileInputStream(f);
            bitmap = BitmapFactory.decodeStream(in,null,o2);
            in.close();
        } catch (IOException e) {}
        return bitmap;
    }
    
    //Task for the queue
    private class PhotoToLoad
    {
        public String url;
        public ImageView imageView;
        
        public PhotoToLoad(String u,ImageView i)
        {
            url=u; 
            imageView=i;
        }
    }
    
    class PhotosLoader implements Runnable {
        PhotoToLoad photoToLoad;
        boolean isRound = false;
        boolean isAdaptation = false;
        
        PhotosLoader(PhotoToLoad photoToLoad, boolean isRound, boolean isAdaptation) {
            this.photoToLoad=photoToLoad;
            this.isRound = isRound;
            this.isAdaptation = isAdaptation;
        }
        
        @Override
        public void run() {
            // Skips the download if the view was reassigned while this task waited in the queue.
            if(imageViewReused(photoToLoad))
                return;
            Bitmap bmp=getBitmap(photoToLoad.url);
            // Cached even when the view has moved on, so a later request for this URL is a memory
            // hit.
            memoryCache.put(photoToLoad.url, bmp);
            if(imageViewReused(photoToLoad))
                return;
            BitmapDisplayer bd=new BitmapDisplayer(bmp, photoToLoad, isRound, isAdaptation);
            // The view's context must be an Activity; the cast throws otherwise. Display is posted
            // to the UI thread because views may only be touched there.
            Activity a=(Activity)photoToLoad.imageView.getContext();
            a.runOnUiThread(bd);
        }
    }
    
    //Used to display bitmap in the UI thread
    class BitmapDisplayer implements Runnable
    {
        Bitmap bitmap;
        PhotoToLoad photoToLoad;
        boolean isRound = false;
        boolean isAdaptation = false;
        
        public BitmapDisplayer(Bitmap b, PhotoToLoad p, boolean isRound, boolean isAdaptation) {
            bitmap=b;
            photoToLoad=p;
            this.isRound = isRound;
            this.isAdaptation = isAdaptation;
        }
        
        public void run() {
            // Checked again on the UI thread, since the view can be reassigned between posting and
            // running.
            if(imageViewReused(photoToLoad))
                return;
            if(bitmap!=null) {
                if(isRound) {
                    bitmap = Tools.getRoundedCornerBitmap(bitmap);
                    if(isAdaptation) {
                        int bitWidth = bitmap.getWidth();
                        int bitHeight = bitmap.getHeight();
                        int width = SdsApplication.getScreenWidth();
                        double nScale = (double)bitWidth/width;
                        bitHeight = (int)(bitHeight/nScale);
                        ViewGroup.LayoutParams para = photoToLoad.imageView.getLayoutParams();
                        para.height = bitHeight;
                        photoToLoad.imageView.setLayoutParams(para);
                        photoToLoad.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    }
                    photoToLoad.imageView.setImageBitmap(bitmap);
                } else {
                    if(isAdaptation) {
                        int bitWidth = bitmap.getWidth();
                        int bitHeight = bitmap.getHeight();
                        int width = SdsApplication.getScreenWidth();
                        double nScale = (double)bitWidth/width;
                        bitHeight = (int)(bitHeight/nScale);
                        ViewGroup.LayoutParams para = photoToLoad.imageView.getLayoutParams();
                        if(bitHeight!=0){
                            para.height = bitHeight;
                        }
                        photoToLoad.imageView.setLayoutParams(para);
                        photoToLoad.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    }
                    photoToLoad.imageView.setImageBitmap(bitmap);
                }
                
                if(null!=listener)
                    listener.loaderImageEnd();
                
                photoToLoad.imageView.setVisibility(View.VISIBLE);
            }
            else  {
                if(null!=listener)
                    listener.loaderImageFailed();
            }
            // The dialog closes on success and failure alike.
            if(null!=dialog)
                dialog.cancel();
        }
    }
    
    boolean imageViewReused(PhotoToLoad photoToLoad)
    {
        String tag=imageViews.get(photoToLoad.imageView);
        // A missing tag (view collected or never registered) counts as reused, so the result is
        // discarded.
        if(tag==null||!tag.equals(photoToLoad.url))
            return true;
        return false;
    }
    
    //删除单个图片的缓存
    public void deleteImage(String url) {
        File f=fileCache.getFile(url);
        if(f!=null&&f.exists())
            fileCache.deleteImage(f.toString());
    }
    
    public void clearCache() {
        memoryCache.clear();
        // Unlike clearMemoryCache, this also drops files on disk, so later loads hit the network
        // again.
        fileCache.clear();
    }
    
    //清除缓存
    public void clearMemoryCache() {
        memoryCache.clear();
    }
    
    /**
     * Copies in 1024-byte chunks until end of stream. Errors are logged and passed on, so a
     * partial copy is not taken for a whole one. Neither stream is closed here.
     */
    public static void CopyStream(InputStream is, OutputStream os) throws IOException
    {
        try
        {
            final int buffer_size=1024;
            byte[] bytes=new byte[buffer_size];
            while(true)
            {
                int count=is.read(bytes, 0, buffer_size);
                if(count==-1)
                    break;
                os.write(bytes, 0, count);
            }
        }
        catch(Exception e){
            Log.e("", "CopyStream catch Exception...");
            throw e;
        }
    }
    
    public interface OnLoaderEndListener {
        public void loaderImageEnd();
        public void loaderImageFailed();
    }
    
    public interface DownImage {
        public void imageLoader(Bitmap bitmap);
    }
    
    public ImageLoader setLoader(DownImage downImage) {
        this.downImage = downImage;
        return this;
    }
    
    /**
     * Requires setLoader to have been called first. The callback runs on the caller's thread for
     * memory and file hits, and on a new thread for downloads.
     */
    public void getLogBitmap(final String imagePath) {
        
        final Bitmap bitmap=memoryCache.get(imagePath);
        if(bitmap != null) {  //内存中有图片
            downImage.imageLoader(bitmap);
            return;
        }
        final File f=fileCache.getFile(imagePath);
        Bitmap b=null;
        if(f!=null&&f.exists())
            b=decodeFile(f);
        if(b!=null) {   //文件缓存中保存有该图片  
            downImage.imageLoader(b);
            return ;
        }
        
        //from web
        new Thread(new Runnable() {
            
            @Override
            public void run() {
                Bitmap pic = null;
                try {
                    // Only spaces are escaped before HttpGet parses the URL.
                    String fullUrl = imagePath.replaceAll(" ", "%20");
                    HttpGet getRequest = new HttpGet(fullUrl);
                    HttpClient client = new DefaultHttpClient();
                    HttpResponse getResponse = client.execute(getRequest);
                    HttpEntity entity = getResponse.getEntity();
                    InputStream is = entity.getContent();
                    OutputStream os = new FileOutputStream(f);
                    CopyStream(is, os);
                    os.close();
                    is.close();
                    pic = decodeFile(f);
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                    // The callback receives null on failure, so implementations must handle a null
                    // bitmap.
                    downImage.imageLoader(null);
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                    // A partly written file is no cached image.
                    f.delete();
                    downImage.imageLoader(null);
                    return;
                }
                
                downImage.imageLoader(pic);
                // Stored after the callback, so a repeat request made inside the callback still
                // misses memory and falls to the file cache.
                memoryCache.put(imagePath, pic);
            }
        }).start();
    }
    
}
