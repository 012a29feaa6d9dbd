/*
 * Lists the photo and video files found in two app directories and lets the user open, share or
 * delete them from a swipe list with two tabs. SwipeMenuListViewListener loads RecordList and
 * SnapList from disk, and SelectTitleTextViewBackground attaches an adapter for whichever list the
 * current tab shows. mSelectDisplay records that tab, and both click handlers use it to choose
 * which list a position refers to. Deleting removes the entry from that list, deletes the file,
 * then notifies the attached adapter. Opening a photo starts PhotoAlbum for a result, and
 * onActivityResult reloads both lists from disk when that screen reports a change.
 */
package com.brisaRa;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.AN98.R;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.torneNo.App;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import utils.FileUtils;

public class FileActivity extends Activity implements SwipeMenuListView.OnMenuItemClickListener, AdapterView.OnItemClickListener
{
    /**
     * Tab selectors.
     */
    public final static int SELECT_DISPLAY_SNAP = 0;
    /**
     * Stored in mSelectDisplay; every value other than SELECT_DISPLAY_SNAP is handled as the
     * record tab.
     */
    public final static int SELECT_DISPLAY_RECORD = 1;
    
    private TextView BackTv;
    private TextView SnapTv;
    private TextView RecordTv;

    /**
     * Shows the size of the list on the current tab and is rewritten after every tab switch,
     * deletion or reload.
     */
    private TextView NumberTv;

    private ListView  ListView;
    /**
     * Replaced on every tab switch, so onMenuItemClick always notifies the adapter for the tab
     * that is showing.
     */
    private FileListAdapter ListAdapter;

    private int mSelectDisplay = SELECT_DISPLAY_SNAP;
    
    private SwipeMenuListView mSwipeMenuLv; 
    /**
     * Both lists are rebuilt from disk at creation and after PhotoAlbum reports a change; between
     * those points, only deletions change them.
     */
    private List<FileBean> RecordList;
    private List<FileBean> SnapList;
    
    private FileUtils mFileUtils = new FileUtils();
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//强制锁定竖屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);// 防止休眠

        setContentView(R.layout.activity_file);
        
        // Must run before SelectTitleTextViewBackground, which reads SnapList, RecordList and
        // mSwipeMenuLv.
        SwipeMenuListViewListener();
        
        TitleTextViewListener();
        
