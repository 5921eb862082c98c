/*
 * Wraps a file upload entity so that every byte written is reported to a ProgressListener as a
 * running total. writeTo hands the parent a CountingOutputStream, which forwards each write and
 * then reports the bytes written by this stream plus the uploadedBytes offset that was also given
 * to the parent constructor.
 */
package com.dordero.android.idrivesync.util;

import java.io.File;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class CustomFileEntity extends FileEntity {

	 private final ProgressListener listener;
	 private final long uploadedBytes;
     public CustomFileEntity(File file, long uploadedBytes, String contentType,ProgressListener listener ) {
        super(file,uploadedBytes,contentType);
        this.listener = listener;
        this.uploadedBytes = uploadedBytes;
    }
     @Override
     public void writeTo(OutputStream outstream) throws IOException {
        super.writeTo(new CountingOutputStream(outstream, this.listener,this.uploadedBytes));
     }
 
    public static class CountingOutputStream extends FilterOutputStream {
 
        private final ProgressListener listener;
        private final long uploadedBytes;
        /**
         * Starts at zero for each stream created by writeTo, so it counts only bytes written
         * through this instance.
         */
        private long transferred;
 
        public CountingOutputStream(final OutputStream out,
                final ProgressListener listener, final long uploadedBytes ) {
            super(out);
            this.listener = listener;
            this.transferred = 0;
            this.uploadedBytes = uploadedBytes;
        }
 
        public void write(byte[] b, int off, int len) throws IOException {
            out.write(b, off, len);
            
            this.transferred += len;
            // Reports an absolute position: with an offset of 1000, a first 512-byte write reports
            // 1512. The listener runs on the writing thread after every write and must not be
            // null.
            this.listener.transferred(this.transferred + this.uploadedBytes);
        }
 
        public void write(int b) throws IOException {
            out.write(b);
            this.transferred++;
            this.listener.transferred(this.transferred+this.uploadedBytes);
        }
         
    }
     
    public static interface ProgressListener {
        void transferred(long num);
    }
}
