/*
 * Reads the photo path from the "fileName" extra, decodes it once into mBitmap and shows that
 * bitmap in a ZoomImageView. All buttons act on that same path. Confirm and delete change the file
 * and finish with RESULT_FIRST_USER. Collect, share and refresh leave the screen open. onDestroy
 * recycles the decoded bitmap, so nothing may use mBitmap after that point.
 */
package com.brisaRa;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.AN98.R;

import customDialog.WarningDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import utils.FileUtils;

/**
 * Full-screen landscape viewer for one photo, with zoom, save-over, add-to-gallery, share, delete
 * and cancel. The result code tells FileActivity whether the files changed: RESULT_FIRST_USER
 * means changed, RESULT_CANCELED means not.
 */
public class PhotoAlbum extends Activity
{
 private TextView collectButton;
 private TextView shareButton;
 private TextView refreshButton;
 private TextView delectButton;
  
 private TextView confirmButton;
 private TextView cancelButton;
  
 private ZoomImageView zoomImageView;
 /**
  * Set in onCreate before any listener is attached, so every button handler sees the path that was
  * passed in.
  */
 private String fileName = null;
 private Bitmap mBitmap = null;
 private FileUtils mFileUtils = new FileUtils();
 private String newFileName = null;
 private WarningDialog WarmDialog;
   
 @Override
 protected void onCreate(Bundle savedInstanceState)
 {
     super.onCreate(savedInstanceState);
     requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
     setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);//强制锁定横屏
     getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);//全屏设置
     getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);// 防止休眠
          
     setContentView(R.layout.activity_file_photoalbum);
     
     fileName = getIntent().getStringExtra("fileName");
     // decodeFile returns null when the file is missing or cannot be decoded, and the zoom view
     // then gets null.
     mBitmap = BitmapFactory.decodeFile(fileName);
     
     // Built with the base context, while createDialog is given the activity itself.
     WarmDialog = new WarningDialog(getBaseContext());
     
     getViewId();
          
     ButtonOnClickListener();
   
 }
  
 private void getViewId()
 {
  confirmButton = (TextView) findViewById(R.id.confirmButton);
  collectButton = (TextView) findViewById(R.id.collectButton);
  refreshButton = (TextView) findViewById(R.id.refreshButton);
  delectButton = (TextView) findViewById(R.id.delectButton);
  cancelButton = (TextView) findViewById(R.id.cancelButton);
  shareButton = (TextView) findViewById(R.id.shareButton);
  
  zoomImageView = (ZoomImageView) findViewById(R.id.zoom_image_view);
  zoomImageView.setImageBitmap(mBitmap);
 }
   
 private void ButtonOnClickListener()
 {
  confirmButton.setOnClickListener(new View.OnClickListener()
  {   
   @Override
   public void onClick(View v)
   {
    // Takes the bitmap from the zoom view rather than the field.
    Bitmap bitmap = zoomImageView.getBitmap();

    if (bitmap != null)
    {
        // Overwrites the original file as a JPEG at quality 100, then reports the change whether or
        // not the save succeeded.
        SaveBitmap(fileName, bitmap);
    }
    
    setResult(RESULT_FIRST_USER, new Intent());
    finish();
   }
  });
  collectButton.setOnClickListener(new View.OnClickListener()
  {   
   @Override
   public void onClick(View v)
   {
    // The message is shown only when the photo went into the gallery.
    if (saveImageToSystemAlbum(getBaseContext(), fileName))
    {
     WarmDialog.createDialog(PhotoAlbum.this,
                             null,
                             "Save photos to the system successful",
                             null, null,
                             2000);
    }
   }
  });
  shareButton.setOnClickListener(new View.OnClickListener()
  {   
   @Override
   public void onClick(View v)
   {
    shareImage(fileName);
   }
  });
 
  //恢复
  refreshButton.setOnClickListener(new View.OnClickListener()
  {   
   @Override
   public void onClick(View v)
   {
    zoomImageView.resetImage();
   }
  });
 
  delectButton.setOnClickListener(new View.OnClickListener()
  {   
   @Override
   public void onClick(View v)
   {
    // RESULT_FIRST_USER makes FileActivity reload its lists from disk.
    mFileUtils.deleteFile(fileName);
    
    setResult(RESULT_FIRST_USER, new Intent());
    finish();
   }
  });
    
  cancelButton.setOnClickListener(new View.OnClickListener()
  {   
   @Override
   public void onClick(View v)
   {
    // FileActivity reloads only on RESULT_FIRST_USER, so cancel leaves its lists as they were.
    setResult(RESULT_CANCELED, new Intent());
    finish();
   }
  });
  }
 
//分享图片  
 public void shareImage(String fileName)
 {  
 
     // 由文件得到uri  
     Uri imageUri = Uri.fromFile(new File(fileName));  
 
     Intent shareIntent = new Intent();  
     shareIntent.setAction(Intent.ACTION_SEND);  
     shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);  
     shareIntent.setType("image/*");  
     startActivityForResult(Intent.createChooser(shareIntent, "\u9352\u55d5\u97e9\u9352\ufffd"), 15);  
 }  
   
 /**
  * 保存图片到图库
  * 
  * @param context
  * @param fileName
  */
 public static boolean saveImageToSystemAlbum(Context context, String fileName) {
     // 把文件插入到系统图库
     try {
         // Copies the file into the MediaStore image collection without a title or description.
         // Only FileNotFoundException is caught and turned into false; otherwise the scan
         // broadcast is sent and true is returned.
         MediaStore.Images.Media.insertImage(context.getContentResolver(), fileName, null, null);
     } catch (FileNotFoundException e) {
         e.printStackTrace();
         return false;
     }
     // 最后通知图库更新
     context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + "*")));
     return true;
 }
 
//此方法完成将bitmap写入到指定目录下某一文件的过程
public int SaveBitmap(String filename, Bitmap bitmap)
 {
  // Returns -1 if any step fails and 0 only after close succeeds. For example, an unwritable path
  // fails at createNewFile or when the stream opens and returns -1.
  int res = -1;

  File file = new File(filename);
  
  try
  {
      // The result of createNewFile is not used; for an existing file, the stream opened below
      // truncates it.
      file.createNewFile();
  } 
  catch (IOException e)
  {
     return res;
  }
  
  FileOutputStream fOut;
  
  try 
  {
      fOut = new FileOutputStream(file);
  } 
  catch (FileNotFoundException e)
  {
      e.printStackTrace();
      return res;
  }
  
  // Always writes JPEG data at quality 100, whatever the file's suffix is, so a ".png" path ends
  // up holding JPEG bytes.
  bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
  
  try
  {
       fOut.flush();
  } 
  catch (IOException e)
  {
      e.printStackTrace();
      return res;
  }
  
  try
  {
          fOut.close();
          res = 0;
  } 
  catch (IOException e)
  {
          e.printStackTrace();
  }
  
  return res;
 }

@Override
protected void onDestroy()
{
    super.onDestroy();
    // mBitmap is null when decoding failed, so it is only recycled if it exists.
    if(mBitmap != null)
    { 
        mBitmap.recycle();
    }
}
 
}
