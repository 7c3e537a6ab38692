/*
 * Serves a small zip from an in-process HttpServer on a free localhost port, runs UnZip on the
 * test thread and collects the what codes it sends through a main-looper Handler. The zip holds a
 * folder entry, a file inside that folder and a top-level file; the first test expects both files
 * directly in the target folder and no folder made for the entry. The second asks for a path the
 * server has no context for, which HttpServer answers with 404.
 */
package com.elnetro.peng.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A template download: UnZip fetches the zip over HTTP, unpacks it flat into the template folder and
 * posts 2; a failed download posts 4, which PengTemplateActivity shows as a download error.
 */
@RunWith(RobolectricTestRunner.class)
public class UnZipTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private HttpServer server;
	private final List<Integer> codes = new ArrayList<>();
	/**
	 * handleMessage runs only when the main looper is idled, which unzip() does right after run().
	 */
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			codes.add(msg.what);
		}
	};

	@Before
	public void serveZip() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			// The folder entry carries no data; each putNextEntry closes the entry before it.
			zip.putNextEntry(new ZipEntry("style_7/"));
			zip.putNextEntry(new ZipEntry("style_7/template_7.xml"));
			zip.write("<items/>".getBytes("UTF-8"));
			zip.putNextEntry(new ZipEntry("bg_7.jpg"));
			zip.write(new byte[] { 1, 2, 3 });
		}
		byte[] body = bytes.toByteArray();
		// Port 0 lets the system pick a free port; unzip() reads the chosen one back through
		// getAddress().
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/t7.zip", exchange -> {
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	private void unzip(String path, File dir) {
		// run() is called directly rather than on a new thread, so the download has ended before
		// idle() delivers the posted code.
		new UnZip(handler, "http://127.0.0.1:" + server.getAddress().getPort() + path, "template.zip", dir.getPath()).run();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void fetchedZipIsUnpackedFlat() throws Exception {
		File dir = new File(folder.getRoot(), "template");
		unzip("/t7.zip", dir);
		assertEquals(List.of(2), codes);
		assertEquals("<items/>", new String(Files.readAllBytes(new File(dir, "template_7.xml").toPath()), "UTF-8"));
		assertArrayEquals(new byte[] { 1, 2, 3 }, Files.readAllBytes(new File(dir, "bg_7.jpg").toPath()));
		assertFalse(new File(dir, "style_7").exists());
	}

	@Test
	public void failedDownloadPostsFour() {
		unzip("/missing.zip", folder.getRoot());
		assertEquals(List.of(4), codes);
	}
}
