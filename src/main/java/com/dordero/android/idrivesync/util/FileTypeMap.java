/*
 * Holds one process-wide static String-to-Integer map. The getter lazily creates an empty map, and
 * the setter replaces it; a null passed to the setter is swapped for a fresh empty map on the next
 * get.
 */
package com.dordero.android.idrivesync.util;

import java.util.HashMap;

public class FileTypeMap {
    static HashMap<String, Integer> fileTypeMap;
    
    public static HashMap<String, Integer> getFileTypeMap()
    {
        if(fileTypeMap == null)
        {
            fileTypeMap = new HashMap<String, Integer>();
        }
        return fileTypeMap;
    }
    
    public static void setFileTypeMap(HashMap<String, Integer> _fileTypeMap)
    {
        fileTypeMap = _fileTypeMap;
    }
}
