/*
 * Plain value holder for one browser entry: its path, display name, size and creation time as
 * ready-made text, and the type number that FileListAdapter uses to pick a thumbnail.
 */
package com.brisaRa;

/**
 * One photo or video file of the browser. Type 1 is an image and type 2 a video.
 */
public class FileBean
{
    private String filePath;
    private String fileName;
    private long lastModified;
    private long longSize;
    /**
     * Held as display text; FileListAdapter shows createTime and size joined by two spaces.
     */
    private String size;
    private String createTime;
    /**
     * FileListAdapter decodes a thumbnail for 1, shows the record icon for 2 and the no-thumbnail
     * image for any other value.
     */
    private int type;

    public String getFilePath()
    {
        return filePath;
    }

    public void setFilePath(String filePath)
    {
        this.filePath = filePath;
    }

    public String getFileName()
    {
        return fileName;
    }

    public void setFileName(String fileName)
    {
        this.fileName = fileName;
    }

    public void setLastModified(long lastModified)
    {
        this.lastModified = lastModified;
    }

    public void setLongSize(long longSize)
    {
        this.longSize = longSize;
    }

    public String getSize()
    {
        return size;
    }

    public void setSize(String size)
    {
        this.size = size;
    }

    public String getCreateTime()
    {
        return createTime;
    }

    public void setCreateTime(String createTime)
    {
        this.createTime = createTime;
    }

    public int getType()
    {
        return type;
    }

    public void setType(int type)
    {
        this.type = type;
    }
}
