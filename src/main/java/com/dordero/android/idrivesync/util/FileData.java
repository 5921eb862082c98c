/*
 * Mutable holder for one file's details. The constructor sets the path, name, reference folder and
 * version. Message, size, thumbnail flag, lmd and new version start as null and are filled in
 * later through setters. The constructor is package-private, so only code in this package can
 * create instances.
 */
package com.dordero.android.idrivesync.util;

public class FileData {
    private String fullPath, filename, message, size, thumb, lmd, referenceFolder, oldVersion, newVersion;
    /**
     * The version argument is stored as oldVersion. newVersion stays null until setNewVersion is
     * called, which lets callers compare the two.
     */
    FileData(String fullPath, String filename, String referenceFolder, String version)
    {
        setFullPath(fullPath);
        setFilename(filename);
        setReferenceFolder(referenceFolder);
        setOldVersion(version);
    }
    public void setFullPath(String _fullPath)
    {
        fullPath = _fullPath;
    }
    public String getFullPath()
    {
        return fullPath;
    }
    public void setFilename(String _filename)
    {
        filename = _filename;
    }
    public String getFilename()
    {
        return filename;
    }
    public void setMessage(String _message)
    {
        message = _message;
    }
    public String getMessage()
    {
        return message;
    }
    public void setReferenceFolder(String _referenceFolder)
    {
        referenceFolder = _referenceFolder;
    }
    public String getReferenceFolder()
    {
        return referenceFolder;
    }
    public void setOldVersion(String _oldVersion)
    {
        oldVersion = _oldVersion;
    }
    public String getOldVersion()
    {
        return oldVersion;
    }
    public void setSize(String _size)
    {
        size = _size;
    }
    public String getSize()
    {
        return size;
    }
    public void setThumb(String _thumb)
    {
        thumb = _thumb;
    }
    public String getThumb()
    {
        return thumb;
    }
    public void setLmd(String _lmd)
    {
        lmd = _lmd;
    }
    public String getLmd()
    {
        return lmd;
    }
    public void setNewVersion(String _newVersion)
    {
        newVersion = _newVersion;
    }
    public String getNewVersion()
    {
        return newVersion;
    }
}
