/*
 * Value object identifying a file by name, path and ID. equals and hashCode both cover all three
 * fields, so instances can serve as hash set or map keys.
 */
package com.dordero.android.idrivesync.util;

public class FileInfo {

    public String filename;
       public String filepath;
       public String fileID;
      
       @Override
       public boolean equals(Object o) {
              FileInfo file = (FileInfo) o;
              return (file.fileID.equals(fileID)) && (file.filename.equals(filename)) && (file.filepath.equals(filepath));
       }

       @Override
       public int hashCode() {
              // Combines the three field hashes with multiplier 31, counting null as 0. For
              // example, all-null fields give 0.
              int result = fileID != null ? fileID.hashCode() : 0;
              result = 31 * result + (filename != null ? filename.hashCode() : 0);
              result = 31 * result + (filepath != null ? filepath.hashCode() : 0);
              return result;
       }

    public FileInfo(String filename, String filepath, String fileID) {
        this.filename = filename;
        this.filepath = filepath;
        this.fileID = fileID;
    }
}