        // Needs the tab views found by TitleTextViewListener and the lists loaded above; it
        // attaches the photo adapter a second time and sets the first count.
        SelectTitleTextViewBackground(SELECT_DISPLAY_SNAP);
    }
    
    private void TitleTextViewListener()
    {
        NumberTv = (TextView) findViewById(R.id.NumberTv);
        
        BackTv = (TextView) findViewById(R.id.BackTv);
        BackTv.setOnClickListener(new View.OnClickListener()
        {   
            @Override
            public void onClick(View v)
            {
                FileActivity.this.finish();
            }
        });
        
        SnapTv = (TextView) findViewById(R.id.SnapTv);
        SnapTv.setOnClickListener(new View.OnClickListener()
        {   
            @Override
            public void onClick(View v)
            {
                SelectTitleTextViewBackground(SELECT_DISPLAY_SNAP);
            }
        });
        
        RecordTv = (TextView) findViewById(R.id.RecordTv);
        RecordTv.setOnClickListener(new View.OnClickListener()
        {   
            @Override
            public void onClick(View v)
            {
                SelectTitleTextViewBackground(SELECT_DISPLAY_RECORD);
            }
        });
    }
    
    /**
     * Highlights the chosen tab and resets the other, builds a new adapter over that tab's list,
     * and shows its size. For example, with 3 pictures and 5 recordings, choosing the record tab
     * sets NumberTv to "5". mSelectDisplay is updated last, so clicks index into the list that is
     * now displayed.
     */
    private void SelectTitleTextViewBackground(int select)
    {
        String Snumber;
        
        if(select == SELECT_DISPLAY_SNAP)
        {
            // The selected tab gets this fixed text color; the unselected tab gets white text and
            // its normal background.
            SnapTv.setTextColor(Color.rgb(00,0xBB,0x9C)); 
            SnapTv.setBackgroundResource(R.drawable.shape_radius_left_select);
            
            RecordTv.setTextColor(Color.WHITE); 
            RecordTv.setBackgroundResource(R.drawable.shape_radius_right_normal);
            
            //刷新一下
            Snumber = String.valueOf(SnapList.size());
            ListAdapter = new FileListAdapter(this, SnapList); 
            mSwipeMenuLv.setAdapter(ListAdapter);
        }
        else
        {
            SnapTv.setTextColor(Color.WHITE); 
            SnapTv.setBackgroundResource(R.drawable.shape_radius_left_normal);
            
            RecordTv.setTextColor(Color.rgb(00,0xBB,0x9C)); 
            RecordTv.setBackgroundResource(R.drawable.shape_radius_right_select);
            
            //刷新一下
            Snumber = String.valueOf(RecordList.size());
            ListAdapter = new FileListAdapter(this, RecordList); 
            mSwipeMenuLv.setAdapter(ListAdapter);
        }
        
        NumberTv.setText(Snumber);
        
        mSelectDisplay = select;
    }
    
    
    /**
     * Scales dp by the display density and truncates to an int; at density 2.0, 90 dp gives 180
     * px.
     */
    protected int dp2px(int dp) 
    {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getResources().getDisplayMetrics());
    }

    /**
     * Finds the swipe list, loads both file lists and attaches the photo list first; it then
     * installs the menu creator and routes item and menu clicks to this activity.
     */
    private void SwipeMenuListViewListener() 
    {
        mSwipeMenuLv = (SwipeMenuListView) findViewById(R.id.listView);
               
        // getFilesList returns an empty list when a directory cannot be listed.
        RecordList = getFilesList(App.getInstance().mDir.getRecordPath());
        SnapList = getFilesList(App.getInstance().mDir.getPicturePath());
        
        ListAdapter = new FileListAdapter(this, SnapList); 
        mSwipeMenuLv.setAdapter(ListAdapter);
        
        // create a MenuCreator
        SwipeMenuCreator creator = new SwipeMenuCreator() 
        {

            // The order items are added here sets their menu indexes: share is 0 and delete is 1,
            // which onMenuItemClick relies on.
            @Override
            public void create(SwipeMenu menu)
            {
                // create "share" item
                SwipeMenuItem shareItem = new SwipeMenuItem(
                        getApplicationContext());
                // set item background
                shareItem.setBackground(new ColorDrawable(Color.GREEN));
                // set a icon
                shareItem.setIcon(R.drawable.btn_share);
                
                shareItem.setTitle("Share");                
                shareItem.setTitleColor(Color.WHITE);
                
                // Both menu buttons use the same 90 dp width.
                shareItem.setWidth(dp2px(90));
                
                // add to menu
                menu.addMenuItem(shareItem);

                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.RED));
                // set a icon
                deleteItem.setIcon(R.drawable.btn_delect);
                
                deleteItem.setTitle("Delect");                
                deleteItem.setTitleColor(Color.WHITE);
                
                deleteItem.setWidth(dp2px(90));
                
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        // set creator
        mSwipeMenuLv.setMenuCreator(creator);


        mSwipeMenuLv.setOnItemClickListener(this);
        
        mSwipeMenuLv.setOnMenuItemClickListener(this);
        
    }
    
    /**
     * The position indexes the current tab's list: a photo opens in PhotoAlbum, and a recording is
     * handed to an external player.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        if(mSelectDisplay == SELECT_DISPLAY_SNAP)
        {
            GotoPhotoAlbumActivity(SnapList.get(position).getFilePath());
        }
        else
        {
            playVideoFile(RecordList.get(position).getFilePath());
        }
    }
    
    /**
     * Index 1 deletes and any other index shares. The path is read before the entry is removed, so
     * the file can still be deleted afterward. The count is taken after any removal; for example,
     * deleting one of 4 photos shows "3".
     */
    @Override
    public void onMenuItemClick(int position, SwipeMenu menu, int index) 
    {
        String filename, Snumber;
        
        if(mSelectDisplay == SELECT_DISPLAY_SNAP)
        {
            filename = SnapList.get(position).getFilePath();
            if (index == 1)
            {
                SnapList.remove(position);
            }
            else
            {
                shareImage(filename);
            }
            
            Snumber = String.valueOf(SnapList.size());
        }
        else
        {
            filename = RecordList.get(position).getFilePath();
            if (index == 1)
            {
                RecordList.remove(position);
            }
            else
            {
                shareVideo(filename);
            }
            
            Snumber = String.valueOf(RecordList.size());
        }
 
        // The file is deleted only after the list entry is gone, so the list no longer shows it
        // even if deleteFile does not remove it.
        if (index == 1)
        {
            mFileUtils.deleteFile(filename);
        }
        
        // The adapter was built from the same list object that was just changed, so this refresh
        // reflects the removal.
        ListAdapter.notifyDataSetChanged();
        NumberTv.setText(Snumber);
    }

