package com.dordero.android.idrivesync.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.entity.AbstractHttpEntity;

/**
 * A request body that sends a file from a byte offset to its end, for resuming an upload. The
 * content length is the number of bytes from the offset on.
 */
public class FileEntity extends AbstractHttpEntity {

	private final File file;
	private final long offset;

	public FileEntity(File file, long offset, String contentType) {
		this.file = file;
		this.offset = offset;
		setContentType(contentType);
	}

	@Override
	public boolean isRepeatable() {
		return true;
	}

	@Override
	public long getContentLength() {
		return file.length() - offset;
	}

	@Override
	public InputStream getContent() throws IOException {
		InputStream in = new FileInputStream(file);
		long skipped = 0;
		while (skipped < offset) {
			long n = in.skip(offset - skipped);
			if (n <= 0) {
				break;
			}
			skipped += n;
		}
		return in;
	}

	@Override
	public void writeTo(OutputStream outstream) throws IOException {
		InputStream in = getContent();
		try {
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				outstream.write(buffer, 0, len);
			}
			outstream.flush();
		} finally {
			in.close();
		}
	}

	@Override
	public boolean isStreaming() {
		return false;
	}
}
