/*
 * Backs the browser's ListView with the FileBean list it was handed, keeping that list rather than
 * a copy, so changes to it show once the adapter redraws. Each row layout is inflated once and
 * then reused; photos get a thumbnail decoded from the file at reduced size, videos a fixed icon.
 */
package com.brisaRa;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.AN98.R;

import java.util.List;

/**
 * Rows of the file browser: a thumbnail, the file name, and its time and size.
 */
public class FileListAdapter extends BaseAdapter
{
    private final Context mContext;
    private final List<FileBean> mList;

    public FileListAdapter(Context context, List<FileBean> list)
    {
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount()
    {
        return mList.size();
    }

    @Override
    public Object getItem(int position)
    {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The position is the id, so ids shift when earlier rows are removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // A reused row arrives as convertView; the name, info, and image are all set again below,
        // so nothing from the row it showed before remains.
        if (convertView == null)
        {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.file_swipemenulist_item, parent, false);
        }
        FileBean bean = mList.get(position);
        ImageView image = (ImageView) convertView.findViewById(R.id.FileImage);
        ((TextView) convertView.findViewById(R.id.FileNameTv)).setText(bean.getFileName());
        ((TextView) convertView.findViewById(R.id.FileInfoTv)).setText(bean.getCreateTime() + "  " + bean.getSize());

        Bitmap thumbnail = null;
        if (bean.getType() == 1)
        {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Keeps every eighth pixel in each direction, so a 400x300 photo decodes to about
            // 50x37 and uses about one sixty-fourth of the memory.
            options.inSampleSize = 8;
            // Decoded again on each getView call; nothing is cached between calls.
            thumbnail = BitmapFactory.decodeFile(bean.getFilePath(), options);
        }
        // A photo that fails to decode falls through to the no-thumbnail image; only type 2 gets
        // the record icon.
        if (thumbnail != null)
        {
            image.setImageBitmap(thumbnail);
        }
        else
        {
            image.setImageResource(bean.getType() == 2 ? R.drawable.file_record_icon : R.drawable.no_thumbnail_image);
        }
        return convertView;
    }
}