//分享图片  
    public void shareImage(String fileName)
    {  
  
        // 由文件得到uri  
        Uri imageUri = Uri.fromFile(new File(fileName));  
  
        // Sends the file as a file Uri in EXTRA_STREAM and lets the user choose the receiving app.
        Intent shareIntent = new Intent();  
        shareIntent.setAction(Intent.ACTION_SEND);  
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);  
        shareIntent.setType("image/*");  
        // onActivityResult checks only the result code, not request code 15.
        startActivityForResult(Intent.createChooser(shareIntent, "\u9352\u55d5\u97e9\u9352\ufffd"), 15);  
    }  
    
    //分享视频  
    public void shareVideo(String fileName)
    {  
  
        // 由文件得到uri  
        Uri imageUri = Uri.fromFile(new File(fileName));  
  
        Intent shareIntent = new Intent();  
        shareIntent.setAction(Intent.ACTION_SEND);  
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);  
        shareIntent.setType("video/*");  
        startActivityForResult(Intent.createChooser(shareIntent, "\u9352\u55d5\u97e9\u9352\ufffd"), 15);  
    }  
    
    private void GotoPhotoAlbumActivity(String fileName)
    {
        Intent intent = new Intent(this, PhotoAlbum.class);
        intent.putExtra("fileName", fileName);
        // Request code 12; PhotoAlbum answers with RESULT_FIRST_USER after saving or deleting and
        // RESULT_CANCELED on cancel.
        startActivityForResult(intent,12);
    }
    
    /**
     * Only the photo tab opens PhotoAlbum, so reattaching the photo list fits the tab that is
     * already selected, and mSelectDisplay needs no change.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // This branch runs when PhotoAlbum reports a change. Both lists are reloaded; the photo
        // list is reattached with its count.
        if (resultCode == RESULT_FIRST_USER)
        {
            //刷新一下
            RecordList = getFilesList(App.getInstance().mDir.getRecordPath());
            SnapList = getFilesList(App.getInstance().mDir.getPicturePath());
            ListAdapter = new FileListAdapter(this, SnapList); 
            mSwipeMenuLv.setAdapter(ListAdapter);
            NumberTv.setText(String.valueOf(SnapList.size()));
        }

    }
//获取某个目录下的全部文件
    public List<FileBean> getFilesList(String strPath)
    {
        // Scans only the directory's direct children, so subdirectories and their contents are
        // skipped. Each entry follows the order returned by listFiles.
        List<FileBean> list = new ArrayList<FileBean>();  
    
        File dir = new File(strPath);  
        File[] files = dir.listFiles(); // 该文件目录下文件全部放入数组  
        // listFiles returns null when the path is not a directory or cannot be read, so the caller
        // gets an empty list.
        if (files == null)
        {  
            return list;
        } 
        else
        {  
            for (int k = 0; k < files.length; k++)
            {  
                File fi = files[k];
                if (fi.isFile())// 判断是否为文件  
                {  
                    int idx = fi.getName().lastIndexOf(".");  
                    // Skips names with no dot, and names whose only dot is at index 0.
                    if (idx <= 0)
                    {  
                        continue;  
                    }
                    
                    // The suffix keeps its dot and starts at the last dot, so "clip.tar.MP4" gives
                    // ".MP4".
                    String suffix = fi.getName().substring(idx);  
                    
                    FileBean fileBean = new FileBean();
                    
                    fileBean.setFilePath(fi.getAbsolutePath());
                    fileBean.setFileName(fi.getName());
                    fileBean.setLastModified(fi.lastModified());
                    fileBean.setLongSize(mFileUtils.getFileSize(fi.getAbsolutePath()));
                    fileBean.setSize(mFileUtils.getFileSizeString(fi.getAbsolutePath()));
                    
                    Date date = new Date(fi.lastModified());
                    // Formats as year.month.day, then two spaces, then a 24-hour time.
                    SimpleDateFormat sf = new SimpleDateFormat("yyyy.MM.dd  HH:mm:ss");
                    String time =  sf.format(date);
                    fileBean.setCreateTime(time);
                    
                    // The suffix is lowercased before each comparison, so ".JPG" and ".jpg" are
                    // both type 1.
                    if (suffix.toLowerCase().equals(".jpg")
                            || suffix.toLowerCase().equals(".jpeg")
                            || suffix.toLowerCase().equals(".bmp")
                            || suffix.toLowerCase().equals(".png")
                            || suffix.toLowerCase().equals(".gif"))
                    {  
                        fileBean.setFilePath(fi.getAbsolutePath());
                        fileBean.setType(1);
                    }
                    else if (suffix.toLowerCase().equals(".avi")
                            || suffix.toLowerCase().equals(".mp4"))
                    {  
                        fileBean.setFilePath(fi.getAbsolutePath());
                        fileBean.setType(2);
                    }
                    
                    // A file with any other suffix is still added, with no type set.
                    list.add(fileBean);
                    
                }  
            }  
        }
        return list;
    }
    
    // 播放视频文件
    public void playVideoFile(String path) 
    {
        if (!TextUtils.isEmpty(path)) 
        {
            File file = new File(path);
            Uri uri = Uri.fromFile(file);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "video/*");
            startActivity(intent);
        }
    }
    
    // 播放图片
    public void playPictureFile(String path) 
    {
    if (!TextUtils.isEmpty(path)) 
    {
        File file = new File(path);
        Intent it = new Intent(Intent.ACTION_VIEW);
        Uri uri = Uri.parse("file://" + file.getPath());
        it.setDataAndType(uri, "image/*");
        startActivity(it);
    }

    }
    
}
