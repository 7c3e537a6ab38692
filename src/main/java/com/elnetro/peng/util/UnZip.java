/*
 * A worker-thread task that downloads the URL over HTTP, saves it under destDir, then reads that
 * saved file with ZipInputStream and copies out each file entry. It reports the outcome to the
 * Handler's thread with one empty message. Any IOException ends the run with the failure message,
 * including a non-200 reply or a bad URL. The downloaded archive is left in destDir after
 * extraction.
 */
package com.elnetro.peng.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import android.os.Handler;

/**
 * 下载模板压缩包到 destDir/zipName, 再把其中的文件不分目录地解压到 destDir.
 * 成功后发送 2, 下载或解压出错时发送 4.
 */
public class UnZip implements Runnable {

	private Handler handler;
	private String zipUrl;
	private String zipName;
	private String destDir;

	public UnZip(Handler handler, String zipUrl, String zipName, String destDir) {
		this.handler = handler;
		this.zipUrl = zipUrl;
		this.zipName = zipName;
		this.destDir = destDir;
	}

	@Override
	public void run() {
		try {
			File dir = new File(destDir);
			// The result of mkdirs is not checked; if the directory cannot be made, opening the
			// output file fails and the run reports failure.
			dir.mkdirs();
			File zipFile = new File(dir, zipName);

			HttpURLConnection conn = (HttpURLConnection) new URL(zipUrl).openConnection();
			try {
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					throw new IOException("HTTP " + conn.getResponseCode() + " for " + zipUrl);
				}
				InputStream in = conn.getInputStream();
				try {
					write(in, zipFile);
				} finally {
					in.close();
				}
			} finally {
				conn.disconnect();
			}

			ZipInputStream zip = new ZipInputStream(new FileInputStream(zipFile));
			try {
				ZipEntry entry;
				while ((entry = zip.getNextEntry()) != null) {
					if (!entry.isDirectory()) {
						// Only the last part of the entry path is kept, so entries with the same
						// file name in different folders overwrite each other and the later one
						// wins.
						write(zip, new File(dir, new File(entry.getName()).getName()));
					}
				}
			} finally {
				zip.close();
			}
			handler.sendEmptyMessage(2);
		} catch (IOException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(4);
		}
	}

	/**
	 * Closes only the output. The caller owns the input, and a ZipInputStream must stay open to
	 * reach its next entry.
	 */
	private static void write(InputStream in, File file) throws IOException {
		OutputStream out = new FileOutputStream(file);
		try {
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			out.close();
		}
	}
}
