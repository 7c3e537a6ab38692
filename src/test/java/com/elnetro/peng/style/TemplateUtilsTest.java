/*
 * Writes a style's background JPEG and XML config at the paths TemplateUtils reads, then checks
 * how getTemplateCardByStyle turns each item's attributes into widget settings and RelativeLayout
 * rules, and which style AsyncContactDataLoader picks for a contact. Before each test DBHelper is
 * pointed at the test application and closed, and SdcardManager.prepare() runs before any file is
 * written. The second test goes in steps: a built-in style, an unknown one, the same one after it
 * is stored without files, and one stored with files, each relying on the records of the steps
 * before it.
 */
package com.elnetro.peng.style;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.widget.RelativeLayout;

import com.elnetro.peng.R;
import com.elnetro.peng.android.newactivity.AsyncContactDataLoader;
import com.elnetro.peng.data.Contact;
import com.elnetro.peng.data.LocalTemplate;
import com.elnetro.peng.db.DBHelper;
import com.elnetro.peng.util.SdcardManager;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * A downloaded style's files read into a TemplateCard, and the style a card is drawn in: its own
 * when built in or downloaded, else style 1 (flagged for download when the style is unknown here).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TemplateUtilsTest {

	@Before
	public void templateFolder() {
		DBHelper.initContext(RuntimeEnvironment.getApplication());
		DBHelper.getInstance().close();
		SdcardManager.prepare();
	}

	/**
	 * Writes a blank 32 by 48 JPEG as the style's background and wraps the given items in a
	 * template root element as its config. The try block closes the JPEG before the XML is
	 * written.
	 */
	private static void files(int style, String items) throws Exception {
		try (FileOutputStream bg = new FileOutputStream(TemplateUtils.getTemplateBgPathByStyle(style))) {
			Bitmap.createBitmap(32, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, bg);
		}
		Files.write(Paths.get(TemplateUtils.getTemplateConfPathByStyle(style)),
				("<template>" + items + "</template>").getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * The i-th layout rule of an item in the order the parser added them; for the phone item
	 * align_left comes out as rule 0 and below as rule 1, although below is written first in its
	 * XML.
	 */
	private static Rule rule(BaseParams item, int i) {
		return item.getRule().getRules().get(i);
	}

	@Test
	public void templateXmlIsReadIntoATemplateCard() throws Exception {
		// Five items: the icon with size, margins and rotation; the name with an
		// alpha,red,green,blue colour; the phone with a colour name and an anchor id that does not
		// exist; the job hidden; the QQ item with visiblity alone. No company item is given, which
		// is why getTemplateUserCompany is expected to be null.
		files(30, "<item id=\"peng_api_template_user_icon\" visiblity=\"true\" width=\"90\" height=\"80\" margin=\"1,2,3,4\""
				+ " isNeedRotate=\"true\" rotate=\"15\" align_top=\"peng_api_template_img_bg\"/>"
				+ "<item id=\"peng_api_template_user_name\" visiblity=\"true\" size=\"24\" color=\"128,10,20,30\""
				+ " singleLine=\"false\" maxLine=\"2\" centerLeft=\"true\" text=\"姓名\" right_of=\"peng_api_template_user_icon\"/>"
				+ "<item id=\"peng_api_template_user_defaultPhone\" visiblity=\"true\" color=\"white\" hint=\"Tel: \""
				+ " below=\"peng_api_template_user_name\" align_left=\"nowhere\"/>"
				+ "<item id=\"peng_api_template_user_job\" visiblity=\"false\" below=\"peng_api_template_user_name\"/>"
				+ "<item id=\"peng_api_template_user_qq\" visiblity=\"true\"/>");
		TemplateCard card = TemplateUtils.getTemplateCardByStyle(30);
		assertNotNull(card.getBackgroud());

		TemplateUserIcon icon = card.getTemplateUserIcon();
		assertTrue(icon.isVisiblity());
		assertEquals(90, icon.getWidth());
		assertEquals(80, icon.getHeight());
		// margin="1,2,3,4" is read from the top, clockwise: top 1, right 2, bottom 3, left 4.
		assertEquals(1, icon.getMarginTop());
		assertEquals(2, icon.getMarginRight());
		assertEquals(3, icon.getMarginBottom());
		assertEquals(4, icon.getMarginLeft());
		assertTrue(icon.isNeedRotate());
		assertEquals(15, icon.getRotate());
		assertEquals(RelativeLayout.ALIGN_TOP, rule(icon, 0).getAlginType());
		assertEquals(R.id.peng_api_template_img_bg, rule(icon, 0).getWidgetId());

		TemplateTextView name = card.getTemplateUserName();
		assertEquals(24, name.getSize());
		// color="128,10,20,30" is alpha 128, then red 10, green 20, blue 30.
		assertEquals(Color.argb(128, 10, 20, 30), name.getColor());
		assertFalse(name.isSingleLine());
		assertEquals(2, name.getMaxLine());
		assertTrue(name.isCenterLeft());
		assertEquals("姓名", name.getText());
		assertEquals(R.id.peng_api_template_user_icon, rule(name, 0).getWidgetId());

		// a colour that does not parse is opaque black; an unknown anchor is 0, the parent
		TemplateTextView phone = card.getTemplateUserDefaultPhone();
		assertEquals(Color.BLACK, phone.getColor());
		assertEquals("Tel: ", phone.getHint());
		assertEquals(RelativeLayout.ALIGN_LEFT, rule(phone, 0).getAlginType());
		assertEquals(0, rule(phone, 0).getWidgetId());
		assertEquals(RelativeLayout.BELOW, rule(phone, 1).getAlginType());
		assertEquals(R.id.peng_api_template_user_name, rule(phone, 1).getWidgetId());
		assertFalse(card.getTemplateUserJob().isVisiblity());
		assertNull(card.getTemplateUserCompany());

		// without its background the style is not usable here
		Files.delete(Paths.get(TemplateUtils.getTemplateBgPathByStyle(30)));
		// Only the JPEG is deleted and the XML is still in place, yet getTemplateCardByStyle
		// returns null, so the config alone does not make a card.
		assertNull(TemplateUtils.getTemplateCardByStyle(30));
	}

	/**
	 * Runs the loader for a contact of the given style and waits for its callback: up to 500
	 * rounds of a 10 ms sleep and a main-looper idle, about 5 s in all. The sleep leaves time for
	 * work off the test thread, and idle() runs whatever it posted to the main looper. Returns
	 * null if no card arrives in that time.
	 */
	private static TemplateCard drawn(int style) throws Exception {
		Contact contact = new Contact();
		contact.setStyle(style);
		TemplateCard[] card = new TemplateCard[1];
		new AsyncContactDataLoader(RuntimeEnvironment.getApplication().getResources()).loadData(contact, c -> card[0] = c);
		for (int i = 0; i < 500 && card[0] == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return card[0];
	}

	/**
	 * Records a free LocalTemplate for the style in DBHelper without writing its files, so drawn()
	 * sees the style as one the device already has.
	 */
	private static void stored(int style) {
		LocalTemplate t = new LocalTemplate();
		t.setStyle(style);
		t.setFree(true);
		DBHelper.getInstance().saveLocalTemplate(t);
	}

	@Test
	public void cardIsDrawnInItsOwnStyleElseInStyleOne() throws Exception {
		// Style 5 has a bundled drawable, bg_5, so nothing needs fetching.
		TemplateCard builtIn = drawn(5);
		assertEquals(R.drawable.bg_5, builtIn.getResourceBgId());
		assertFalse(builtIn.isNeedDownload());

		// a style the device has never had: style 1, and fetched
		TemplateCard unknown = drawn(31);
		assertEquals(R.drawable.bg_1, unknown.getResourceBgId());
		assertTrue(unknown.isNeedDownload());

		// stored, but its files gone: style 1, not fetched again
		stored(31);
		TemplateCard noFiles = drawn(31);
		assertEquals(R.drawable.bg_1, noFiles.getResourceBgId());
		assertFalse(noFiles.isNeedDownload());

		stored(32);
		// Style 32 is stored and given files, so the card is expected to carry the parsed config
		// (name size 30) and a loaded background.
		files(32, "<item id=\"peng_api_template_user_name\" visiblity=\"true\" size=\"30\" align_top=\"peng_api_template_img_bg\"/>");
		TemplateCard downloaded = drawn(32);
		assertFalse(downloaded.isNeedDownload());
		assertNotNull(downloaded.getBackgroud());
		assertEquals(30, downloaded.getTemplateUserName().getSize());
	}
}
