/*
 * Creates an ordinary file named photos and asks ImageUtil.saveBitmap to write a path beneath it,
 * as though it were a folder; the test expects the IOException to reach the caller.
 * LazyApplication ON has Robolectric create the application only when something first asks for it.
 */
package com.elnetro.peng.util;

import static org.junit.Assert.assertThrows;

import android.graphics.Bitmap;

import java.io.File;
import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

/** ImageUtil.saveBitmap: a picture that cannot be saved gives no path. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class ImageUtilTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void aFolderThatCannotBeMadeThrows() throws Exception {
		File notAFolder = tmp.newFile("photos");
		Bitmap bm = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		assertThrows(IOException.class, () -> ImageUtil.saveBitmap(bm, notAFolder + "/card"));
	}
}
