/*
 * Turns downloaded card templates into TemplateCard objects, and downloads, stores, lists and
 * locates their files in the folder given by SdcardManager.getTemplateFilePath(). For each numeric
 * style there are files named bg_, sample_, image_ and simage_ followed by the style and .jpg,
 * plus template_<style>.xml; the path helpers at the end build those names. getTemplateCardByStyle
 * decodes the background, parses the XML, and hands each item element to setTemplateCardById,
 * which uses getRule and getViewID to turn layout attributes into view ids. The listing methods
 * scan the folder for image_ files and keep only styles whose DBHelper record exists and is marked
 * as the user's own or free.
 */
package com.elnetro.peng.style;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;

import com.elnetro.peng.R;
import com.elnetro.peng.data.LocalTemplate;
import com.elnetro.peng.db.DBHelper;
import com.elnetro.peng.util.SdcardManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.ByteArrayBuffer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class TemplateUtils {

    /**
     * Builds the card for one style, or returns null when bg_<style>.jpg cannot be decoded or an
     * IOException occurs while reading template_<style>.xml. Each item element of the XML is
     * applied to the same card object in document order, so a later item with the same id sets
     * that part of the card again.
     */
    public static TemplateCard getTemplateCardByStyle(int style) {
        File f;
        TemplateCard templateCard = new TemplateCard();
        try {
            Bitmap bitmap = BitmapFactory.decodeFile(getTemplateBgPathByStyle(style));
            // The background is checked first, so a style with no readable background never has
            // its XML opened.
            if (bitmap == null) {
                templateCard = null;
            } else {
                templateCard.setBackgroud(bitmap);

                f = new File(getTemplateConfPathByStyle(style));
                // XMLfunctions.XMLfromInputStream turns the config file into a DOM Document; only
                // IOException is caught below, so other exceptions leave this method.
                Document doc = XMLfunctions.XMLfromInputStream(new FileInputStream(f));

                NodeList nodes = doc.getElementsByTagName("item");

                for (int i = 0; i < nodes.getLength(); ++i) {
                    final Element e = (Element) nodes.item(i);
                    // The id attribute selects which part of the card the item describes, for
                    // example peng_api_template_user_name.
                    final String id = e.getAttributes().getNamedItem("id").getNodeValue();
                    setTemplateCardById(id, e, templateCard);
                }
            }

        } catch (IOException e) {
            // A missing or unreadable config file ends up here and discards the background already
            // set, so callers see null rather than a half-built card.
            e.printStackTrace();
            templateCard = null;
        }

        return templateCard;
    }

    /**
     * Reads the attributes of one item element into either a TemplateUserIcon or a
     * TemplateTextView and stores it on the card. Numeric attributes go through Integer.valueOf,
     * so a value such as "12px" throws NumberFormatException out of this method.
     */
    public static void setTemplateCardById(String id, Element e, TemplateCard templateCard) {
        final NamedNodeMap map = e.getAttributes();



        // The user icon is the only id with its own type; every other id takes the text-view
        // branch below.
        if (id.equals("peng_api_template_user_icon")) {
            Node height = map.getNamedItem("height");
            Node width = map.getNamedItem("width");
            Node margin = map.getNamedItem("margin");
            Node isNeedRotate = map.getNamedItem("isNeedRotate");
            Node rotate = map.getNamedItem("rotate");
            Node visiblity = map.getNamedItem("visiblity");

            TemplateUserIcon templateUserIcon = new TemplateUserIcon();

            if (height != null) {
                templateUserIcon.setHeight(Integer.valueOf(height.getNodeValue()));
            }
            // The margin attribute lists four comma-separated numbers in the order top, right,
            // bottom, left; "10,0,5,0" gives a top margin of 10 and a bottom margin of 5. Fewer
            // than four parts throws ArrayIndexOutOfBoundsException.
            if (margin != null && !TextUtils.isEmpty(margin.getNodeValue())) {
                String[] margins = margin.getNodeValue().split(",");
                templateUserIcon.setMarginTop(Integer.valueOf(margins[0]));
                templateUserIcon.setMarginRight(Integer.valueOf(margins[1]));
                templateUserIcon.setMarginBottom(Integer.valueOf(margins[2]));
                templateUserIcon.setMarginLeft(Integer.valueOf(margins[3]));
            }

            // Rotation is only read when isNeedRotate is exactly "true"; any other value, or no
            // attribute, leaves rotation off and ignores rotate.
            if (isNeedRotate != null && "true".equals(isNeedRotate.getNodeValue())) {
                templateUserIcon.setNeedRotate(true);
                if (rotate != null) {
                    templateUserIcon.setRotate(Integer.valueOf(rotate.getNodeValue()));
                }
            } else {
                templateUserIcon.setNeedRotate(false);
            }

            templateUserIcon.setRule(getRule(map));
            // For the icon, visibility is false unless the attribute is exactly "true", so an item
            // without visiblity yields a hidden icon.
            if (visiblity != null && "true".equals(visiblity.getNodeValue())) {
                templateUserIcon.setVisiblity(true);
            } else {
                templateUserIcon.setVisiblity(false);
            }
            if (width != null) {
                templateUserIcon.setWidth(Integer.valueOf(width.getNodeValue()));
            }


            templateCard.setTemplateUserIcon(templateUserIcon);



        } else {

            // Text items use the same attribute names as the icon for size and margin, plus text
            // styling and three centering flags.
            Node visiblity = map.getNamedItem("visiblity");
            Node width = map.getNamedItem("width");
            Node height = map.getNamedItem("height");
            Node margin = map.getNamedItem("margin");
            Node color = map.getNamedItem("color");
            Node size = map.getNamedItem("size");
            Node hint = map.getNamedItem("hint");
            Node text = map.getNamedItem("text");
            Node singleLine = map.getNamedItem("singleLine");
            Node maxLine = map.getNamedItem("maxLine");
            Node centerHorizontal = map.getNamedItem("centerHorizontal");
            Node centerRight = map.getNamedItem("centerRight");
            Node centerLeft = map.getNamedItem("centerLeft");


            TemplateTextView templateTextView = new TemplateTextView();

            // Unlike the icon, a text view only has its visibility set when the attribute is
            // present; without it, whatever TemplateTextView starts with is kept.
            if (visiblity != null) {
                if ("true".equals(visiblity.getNodeValue())) {
                    templateTextView.setVisiblity(true);
                } else {
                    templateTextView.setVisiblity(false);
                }
            }

            if (width != null) {
                templateTextView.setWidth(Integer.valueOf(width.getNodeValue()));
            }

            if (height != null) {
                templateTextView.setHeight(Integer.valueOf(height.getNodeValue()));
            }

            if (margin != null && !TextUtils.isEmpty(margin.getNodeValue())) {
                String[] margins = margin.getNodeValue().split(",");
                templateTextView.setMarginTop(Integer.valueOf(margins[0]));
                templateTextView.setMarginRight(Integer.valueOf(margins[1]));
                templateTextView.setMarginBottom(Integer.valueOf(margins[2]));
                templateTextView.setMarginLeft(Integer.valueOf(margins[3]));
            }

            try {
                // Colour is four comma-separated numbers in the order alpha, red, green, blue,
                // passed to Color.argb; "255,255,0,0" gives opaque red.
                if (color != null) {
                    String[] str = color.getNodeValue().split(",");
                    int colora = Color.argb(Integer.parseInt(str[0]), Integer.parseInt(str[1]), Integer.parseInt(str[2]),
                            Integer.parseInt(str[3]));
                    templateTextView.setColor(colora);

                } else {
                    templateTextView.setColor(Color.argb(255, 0, 0, 0));
                }
            } catch (Exception e1) {
                // Any parse problem, such as a missing part or a non-numeric value, falls back to
                // opaque black, the same value used when no colour attribute is given.
                templateTextView.setColor(Color.argb(255, 0, 0, 0));
            }

            if (size != null) {
                templateTextView.setSize(Integer.valueOf(size.getNodeValue()));
            }

            if (hint != null) {
                templateTextView.setHint(hint.getNodeValue());
            }

            if (text != null) {
                templateTextView.setText(text.getNodeValue());
            }

            // The boolean flags below follow one pattern: absent leaves the default, exactly
            // "true" sets true, and any other text sets false.
            if (singleLine != null) {
                if ("true".equals(singleLine.getNodeValue())) {
                    templateTextView.setSingleLine(true);
                } else {
                    templateTextView.setSingleLine(false);
                }
            }

            if (maxLine != null) {
                templateTextView.setMaxLine(Integer.valueOf(maxLine.getNodeValue()));

            }

            if (centerHorizontal != null) {
                if ("true".equals(centerHorizontal.getNodeValue())) {
                    templateTextView.setCenterHorizontal(true);
                } else {
                    templateTextView.setCenterHorizontal(false);
                }
            }

            if (centerRight != null) {
                if ("true".equals(centerRight.getNodeValue())) {
                    templateTextView.setCenterRight(true);
                } else {
                    templateTextView.setCenterRight(false);
                }
            }

            if (centerLeft != null) {
                if ("true".equals(centerLeft.getNodeValue())) {
                    templateTextView.setCenterLeft(true);
                } else {
                    templateTextView.setCenterLeft(false);
                }
            }

            // Layout rules are read from the same attribute map as the other properties, so
            // positioning and styling live on one item element.
            templateTextView.setRule(getRule(map));


            // The finished text view goes to the setter matching its id; an id not listed here,
            // including peng_api_template_img_bg, builds a text view that is then dropped.
            if (id.equals("peng_api_template_user_en_job")) {
                templateCard.setTemplateEnUserJob(templateTextView);
            } else if (id.equals("peng_api_template_user_en_name")) {
                templateCard.setTemplateEnUserName(templateTextView);
            } else if (id.equals("peng_api_template_user_address")) {
                templateCard.setTemplateUserAddr(templateTextView);
            } else if (id.equals("peng_api_template_user_company")) {
                templateCard.setTemplateUserCompany(templateTextView);
            } else if (id.equals("peng_api_template_user_defaultPhone")) {
                templateCard.setTemplateUserDefaultPhone(templateTextView);
            } else if (id.equals("peng_api_template_user_email")) {
                templateCard.setTemplateUserEmail(templateTextView);
            } else if (id.equals("peng_api_template_user_en_address")) {
                templateCard.setTemplateUserEnAddress(templateTextView);
            } else if (id.equals("peng_api_template_user_fax")) {
                templateCard.setTemplateUserFax(templateTextView);
            } else if (id.equals("peng_api_template_user_job")) {
                templateCard.setTemplateUserJob(templateTextView);
            } else if (id.equals("peng_api_template_user_mobile")) {
                templateCard.setTemplateUserMobile(templateTextView);
            } else if (id.equals("peng_api_template_user_name")) {
                templateCard.setTemplateUserName(templateTextView);
            } else if (id.equals("peng_api_template_user_postcode")) {
                templateCard.setTemplateUserPostcode(templateTextView);
            } else if (id.equals("peng_api_template_user_website")) {
                templateCard.setTemplateUserWebsite(templateTextView);
            }
        }

    }

    /**
     * Collects up to nine relative-position rules from an item's attributes. Each present
     * attribute adds a rule keyed by the attribute's own name, whose value is the view id that
     * getViewID finds for the view name in the attribute value; absent attributes add nothing.
     */
    private static TemplateRule getRule(NamedNodeMap map) {
        TemplateRule templateRule = new TemplateRule();

        Node above = map.getNamedItem("above");
        Node align_bottom = map.getNamedItem("align_bottom");
        Node align_left = map.getNamedItem("align_left");
        Node align_right = map.getNamedItem("align_right");
        Node align_top = map.getNamedItem("align_top");
        Node below = map.getNamedItem("below");
        Node center_horizontal = map.getNamedItem("center_horizontal");
        Node left_of = map.getNamedItem("left_of");
        Node right_of = map.getNamedItem("right_of");



        if (above != null) {
            // For example above="peng_api_template_user_name" adds the rule "above" pointing at
            // R.id.peng_api_template_user_name.
            templateRule.addRules("above", getViewID(above.getNodeValue()));
        }

        if (align_bottom != null) {
            templateRule.addRules("align_bottom",getViewID(align_bottom.getNodeValue()));
        }

        if (align_left != null) {
            templateRule.addRules("align_left",getViewID(align_left.getNodeValue()));

        }

        if (align_right != null) {
            templateRule.addRules("align_right",getViewID(align_right.getNodeValue()));
        }

        if (align_top != null) {
            templateRule.addRules("align_top",getViewID(align_top.getNodeValue()));
        }

        if (below != null) {
            templateRule.addRules("below",getViewID(below.getNodeValue()));
        }

        if (center_horizontal != null) {

            templateRule.addRules("center_horizontal",getViewID(center_horizontal.getNodeValue()));
        }

        if (left_of != null) {
            templateRule.addRules("left_of",getViewID(left_of.getNodeValue()));

        }

        if (right_of != null) {
            templateRule.addRules("right_of",getViewID(right_of.getNodeValue()));
        }

        return templateRule;
    }

    /**
     * Fetches template XML text from the given URL with XMLfunctions.getXML and saves it as
     * template_<style>.xml, where getTemplateCardByStyle later reads it.
     */
    public static void writeTemplateXmlFile(String templateUrl, int style) {
        String xmlStr = XMLfunctions.getXML(templateUrl);

        generateFile(getTemplateConfPathByStyle(style), xmlStr);
    }


    /**
     * Writes the string to the named file, replacing any earlier content, since FileWriter opens
     * the file without appending. An IOException is only printed, so callers cannot tell whether
     * the write succeeded.
     */
    public static void generateFile(String sFileName, String xmlString) {
        try {
            FileWriter writer = new FileWriter(sFileName);

            writer.append(xmlString);
            writer.flush();
            writer.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps a view name used in template XML to the matching Android resource id. The names match
     * the id attribute values handled in setTemplateCardById, plus the background image view.
     */
    private static int getViewID(String id) {
        if (id.equals("peng_api_template_img_bg")) {
            return R.id.peng_api_template_img_bg;
        } else if (id.equals("peng_api_template_user_icon")) {
            return R.id.peng_api_template_user_icon;
        } else if (id.equals("peng_api_template_user_en_job")) {
            return R.id.peng_api_template_user_en_job;
        } else if (id.equals("peng_api_template_user_en_name")) {
            return R.id.peng_api_template_user_en_name;
        } else if (id.equals("peng_api_template_user_address")) {
            return R.id.peng_api_template_user_address;
        } else if (id.equals("peng_api_template_user_company")) {
            return R.id.peng_api_template_user_company;
        } else if (id.equals("peng_api_template_user_defaultPhone")) {
            return R.id.peng_api_template_user_defaultPhone;
        } else if (id.equals("peng_api_template_user_email")) {
            return R.id.peng_api_template_user_email;
        } else if (id.equals("peng_api_template_user_en_address")) {
            return R.id.peng_api_template_user_en_address;
        } else if (id.equals("peng_api_template_user_fax")) {
            return R.id.peng_api_template_user_fax;
        } else if (id.equals("peng_api_template_user_job")) {
            return R.id.peng_api_template_user_job;
        } else if (id.equals("peng_api_template_user_mobile")) {
            return R.id.peng_api_template_user_mobile;
        } else if (id.equals("peng_api_template_user_name")) {
            return R.id.peng_api_template_user_name;
        } else if (id.equals("peng_api_template_user_postcode")) {
            return R.id.peng_api_template_user_postcode;
        } else if (id.equals("peng_api_template_user_website")) {
            return R.id.peng_api_template_user_website;
        } else {
            // Any name not listed, including a misspelled one, yields 0.
            return 0;
        }
    }

    /**
     * Counts image_<style>.jpg files in the folder whose style has a database record that is the
     * user's own or free. Other files and subfolders are skipped; a missing folder makes listFiles
     * return null and the count 0.
     */
    public static int getFilesCount(String folderPath) {
        int hasTemplateCount = 0;
        File folder = new File(folderPath);
        File[] listOfFiles = folder.listFiles();

        if (listOfFiles != null) {
            for (File file : listOfFiles) {
                if (file.isFile()) {
                    String name = file.getName();
                    if (name.startsWith("image_") && name.endsWith(".jpg")) {

                        // The style is the text between the prefix and the suffix, so image_12.jpg
                        // gives 12; a name such as image_new.jpg makes Integer.valueOf throw
                        // NumberFormatException.
                        int style = Integer.valueOf(name.replace("image_", "").replace(".jpg", ""));

                        if (hasTemplate(style)  && isCanUseTemplate(style)) {
                            hasTemplateCount++;
                        }

                    }

                }
            }
        }

        return hasTemplateCount;
    }

    /**
     * Returns one page of usable styles from the folder, applying the same filter as getFilesCount
     * so the two agree on the total. File.listFiles gives no ordering guarantee, so pages follow
     * whatever order the file system returns.
     */
    public static List<Integer> listFilesForFolder(String folderPath, int offset, int count) {
        int hasTemplateCount = 0;
        File folder = new File(folderPath);
        File[] listOfFiles = folder.listFiles();


        List<Integer> imageFiles = new ArrayList<Integer>();
        if (listOfFiles != null) {
            for (File file : listOfFiles) {
                if (file.isFile()) {
                    String name = file.getName();
                    if (name.startsWith("image_") && name.endsWith(".jpg")) {
                        // As in getFilesCount, only usable styles (hasTemplate and
                        // isCanUseTemplate) count, both toward the offset and in the page.
                        int style = Integer.valueOf(name.replace("image_", "").replace(".jpg", ""));
                        if (!hasTemplate(style) || !isCanUseTemplate(style)) {
                            continue;
                        }
                        // hasTemplateCount counts usable files seen so far; with offset 4 and
                        // count 2, the first four are skipped, the fifth and sixth are added, and
                        // the seventh ends the loop.
                        if (hasTemplateCount < offset) {
                            hasTemplateCount++;
                        } else if (hasTemplateCount < offset + count) {
                            hasTemplateCount++;
                            imageFiles.add(style);
                        } else {
                            break;
                        }
                    }

                }
            }
        }

        return imageFiles;
    }

    /**
     * Returns the styles of all database templates that are the user's own or free and that also
     * have a template_<style>.xml in the template folder; unlike the folder scans above, the
     * database decides which styles are considered.
     */
    public static List<Integer> getLocalTemplateStyle() {
        List<Integer> templateStyles = new ArrayList<Integer>();

        List<LocalTemplate>  templates = DBHelper.getInstance().getAllLocalTemplates();

        for (LocalTemplate template : templates) {
            // hasTemplate is called here with the folder path, so this checks the config file on
            // disk rather than the database record.
            if (template != null && (template.isMyStyle() || template.isFree()) && TemplateUtils.hasTemplate(SdcardManager.getTemplateFilePath(), template.getStyle())) {
                templateStyles.add(template.getStyle());
            }
        }

        return templateStyles;
    }

    /**
     * Returns the raw image_*.jpg file names in the folder, with no parsing of the style and no
     * database check, so unusable styles are included.
     */
    public static List<String> getLocalTemplateSampleNames(String folderPath) {
        List<String> imageFiles = new ArrayList<String>();
        File folder = new File(folderPath);
        File[] listOfFiles = folder.listFiles();

        if (listOfFiles != null) {
            for (File file : listOfFiles) {
                if (file.isFile()) {
                    String name = file.getName();
                    if (name.startsWith("image_") && name.endsWith(".jpg")) {
                        imageFiles.add(name);
                    }
                }
            }
        }
        return imageFiles;
    }

    /**
     * True only when a regular file named exactly template_<style>.xml is in the folder; a
     * directory with that name does not count.
     */
    public static boolean hasTemplate(String folderPath, int style) {
        boolean hasTemplate = false;
        File folder = new File(folderPath);
        File[] listOfFiles = folder.listFiles();

        String templateName = "template_" + style + ".xml";

        if (listOfFiles != null) {
            for (File file : listOfFiles) {
                if (file.isFile()) {
                    String name = file.getName();

                    if (templateName.equals(name)) {
                        hasTemplate = true;
                        break;
                    }
                }
            }
        }
        return hasTemplate;
    }

    /**
     * True when the database holds a LocalTemplate for the style, whatever its flags; compare the
     * overload above, which checks the file system instead.
     */
    public static boolean hasTemplate(int style) {
        boolean hasTemplate = false;
        LocalTemplate _template = DBHelper.getInstance().getLocalTemplateByStyle(style);

        if (_template != null) {
            hasTemplate = true;
        } 
        return hasTemplate;
    }

    /**
     * Usable means the database record exists and is either the user's own style or free; a
     * missing record gives false.
     */
    public static boolean isCanUseTemplate(int style) {
        boolean _isCanUseTemplate = false;

        LocalTemplate _template = DBHelper.getInstance().getLocalTemplateByStyle(style);

        if (_template != null && ( _template.isMyStyle() || _template.isFree() )) {
            _isCanUseTemplate = true;
        }

        return _isCanUseTemplate;

    }


    /**
     * inSampleSize scales the decoded image down; a value of 2 gives half the width and height, a
     * quarter of the pixels. Returns null if the file cannot be decoded.
     */
    public static Bitmap getBitmapFromImagePath(String path, int scaleParam) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = scaleParam;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Decodes the bundled image_<style> drawable at the given sample size, for styles 1, 2, 3, 5,
     * 7, 8, 9, 11, 12, 13 and 14.
     */
    public static Bitmap getBitmapFromResource(Resources resources, int style, int scaleParam) {
        int rid = -1;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = scaleParam;

        switch (style) {
            case 1:
                rid = R.drawable.image_1;
                break;
            case 2:
                rid = R.drawable.image_2;
                break;
            case 3:
                rid = R.drawable.image_3;
                break;
            case 5:
                rid = R.drawable.image_5;
                break;
            case 7:
                rid = R.drawable.image_7;
                break;
            case 8:
                rid = R.drawable.image_8;
                break;
            case 9:
                rid = R.drawable.image_9;
                break;
            case 11:
                rid = R.drawable.image_11;
                break;
            case 12:
                rid = R.drawable.image_12;
                break;
            case 13:
                rid = R.drawable.image_13;
                break;
            case 14:
                rid = R.drawable.image_14;
                break;
        }

        return BitmapFactory.decodeResource(resources, rid, options);
    }

    /**
     * Same style list as the scaled overload, but picks the simage_ drawables and always decodes
     * at full size.
     */
    public static Bitmap getBitmapFromResource(Resources resources, int style) {
        int rid = -1;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;

        switch (style) {
            case 1:
                rid = R.drawable.simage_1;
                break;
            case 2:
                rid = R.drawable.simage_2;
                break;
            case 3:
                rid = R.drawable.simage_3;
                break;
            case 5:
                rid = R.drawable.simage_5;
                break;
            case 7:
                rid = R.drawable.simage_7;
                break;
            case 8:
                rid = R.drawable.simage_8;
                break;
            case 9:
                rid = R.drawable.simage_9;
                break;
            case 11:
                rid = R.drawable.simage_11;
                break;
            case 12:
                rid = R.drawable.simage_12;
                break;
            case 13:
                rid = R.drawable.simage_13;
                break;
            case 14:
                rid = R.drawable.simage_14;
                break;
        }

        return BitmapFactory.decodeResource(resources, rid, options);
    }

    /**
     * Decodes any drawable id at the given sample size, for callers that already hold the resource
     * id.
     */
    public static Bitmap createBitmapFromResource(Resources resources, int pictureId, int scaleParam) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = scaleParam;
        return BitmapFactory.decodeResource(resources, pictureId, options);
    }

    /**
     * Downloads one file into the template folder. Returns without action when the URL is null,
     * empty or a single space, or when the connection cannot be opened.
     */
    public static void downloadImage(String URL, String destination) {
        String savePath = SdcardManager.getTemplateFilePath();
        // Callers may pass either a bare file name or a full path inside the template folder; the
        // prefix is removed so both resolve under savePath, e.g. "<folder>/bg_3.jpg" becomes
        // "bg_3.jpg".
        destination = destination.replace(savePath + "/", "");
        InputStream in = null;
        if (URL == null || URL.length() == 0 || " ".equals(URL)) {
            System.out.println("No need to download images now");
        } else {
            System.gc();
            File file = new File(savePath);
            // The folder and any missing parents are created so the output file can be made inside
            // it.
            if (!file.exists()) {
                file.mkdirs();
            }
            try {
                URL myFileUrl = new URL(URL.trim());
                HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
                conn.setRequestMethod("GET");
                conn.setDoInput(true);
                // Only the connect step has a 20000 ms limit; reading the body has no timeout set.
                conn.setConnectTimeout(20000);
                conn.connect();
                in = conn.getInputStream();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
            // When opening the connection failed, in is still null and the existing file is kept.
            // Otherwise the existing file is deleted first and replaced by the download.
            if (in == null) {
                return;
            }
            try {
                File file1 = new File(file, destination);
                // An existing file with the same name is deleted and replaced, despite the message
                // printed.
                if (file1.exists()) {
                    System.out.println("No need to download image it already exist");
                    file1.delete();
                }
                file1.createNewFile();
                FileOutputStream fos = new FileOutputStream(file1);
                BufferedInputStream bis = new BufferedInputStream(in);
                // The whole response is gathered in memory one byte at a time before anything is
                // written, so the file is only created with content once the download has
                // finished.
                ByteArrayBuffer baf = new ByteArrayBuffer(50);
                int current = 0;
                while ((current = bis.read()) != -1) {
                    baf.append((byte) current);
                }
                fos.write(baf.toByteArray());
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Downloads the template archive to template.zip in the template folder, overwriting any
     * earlier one. Unlike downloadImage, every failure is thrown to the caller rather than
     * printed.
     */
    public static void getZipFolderFromUrl(String url) throws Exception {
        HttpURLConnection conn = null;
            URL customerURL = new URL(url);
            conn = (HttpURLConnection) customerURL.openConnection();
            conn.setDoInput(true);
            conn.setConnectTimeout(20000);
            conn.connect();
            InputStream sourceStream = conn.getInputStream();


            File file = new File(SdcardManager.getTemplateFilePath(), "template.zip");
            FileOutputStream fOut = new FileOutputStream(file);
            // Copies in 4 KB chunks, writing only the len bytes each read returns, so the last
            // partial chunk is not padded.
            int bufferSize = 1024*4;
            byte[] buffer = new byte[bufferSize];


            int len = 0;
            while ((len = sourceStream.read(buffer)) != -1) {
                fOut.write(buffer, 0, len);
            }
            fOut.flush();
            fOut.close();

    }

    /**
     * These helpers build the fixed file names for one style inside the template folder; style 7
     * gives bg_7.jpg, sample_7.jpg, image_7.jpg, simage_7.jpg and template_7.xml.
     */
    public  static String getTemplateBgPathByStyle(int style) {
        return SdcardManager.getTemplateFilePath() + "/bg_" + style + ".jpg";
    }

    public  static String getTemplateSamplePathByStyle(int style) {
        return SdcardManager.getTemplateFilePath() + "/sample_" + style + ".jpg";
    }

    public  static String getTemplateImagePathByStyle(int style) {
        return SdcardManager.getTemplateFilePath() + "/image_" + style + ".jpg";
    }

    public static String getTemplateSimagePathByStyle(int style) {
        return SdcardManager.getTemplateFilePath() + "/simage_" + style + ".jpg";
    }

    public static String getTemplateConfPathByStyle(int style) {
        return SdcardManager.getTemplateFilePath() + "/template_" + style + ".xml";
    }

}
