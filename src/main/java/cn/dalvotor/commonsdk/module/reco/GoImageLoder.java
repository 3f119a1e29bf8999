/*
 * Loads an image from a URL into an ImageView, with a file cache in the app's external files
 * directory go_img named by EncoderUtil.encodeByMD5 of the URL. bindBitmap checks the cache on the
 * caller's thread and decodes there on a hit; on a miss a new thread downloads, stores and decodes
 * the bytes. Either way a LoaderResult message carries the bitmap, view and listener to a
 * main-looper handler, which sets the image. Each build returns a new instance with no memory
 * cache.
 */
package cn.dalvotor.commonsdk.module.reco;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;

import com.dalvotor.utils.util.EncoderUtil;
import cn.dalvotor.commonsdk.util.log.FLogger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class GoImageLoder {
    private Context mContext;
    public GoImageLoderListener listener;
    /**
     * The handler is bound to the main looper, so handleMessage runs on the UI thread whichever
     * thread built the loader or sent the message.
     */
    private Handler mMainHandler=new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            LoaderResult result=(LoaderResult) msg.obj;
            try {
                result.imageView.setImageBitmap(result.bitmap);
                FLogger.d("dalvotor_common", "绑定图片");
            }catch (Exception e){
                if(result.listener!=null){
                    result.listener.onLoadFailed();
                }
                FLogger.Ex(e);
            }

        }
    };
    private GoImageLoder(Context context){
              // Only the application context is kept, so a loader that outlives a screen does not
              // hold on to that screen.
              this.mContext=context.getApplicationContext();
    }
    public static GoImageLoder build(Context context){
        return new GoImageLoder(context);
    }
    /**
     * 绑定图片
     */
    public  void bindBitmap(final String url, final ImageView imageView,GoImageLoderListener listener){
        String md5Name= EncoderUtil.encodeByMD5(url);
        // Reading and decoding run on the calling thread. A file that exists but does not decode
        // returns null and is treated as a miss, so the image is downloaded again.
        Bitmap bitmap=loadBitmapFromLocal(md5Name);
        if(bitmap!=null){
            FLogger.i("dalvotor_common","使用本地的图片");
            Message message=new Message();
            message.obj=new LoaderResult(imageView,bitmap,listener);
            mMainHandler.sendMessage(message);
            return;
        }

         FLogger.d("dalvotor_common", "本地无缓存文件,从网络下载");
         new Thread(new Runnable() {
             @Override
             public void run() {
                 byte[] bytes = getByteArrayFromWeb(url);
                 if(bytes!=null&&bytes.length>0) {
                     // The bytes are stored before the decode check, so a response that is not an
                     // image is cached too; on the next call it fails to decode in
                     // loadBitmapFromLocal and causes a fresh download.
                     writeFileToStorage(md5Name, bytes);
                     Bitmap bitmap=BitmapFactory.decodeByteArray(bytes,0,bytes.length);
                     // Callbacks from this thread run off the main thread, so a listener that
                     // touches views must post back to the UI thread itself.
                     if(bitmap==null&&listener!=null){
                         listener.onLoadFailed(); // 返回的内容不是图片
                         return;
                     }
                     Message message=new Message();
                     message.obj=new LoaderResult(imageView,bitmap,listener);
                     mMainHandler.sendMessage(message);
                 }else{
                     // This branch covers non-200 responses, network exceptions and empty bodies
                     // alike.
                     if(listener!=null){
                          listener.onLoadFailed();
                     }
                 }
             }
         }).start();

    }

    /***
     * 网络上获取byte[]数据
     */
    public byte[] getByteArrayFromWeb(String url){
        HttpURLConnection urlConnection=null;
        InputStream inputStream=null;
        ByteArrayOutputStream baos=null;
        try {
             // Only the connect timeout is set, to 5000 ms; no timeout is set here for reading the
             // body.
             urlConnection= (HttpURLConnection) new URL(url).openConnection();
             urlConnection.setRequestMethod("GET");
             urlConnection.setDoInput(true);
             urlConnection.setConnectTimeout(5000);
             urlConnection.connect();
            // Any status other than 200, such as 204 or 404, yields null, so the caller reports a
            // failure.
            if(urlConnection.getResponseCode()!=HttpURLConnection.HTTP_OK){
                  return null;
            }
            inputStream=urlConnection.getInputStream();
            baos=new ByteArrayOutputStream();
            // The body is copied in 1 KB chunks and kept in memory as one array, so memory use
            // grows with the size of the response.
            byte[] buffer = new byte[1024];
            int len = 0;
            while ((len = inputStream.read(buffer)) != -1) {
                baos.write(buffer, 0, len);
            }
            return baos.toByteArray();
        } catch (Exception e) {
            FLogger.Ex(e);
            // Each exception, including a malformed URL or a non-HTTP connection failing the cast,
            // becomes null.
            return null;
         } finally {
            try {
                 if(inputStream!=null){
                     inputStream.close();
                 }
                if(baos!=null){
                    baos.close();
                }
              } catch (Exception e) {
                FLogger.Ex(e);
            }
        }
    }


    public void writeFileToStorage(String fileName,byte[] content){
        //拿到需要存放应用自定义文件的路径
        File file;
        FileOutputStream fos=null;
        try {
            File dir = mContext.getExternalFilesDir("go_img");
            if (dir == null) {
                return; // 外部存储不可用，不缓存
            }
            file = new File(dir, fileName);
            // FileOutputStream truncates an existing file, so a new download replaces the old
            // cache entry. A write that fails partway is only logged and can leave a partial file
            // behind.
            fos= new FileOutputStream(file);
            fos.write(content,0,content.length);
        }catch (Exception e){
            FLogger.Ex(e);
        }finally {
            try {
                if(fos!=null){
                    fos.close();
                }
            }catch (Exception e){
                   FLogger.Ex(e);
            }

        }
    }

    private Bitmap loadBitmapFromLocal(String fileName){
        File baseFile = mContext.getExternalFilesDir("go_img");
        if (baseFile == null) {
            return null; // 外部存储不可用，没有缓存，从网络下载
        }
        // This path must match the one writeFileToStorage uses, with the same go_img directory and
        // the same hashed name, or cached files are never found.
        String baselocalPath=baseFile.getAbsolutePath()+File.separator+fileName;
        FLogger.d("dalvotor_common","本地完整路径.."+baselocalPath);
         File file=new File(baselocalPath);
         if(!(file.exists()&&file.isFile())){
             FLogger.e("dalvotor_common","文件不存在");
             return null;
         }else{
             //读取文件内容
             byte[] bytes=readBytesFromStorage(baselocalPath);
             if(bytes!=null&&bytes.length>0){
                 // decodeByteArray returns null for bytes that are not an image, and the caller
                 // treats that as a cache miss.
                 return BitmapFactory.decodeByteArray(bytes,0,bytes.length);
             }else{
                 return null;
             }
         }
    }
    //根据本地文件路径获取文件所对应的byte[]
    public byte[] readBytesFromStorage(String imgurlpath){
        FileInputStream fis=null;
        ByteArrayOutputStream baos=null;
        // This stays null when opening or reading fails, because toByteArray runs only after the
        // whole loop, so callers get null rather than a partial array.
        byte[] bytes=null;
        try {
            fis=new FileInputStream(new File(imgurlpath));
            baos=new ByteArrayOutputStream();
            byte[] buffer=new byte[1024];
            int len=0;
            while((len=fis.read(buffer))!=-1){
                  baos.write(buffer,0,len);
            }
             bytes=baos.toByteArray();
        }catch (Exception e){
              FLogger.Ex(e);
        }finally {
            try{
                if(fis!=null){fis.close();}
                if(baos!=null){baos.close();}
            }catch (Exception e){
                FLogger.Ex(e);
            }

        }
        return bytes;
    }

    /**
     * Bundles the target view, the bitmap and the listener into one Message.obj, so the
     * main-thread handler has everything for one request without shared fields.
     */
    private static class LoaderResult{
        public ImageView imageView;
        public GoImageLoderListener listener;
        public Bitmap bitmap;

        public LoaderResult(ImageView imageView, Bitmap bitmap,GoImageLoderListener listener) {
             this.imageView=imageView;
             this.bitmap=bitmap;
             this.listener=listener;
        }
    }

    public interface  GoImageLoderListener{
         void onLoadFailed();
    }
}
