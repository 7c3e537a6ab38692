/*
 * Builds the layout description of a card for a numbered style: a background drawable, an optional
 * user icon, and a set of text elements, each with sizes or margins, a rule set tying it to the
 * background image id or to another element's id, and starting text. getTemplateCardByStyle is the
 * entry point. It checks the number against the styles array; listed numbers go through
 * getLocalTemplate's switch to one of the initN builders, and any other number is asked of
 * TemplateUtils. Style 1's builder is used whenever that lookup yields null. The builders share no
 * state but the value they read from PengSettings.density, so a card reflects the density at the
 * moment it is built.
 */
package com.elnetro.peng.adapter;

import com.elnetro.peng.PengSettings;
import com.elnetro.peng.R;
import com.elnetro.peng.style.TemplateCard;
import com.elnetro.peng.style.TemplateRule;
import com.elnetro.peng.style.TemplateTextView;
import com.elnetro.peng.style.TemplateUserIcon;
import com.elnetro.peng.style.TemplateUtils;

/**
 * Every member is static and nothing here is written after class loading except through the public
 * styles array, so the class is used only through its static methods and needs no instance.
 */
public class LocalCardData{
	
	/**
	 * The numbers that checkLocalIsHas treats as built in; it must list exactly the case labels of
	 * the switch in getLocalTemplate. A number added here without a case still counts as local and
	 * falls to that switch's default, so it gets style 1's layout and TemplateUtils is never asked
	 * for it.
	 */
	public static int[] styles = new int[]{1,2,3,5,7,8,9,11,12,13,14};

	// Built-in styles are laid out here; any other style comes from TemplateUtils.
	public static TemplateCard getTemplateCardByStyle(int style) {
		TemplateCard card =null;
		// The choice of source rests only on membership in styles. For example, style 7 is listed
		// and goes to init7, while style 4, 0 or -1 is not listed and goes to getNetTemplate.
		if(checkLocalIsHas(style)){
			card = getLocalTemplate(style);
		}else{
			card = getNetTemplate(style);
		}
		// Never null as far as this class decides: the local path always reaches an initN builder,
		// and the other path replaces a null with init1's card.
		return card;
	}
	
	/**
	 * Linear scan of styles that stops at the first equal entry, so duplicates change nothing.
	 * With the current eleven entries, 5 returns true after five comparisons and 6 returns false
	 * after all eleven; an empty array would make every style non-local.
	 */
	public static boolean checkLocalIsHas(int style){
		boolean isHas = false;
		for(int i=0;i<styles.length;i++){
			if(style == styles[i]){
				isHas = true;
				break;
			}
		}
		return isHas;
	}
	
	private static TemplateCard getLocalTemplate(int style){
		TemplateCard card = null;
		// Each case maps one listed number to its builder; the builders are independent and each
		// returns a freshly constructed card, so a caller may change the result without affecting
		// later calls for the same style.
		switch(style){
		case 1:
			card = init1();
			break;
		case 2:
			card = init2();
			break;
		case 3:
			card = init3();
			break;
		case 5:
			card = init5();
			break;
		case 7:
			card = init7();
			break;
		case 8:
			card = init8();
			break;
		case 9:
			card = init9();
			break;
		case 11:
			card = init11();
			break;
		case 12:
			card = init12();
			break;
		case 13:
			card = init13();
			break;
		case 14:
			card = init14();
			break;	
		// Reached only when a number passes checkLocalIsHas but has no case here, which cannot
		// happen while styles and these labels agree; it then gives the same layout as style 1.
		default:
			card = init1();
			break;
		}
		return card;
	}
	
	/**
	 * Fallback path for numbers not laid out in this class; the card comes from TemplateUtils as
	 * it is returned, with no density handling applied here.
	 */
	private static TemplateCard getNetTemplate(int style){
		TemplateCard card = TemplateUtils.getTemplateCardByStyle(style);
		// A null from TemplateUtils, for example for a style it does not know, is replaced by
		// style 1's layout, so callers of getTemplateCardByStyle receive a card in either case.
		if(card == null){
			card = init1();
		}
		return card;
	}
	
	// Sizes and margins are given per screen density (2.0, 1.5 and 1.0); any other density takes
	// the set of the nearest of these below it, and one below 1.5 takes the set for 1.0.
	private static TemplateCard init1(){
		// Style 1 centres the icon above four text elements stacked by top margin; name, job and
		// website are each placed from the background's top, and company hangs below the website
		// element.
		TemplateCard templateCard = new TemplateCard();
		templateCard.setResourceBgId(R.drawable.bg_1);
		
		TemplateUserIcon templateUserIcon = new TemplateUserIcon();
		templateUserIcon.setVisiblity(true);
		// Every density takes one of the branches: 3.0 that of 2.0, 1.75 that of 1.5, 0.75 that
		// of 1.0.
		if(PengSettings.density >= 2.0f){
			templateUserIcon.setHeight(144);
			templateUserIcon.setWidth(144);
			templateUserIcon.setMarginTop(150);
		}else if(PengSettings.density >= 1.5f){
			templateUserIcon.setHeight(100);
			templateUserIcon.setWidth(100);
			templateUserIcon.setMarginTop(99);
		}else{
			templateUserIcon.setHeight(68);
			templateUserIcon.setWidth(68);
			templateUserIcon.setMarginTop(40);
		}
		// Two rules on the background id: centred across it horizontally and aligned with its top,
		// so the top margin counts from the background's upper edge and no left margin is set.
		TemplateRule iconRule = new TemplateRule();
		iconRule.addRules("center_horizontal", R.id.peng_api_template_img_bg);
		iconRule.addRules("align_top",R.id.peng_api_template_img_bg);
		templateUserIcon.setRule(iconRule);
		
		templateCard.setTemplateUserIcon(templateUserIcon);
		
		// The constructor arguments are fixed before the density branches, so the text's second
		// argument is the same at every density while only margins change. The text reads "name
		// not filled in".
		TemplateTextView templateUserName = new TemplateTextView(0xffffffff,26);
		templateUserName.setText("姓名未填写");
		templateUserName.setVisiblity(true);
		// Measured from the background top like the icon: at 2.0 the icon ends at 150 + 144 = 294
		// and the name starts at 330, at 1.5 it ends at 199 and the name starts at 230, at 1.0 it
		// ends at 108 and the name starts at 125.
		if(PengSettings.density >= 2.0f){
			templateUserName.setMarginTop(330);
			templateUserName.setMarginLeft(86);
			templateUserName.setMarginRight(86);
		}else if(PengSettings.density >= 1.5f){
			templateUserName.setMarginTop(230);
			templateUserName.setMarginLeft(55);
			templateUserName.setMarginRight(55);
		}else{
			templateUserName.setMarginTop(125);
			templateUserName.setMarginLeft(25);
			templateUserName.setMarginRight(25);
		}
		templateUserName.setCenterHorizontal(true);
		// Aligning to the background's top, left and right edges makes the element span the
		// background's width minus the left and right margins, inside which setCenterHorizontal
		// chooses the text position.
		TemplateRule userNameRule = new TemplateRule();
		userNameRule.addRules("align_top",R.id.peng_api_template_img_bg);
		userNameRule.addRules("align_left",R.id.peng_api_template_img_bg);
		userNameRule.addRules("align_right",R.id.peng_api_template_img_bg);
		templateUserName.setRule(userNameRule);
		templateCard.setTemplateUserName(templateUserName);
		
		TemplateTextView templateUserJob = new TemplateTextView(0xffCC0000,20);
		templateUserJob.setText("职位未填写");
		templateUserJob.setVisiblity(true);
		// Job, website and name all count their top margins from the background's top, so their
		// order comes only from these numbers: 330 < 580 < 950 at density 2.0, and 230 < 391 < 680
		// at 1.5.
		if(PengSettings.density >= 2.0f){
			templateUserJob.setMarginTop(580);
			templateUserJob.setMarginRight(86);
			templateUserJob.setMarginLeft(86);
		}else if(PengSettings.density >= 1.5f){
			templateUserJob.setMarginTop(391);
			templateUserJob.setMarginRight(55);
			templateUserJob.setMarginLeft(55);
		}else{
			templateUserJob.setMarginTop(220);
			templateUserJob.setMarginRight(30);
			templateUserJob.setMarginLeft(30);
		}
		templateUserJob.setCenterHorizontal(true);
		TemplateRule userJobRule = new TemplateRule();
		userJobRule.addRules("align_top",R.id.peng_api_template_img_bg);
		userJobRule.addRules("align_left",R.id.peng_api_template_img_bg);
		userJobRule.addRules("align_right",R.id.peng_api_template_img_bg);
		templateUserJob.setRule(userJobRule);
		templateCard.setTemplateUserJob(templateUserJob);
		
		// Same construction as the job line above, with a smaller second constructor argument, 16
		// instead of 20; the same two arguments are reused for the company element below.
		TemplateTextView templateUserWebSite = new TemplateTextView(0xffCC0000,16);
		templateUserWebSite.setText("网址未填写");
		templateUserWebSite.setVisiblity(true);
		if(PengSettings.density >= 2.0f){
			templateUserWebSite.setMarginTop(950);
			templateUserWebSite.setMarginLeft(86);
			templateUserWebSite.setMarginRight(86);
		}else if(PengSettings.density >= 1.5f){
			templateUserWebSite.setMarginTop(680);
			templateUserWebSite.setMarginLeft(55);
			templateUserWebSite.setMarginRight(55);
		}else{
			templateUserWebSite.setMarginTop(355);
			templateUserWebSite.setMarginLeft(30);
			templateUserWebSite.setMarginRight(30);
		}
		templateUserWebSite.setCenterHorizontal(true);
		TemplateRule userWebisiteRule = new TemplateRule();
		userWebisiteRule.addRules("align_top",R.id.peng_api_template_img_bg);
		userWebisiteRule.addRules("align_left",R.id.peng_api_template_img_bg);
		userWebisiteRule.addRules("align_right",R.id.peng_api_template_img_bg);
		templateUserWebSite.setRule(userWebisiteRule);
		templateCard.setTemplateUserWebsite(templateUserWebSite);
		
		TemplateTextView templateUserCompany = new TemplateTextView(0xffCC0000,16);
		templateUserCompany.setText("公司未填写");
		templateUserCompany.setVisiblity(true);
		// Unlike the elements above, whose large top margins pair with align_top on the
		// background, this one pairs small top margins (2, 0, 0) with a below rule on the website
		// element's id, so its position follows wherever the website line ends.
		if(PengSettings.density >= 2.0f){
			templateUserCompany.setMarginTop(2);
			templateUserCompany.setMarginLeft(86);
			templateUserCompany.setMarginRight(86);
		}else if(PengSettings.density >= 1.5f){
			templateUserCompany.setMarginTop(0);
			templateUserCompany.setMarginLeft(50);
			templateUserCompany.setMarginRight(50);
		}else{
			templateUserCompany.setMarginTop(0);
			templateUserCompany.setMarginLeft(30);
			templateUserCompany.setMarginRight(30);
		}
		templateUserCompany.setCenterHorizontal(true);
		TemplateRule userCompanyRule = new TemplateRule();
		// The id named here is that of the website element built just above; changing the
		// website's margins moves the company line with it.
		userCompanyRule.addRules("below", R.id.peng_api_template_user_website);
		userCompanyRule.addRules("align_left",R.id.peng_api_template_img_bg);
		userCompanyRule.addRules("align_right",R.id.peng_api_template_img_bg);
		templateUserCompany.setRule(userCompanyRule);
		templateCard.setTemplateUserCompany(templateUserCompany);
		
		return templateCard;
	}
	
	/**
	 * Style 2 puts the icon at the top left and the Chinese and English name lines to its right,
	 * then job lines and website and company lines lower down; every element is positioned from
	 * the background's top.
	 */
	private static TemplateCard init2(){
		TemplateCard templateCard = new TemplateCard();
		templateCard.setResourceBgId(R.drawable.bg_2);
		
		TemplateUserIcon templateUserIcon = new TemplateUserIcon();
		templateUserIcon.setVisiblity(true);
		// Icon at left margin 64 and width 144 ends at 208 from the left edge at density 2.0; the
		// name lines start at left 240, leaving 32. At 1.5 the icon ends at 40 + 100 = 140 against
		// 157, and at 1.0 at 22 + 68 = 90 against 100.
		if(PengSettings.density >= 2.0f){
			templateUserIcon.setHeight(144);
			templateUserIcon.setWidth(144);
			templateUserIcon.setMarginTop(78);
			templateUserIcon.setMarginLeft(64);
		}else if(PengSettings.density >= 1.5f){
			templateUserIcon.setHeight(100);
			templateUserIcon.setWidth(100);
			templateUserIcon.setMarginTop(55);
			templateUserIcon.setMarginLeft(40);
		}else{
			templateUserIcon.setHeight(68);
			templateUserIcon.setWidth(68);
			templateUserIcon.setMarginTop(23);
			templateUserIcon.setMarginLeft(22);
		}
		// Only align_top is used here, without a horizontal rule, so the left margin is what
		// places the icon; this differs from style 1, which centres it.
		TemplateRule iconRule = new TemplateRule();
		iconRule.addRules("align_top",R.id.peng_api_template_img_bg);
		templateUserIcon.setRule(iconRule);
		
		templateCard.setTemplateUserIcon(templateUserIcon);
		
		TemplateTextView templateUserName = new TemplateTextView(0xffffffff,24);
		templateUserName.setText("姓名未填写");
		templateUserName.setVisiblity(true);
		// The large left margins of 240, 157 and 100 keep the name clear of the icon's right edge,
		// as traced at the icon block, while the right margins of 62, 25 and 25 bound its width.
		if(PengSettings.density >= 2.0f){
			templateUserName.setMarginTop(103);
			templateUserName.setMarginLeft(240);
			templateUserName.setMarginRight(62);
		}else if(PengSettings.density >= 1.5f){
			templateUserName.setMarginTop(83);
			templateUserName.setMarginLeft(157);
			templateUserName.setMarginRight(25);
		}else{
			templateUserName.setMarginTop(40);
			templateUserName.setMarginLeft(100);
			templateUserName.setMarginRight(25);
		}
		templateUserName.setCenterLeft(true);
		TemplateRule userNameRule = new TemplateRule();
		userNameRule.addRules("align_top",R.id.peng_api_template_img_bg);
		userNameRule.addRules("align_left",R.id.peng_api_template_img_bg);
		userNameRule.addRules("align_right",R.id.peng_api_template_img_bg);
		templateUserName.setRule(userNameRule);
		templateCard.setTemplateUserName(templateUserName);
		
		// English name line stored through setTemplateEnUserName; it sits under the Chinese name
		// by top margin alone, 172 against 103 at density 2.0, 133 against 83 at 1.5, and 70
		// against 40 at 1.0.
		TemplateTextView templateEnUserName = new TemplateTextView(0xffffffff,20);
		templateEnUserName.setText("User Name未填写");
		templateEnUserName.setVisiblity(true);
		if(PengSettings.density >= 2.0f){
			templateEnUserName.setMarginTop(172);
			templateEnUserName.setMarginLeft(239);
			templateEnUserName.setMarginRight(62);
		}else if(PengSettings.density >= 1.5f){
			templateEnUserName.setMarginTop(133);
			templateEnUserName.setMarginLeft(157);
			templateEnUserName.setMarginRight(25);
		}else{
			templateEnUserName.setMarginTop(70);
			templateEnUserName.setMarginLeft(100);
			templateEnUserName.setMarginRight(20);
		}
		templateEnUserName.setCenterLeft(true);
		TemplateRule enUserNameRule = new TemplateRule();
		enUserNameRule.addRules("align_top",R.id.peng_api_template_img_bg);
		enUserNameRule.addRules("align_left",R.id.peng_api_template_img_bg);
		enUserNameRule.addRules("align_right",R.id.peng_api_template_img_bg);
		templateEnUserName.setRule(enUserNameRule);
		templateCard.setTemplateEnUserName(templateEnUserName);
		
		TemplateTextView templateUserJob = new TemplateTextView(0xffffffff,20);
		templateUserJob.setText("职位未填写");
		templateUserJob.setVisiblity(true);
		// The job lines use setCenterRight, unlike the left-placed name lines, and are again
		// placed purely by top margin from the background: 450 then 522 for the English line at
		// density 2.0.
		if(PengSettings.density >= 2.0f){
			templateUserJob.setMarginTop(450);
			templateUserJob.setMarginRight(62);
			templateUserJob.setMarginLeft(62);
		}else if(PengSettings.density >= 1.5f){
			templateUserJob.setMarginTop(340);
			templateUserJob.setMarginRight(46);
			templateUserJob.setMarginLeft(25);
		}else{
			templateUserJob.setMarginTop(180);
			templateUserJob.setMarginRight(25);
			templateUserJob.setMarginLeft(25);
		}
		templateUserJob.setCenterRight(true);
		TemplateRule userJobRule = new TemplateRule();
		userJobRule.addRules("align_top",R.id.peng_api_template_img_bg);
		userJobRule.addRules("align_left",R.id.peng_api_template_img_bg);
		userJobRule.addRules("align_right",R.id.peng_api_template_img_bg);
		templateUserJob.setRule(userJobRule);
		templateCard.setTemplateUserJob(templateUserJob);
		
		// Stored through setTemplateEnUserJob; its top margin exceeds the job line's in every
		// branch (522 > 450, 382 > 340, 209 > 180) so it stays beneath it.
		TemplateTextView templateEnUserJob = new TemplateTextView(0xffffffff,20);
		templateEnUserJob.setText("Position未填写");
		templateEnUserJob.setVisiblity(true);
		if(PengSettings.density >= 2.0f){
			templateEnUserJob.setMarginTop(522);
			templateEnUserJob.setMarginRight(62);
			templateEnUserJob.setMarginLeft(62);
		}else if(PengSettings.density >= 1.5f){
			templateEnUserJob.setMarginTop(382);
			templateEnUserJob.setMarginRight(42);
			templateEnUserJob.setMarginLeft(25);
		}else{
			templateEnUserJob.setMarginTop(209);
			templateEnUserJob.setMarginRight(25);
			templateEnUserJob.setMarginLeft(25);
		}
		templateEnUserJob.setCenterRight(true);
		TemplateRule enUserJobRule = new TemplateRule();
		enUserJobRule.addRules("align_top",R.id.peng_api_template_img_bg);
		enUserJobRule.addRules("align_left",R.id.peng_api_template_img_bg);
		enUserJobRule.addRules("align_right",R.id.peng_api_template_img_bg);
		templateEnUserJob.setRule(enUserJobRule);
		templateCard.setTemplateEnUserJob(templateEnUserJob);
		
		TemplateTextView templateUserWebSite = new TemplateTextView(0xffffffff,16);
		templateUserWebSite.setText("网址未填写");
		templateUserWebSite.setVisiblity(true);
		// Website and company are both placed from the background's top rather than chained; the
		// gap between them, 973 - 897 = 76 at density 2.0, 47 at 1.5 and 32 at 1.0, is all that
		// separates them.
		if(PengSettings.density >= 2.0f){
			templateUserWebSite.setMarginTop(897);
			templateUserWebSite.setMarginLeft(82);
			templateUserWebSite.setMarginRight(82);
		}else if(PengSettings.density >= 1.5f){
			templateUserWebSite.setMarginTop(608);
			templateUserWebSite.setMarginLeft(45);
			templateUserWebSite.setMarginRight(45);
		}else{
			templateUserWebSite.setMarginTop(321);
			templateUserWebSite.setMarginRight(32);
			templateUserWebSite.setMarginLeft(32);
		}
		templateUserWebSite.setCenterLeft(true);
		TemplateRule userWebisiteRule = new TemplateRule();
		userWebisiteRule.addRules("align_top",R.id.peng_api_template_img_bg);
		userWebisiteRule.addRules("align_left",R.id.peng_api_template_img_bg);
		userWebisiteRule.addRules("align_right",R.id.peng_api_template_img_bg);
		templateUserWebSite.setRule(userWebisiteRule);
		templateCard.setTemplateUserWebsite(templateUserWebSite);
		
		TemplateTextView templateUserCompany = new TemplateTextView(0xffffffff,16);
		templateUserCompany.setText("公司未填写");
		templateUserCompany.setVisiblity(true);
		if(PengSettings.density >= 2.0f){
			templateUserCompany.setMarginTop(973);
			templateUserCompany.setMarginLeft(84);
			templateUserCompany.setMarginRight(84);
		}else if(PengSettings.density >= 1.5f){
			templateUserCompany.setMarginTop(655);
			templateUserCompany.setMarginLeft(45);
			templateUserCompany.setMarginRight(45);
		}else{
			templateUserCompany.setMarginTop(353);
			templateUserCompany.setMarginRight(32);
			templateUserCompany.setMarginLeft(32);
		}
		templateUserCompany.setCenterLeft(true);
		TemplateRule userCompanyRule = new TemplateRule();
		userCompanyRule.addRules("align_top",R.id.peng_api_template_img_bg);
		userCompanyRule.addRules("align_left",R.id.peng_api_template_img_bg);
		userCompanyRule.addRules("align_right",R.id.peng_api_template_img_bg);
		templateUserCompany.setRule(userCompanyRule);
		templateCard.setTemplateUserCompany(templateUserCompany);
		
		return templateCard;
	}
	
	/**
	 * Style 3 has no icon; it builds four text elements centred horizontally, with name, job and
	 * website placed from the background's top and company chained below the website element.
	 */
	private static TemplateCard init3(){
		TemplateCard templateCard = new TemplateCard();
		templateCard.setResourceBgId(R.drawable.bg_3);
		
		TemplateTextView templateUserName = new TemplateTextView(0xffffffff,24);
		templateUserName.setText("姓名未填写");
		templateUserName.setVisiblity(true);
		// Top margins of 678, 475 and 235 place the name far down the background at each density;
		// the job line follows at 745, 520 and 270, so 67, 45 and 35 apart.
		if(PengSettings.density >= 2.0f){
			templateUserName.setMarginTop(678);
			templateUserName.setMarginLeft(126);
			templateUserName.setMarginRight(126);
		}else if(PengSettings.density >= 1.5f){
			templateUserName.setMarginTop(475);
			templateUserName.setMarginLeft(30);
			templateUserName.setMarginRight(30);
		}else{
			templateUserName.setMarginTop(235);
			templateUserName.setMarginLeft(20);
			templateUserName.setMarginRight(20);
		}
		templateUserName.setCenterHorizontal(true);
		TemplateRule userNameRule = new TemplateRule();
		userNameRule.addRules("align_top",R.id.peng_api_template_img_bg);
		userNameRule.addRules("align_left",R.id.peng_api_template_img_bg);
		userNameRule.addRules("align_right",R.id.peng_api_template_img_bg);
		templateUserName.setRule(userNameRule);
		templateCard.setTemplateUserName(templateUserName);
		
		// The job line's second constructor argument, 13, is the smallest given to any element in
		// this class.
		TemplateTextView templateUserJob = new TemplateTextView(0xffffffff,13);
		templateUserJob.setText("职位未填写");
		templateUserJob.setVisiblity(true);
		if(PengSettings.density >= 2.0f){
			templateUserJob.setMarginTop(745);
			templateUserJob.setMarginLeft(105);
			templateUserJob.setMarginRight(105);
		}else if(PengSettings.density >= 1.5f){
			templateUserJob.setMarginTop(520);
			templateUserJob.setMarginLeft(30);
			templateUserJob.setMarginRight(30);
		}else{
			templateUserJob.setMarginTop(270);
			templateUserJob.setMarginLeft(20);
			templateUserJob.setMarginRight(20);
		}
		templateUserJob.setCenterHorizontal(true);
		TemplateRule userJobRule = new TemplateRule();
		userJobRule.addRules("align_top",R.id.peng_api_template_img_bg);
		userJobRule.addRules("align_left",R.id.peng_api_template_img_bg);
		userJobRule.addRules("align_right",R.id.peng_api_template_img_bg);
		templateUserJob.setRule(userJobRule);
		templateCard.setTemplateUserJob(templateUserJob);
		
		TemplateTextView templateUserWebSite = new TemplateTextView(0xffffffff,16);
		templateUserWebSite.setText("网址未填写");
		templateUserWebSite.setVisiblity(true);
		if(PengSettings.density >= 2.0f){
			templateUserWebSite.setMarginTop(1000);
			templateUserWebSite.setMarginLeft(86);
			templateUserWebSite.setMarginRight(86);
		}else if(PengSettings.density >= 1.5f){
			templateUserWebSite.setMarginTop(680);
			templateUserWebSite.setMarginLeft(30);
			templateUserWebSite.setMarginRight(30);
		}else{
			templateUserWebSite.setMarginTop(357);
			templateUserWebSite.setMarginLeft(20);
			templateUserWebSite.setMarginRight(20);
		}
		templateUserWebSite.setCenterHorizontal(true);
		TemplateRule userWebisiteRule = new TemplateRule();
		userWebisiteRule.addRules("align_top",R.id.peng_api_template_img_bg);
		userWebisiteRule.addRules("align_left",R.id.peng_api_template_img_bg);
		userWebisiteRule.addRules("align_right",R.id.peng_api_template_img_bg);
		templateUserWebSite.setRule(userWebisiteRule);
		templateCard.setTemplateUserWebsite(templateUserWebSite);
		
		TemplateTextView templateUserCompany = new TemplateTextView(0xffffffff,16);
		templateUserCompany.setText("公司未填写");
		templateUserCompany.setVisiblity(true);
		// Because company is tied to the website element by a below rule, only a top margin of 3
		// is set, and only in the 1.5 branch; the other branches set just the left and right
		// margins.
		if(PengSettings.density >= 2.0f){
			templateUserCompany.setMarginLeft(86);
			templateUserCompany.setMarginRight(86);
		}else if(PengSettings.density >= 1.5f){
			templateUserCompany.setMarginTop(3);
			templateUserCompany.setMarginLeft(30);
			templateUserCompany.setMarginRight(30);
		}else{
			templateUserCompany.setMarginLeft(20);
			templateUserCompany.setMarginRight(20);
		}
		templateUserCompany.setCenterHorizontal(true);
		TemplateRule userCompanyRule = new TemplateRule();
		userCompanyRule.addRules("below", R.id.peng_api_template_user_website);
		userCompanyRule.addRules("align_left",R.id.peng_api_template_img_bg);
		userCompanyRule.addRules("align_right",R.id.peng_api_template_img_bg);
		templateUserCompany.setRule(userCompanyRule);
		templateCard.setTemplateUserCompany(templateUserCompany);
		
		return templateCard;
	}

	/**
	 * Style 5 has no icon and three text elements, all placed with setCenterRight; the third is
	 * tied below the job element and stored as the card's default phone.
	 */
	private static TemplateCard init5(){
		TemplateCard templateCard = new TemplateCard();
		templateCard.setResourceBgId(R.drawable.bg_5);
		
		TemplateTextView templateUserName = new TemplateTextView(0xffdcdddd,24);
		templateUserName.setText("姓名未填写");
		templateUserName.setVisiblity(true);
		// Right margin 260 and left margin 50 at density 2.0 leave the name a band shifted toward
		// the left, inside which setCenterRight places the text; 170 and 50 at 1.5, and 110 and 15
		// at 1.0.
		if(PengSettings.density >= 2.0f){
			templateUserName.setMarginTop(965);
			templateUserName.setMarginRight(260);
			templateUserName.setMarginLeft(50);
		}else if(PengSettings.density >= 1.5f){
			templateUserName.setMarginTop(645);
			templateUserName.setMarginRight(170);
			templateUserName.setMarginLeft(50);
		}else{
			templateUserName.setMarginTop(325);
			templateUserName.setMarginRight(110);
			templateUserName.setMarginLeft(15);
		}
		templateUserName.setCenterRight(true);
		TemplateRule userNameRule = new TemplateRule();
		userNameRule.addRules("align_top",R.id.peng_api_template_img_bg);
		userNameRule.addRules("align_left",R.id.peng_api_template_img_bg);
		userNameRule.addRules("align_right",R.id.peng_api_template_img_bg);
		templateUserName.setRule(userNameRule);
		templateCard.setTemplateUserName(templateUserName);
		
		TemplateTextView templateUserJob = new TemplateTextView(0xffffffff,14);
		templateUserJob.setText("职位未填写");
		templateUserJob.setVisiblity(true);
		// A left margin of 420, 305 or 178 restricts the job line to the right part of the
		// background; its top margin of 1042, 690 or 358 sits below the name's 965, 645 or 325.
		if(PengSettings.density >= 2.0f){
			templateUserJob.setMarginTop(1042);
			templateUserJob.setMarginLeft(420);
			templateUserJob.setMarginRight(45);
		}else if(PengSettings.density >= 1.5f){
			templateUserJob.setMarginTop(690);
			templateUserJob.setMarginLeft(305);
			templateUserJob.setMarginRight(20);
		}else{
			templateUserJob.setMarginTop(358);
			templateUserJob.setMarginLeft(178);
			templateUserJob.setMarginRight(15);
		}
		templateUserJob.setCenterRight(true);
		TemplateRule userJobRule = new TemplateRule();
		userJobRule.addRules("align_top",R.id.peng_api_template_img_bg);
		userJobRule.addRules("align_left",R.id.peng_api_template_img_bg);
		userJobRule.addRules("align_right",R.id.peng_api_template_img_bg);
		templateUserJob.setRule(userJobRule);
		templateCard.setTemplateUserJob(templateUserJob);
		
		// Built as the mobile line, with text reading "mobile not filled in", but handed to
		// setTemplateUserDefaultPhone, so it fills the card's default-phone slot.
		TemplateTextView templateUserMobile = new TemplateTextView(0xff666666,16);
		templateUserMobile.setText("手机未填写");
		templateUserMobile.setVisiblity(true);
		if(PengSettings.density >= 2.0f){
			templateUserMobile.setMarginTop(5);
			templateUserMobile.setMarginLeft(100);
			templateUserMobile.setMarginRight(45);
		}else if(PengSettings.density >= 1.5f){
			templateUserMobile.setMarginTop(5);
			templateUserMobile.setMarginLeft(275);
			templateUserMobile.setMarginRight(20);
		}else{
			templateUserMobile.setMarginTop(3);
			templateUserMobile.setMarginLeft(150);
			templateUserMobile.setMarginRight(15);
		}
		templateUserMobile.setCenterRight(true);
		TemplateRule userMobileRule = new TemplateRule();
		// Tied below the job element's id, so its small top margins of 5, 5 and 3 count from the
		// job line's lower edge rather than from the background.
		userMobileRule.addRules("below", R.id.peng_api_template_user_job);
		userMobileRule.addRules("align_left",R.id.peng_api_template_img_bg);
		userMobileRule.addRules("align_right",R.id.peng_api_template_img_bg);
		templateUserMobile.setRule(userMobileRule);
		templateCard.setTemplateUserDefaultPhone(templateUserMobile);
		
		return templateCard;
	}
	
	/**
	 * Style 7 has no icon; the name and job lines are placed from the background's top, and the
	 * company line is the one element in this class anchored to the background's bottom.
	 */
	private static TemplateCard init7(){
		TemplateCard templateCard = new TemplateCard();
		templateCard.setResourceBgId(R.drawable.bg_7);
		
		TemplateTextView templateUserName = new TemplateTextView(0xffffffff,24);
		templateUserName.setText("姓名未填写");
		templateUserName.setVisiblity(true);
		// Right margin 371 with left margin 56 at density 2.0 confines the name to a band near the
		// left; the job line below uses the mirror arrangement, a left margin of 386 with a right
		// margin of 56.
		if(PengSettings.density >= 2.0f){
			templateUserName.setMarginTop(737);
			templateUserName.setMarginRight(371);
			templateUserName.setMarginLeft(56);
		}else if(PengSettings.density >= 1.5f){
			templateUserName.setMarginTop(500);
			templateUserName.setMarginRight(250);
			templateUserName.setMarginLeft(30);
		}else{
			templateUserName.setMarginTop(290);
			templateUserName.setMarginRight(160);
			templateUserName.setMarginLeft(20);
		}
		templateUserName.setCenterRight(true);
		TemplateRule userNameRule = new TemplateRule();
		userNameRule.addRules("align_top",R.id.peng_api_template_img_bg);
		userNameRule.addRules("align_left",R.id.peng_api_template_img_bg);
		userNameRule.addRules("align_right",R.id.peng_api_template_img_bg);
		templateUserName.setRule(userNameRule);
		templateCard.setTemplateUserName(templateUserName);
		
		// Its top margin of 800, 543 or 328 is below the name's 737, 500 or 290, and it sits
		// toward the right through the large left margin and setCenterLeft.
		TemplateTextView templateUserJob = new TemplateTextView(0xffffffff,15);
		templateUserJob.setText("职位未填写");
		templateUserJob.setVisiblity(true);
		if(PengSettings.density >= 2.0f){
			templateUserJob.setMarginTop(800);
			templateUserJob.setMarginLeft(386);
			templateUserJob.setMarginRight(56);
		}else if(PengSettings.density >= 1.5f){
			templateUserJob.setMarginTop(543);
			templateUserJob.setMarginLeft(255);
			templateUserJob.setMarginRight(30);
		}else{
			templateUserJob.setMarginTop(328);
			templateUserJob.setMarginLeft(160);
			templateUserJob.setMarginRight(20);
		}
		templateUserJob.setCenterLeft(true);
		TemplateRule userJobRule = new TemplateRule();
		userJobRule.addRules("align_top",R.id.peng_api_template_img_bg);
		userJobRule.addRules("align_left",R.id.peng_api_template_img_bg);
		userJobRule.addRules("align_right",R.id.peng_api_template_img_bg);
		templateUserJob.setRule(userJobRule);
		templateCard.setTemplateUserJob(templateUserJob);
		
		TemplateTextView templateUserCompany = new TemplateTextView(0xffffffff,15);
		templateUserCompany.setText("公司未填写");
		templateUserCompany.setVisiblity(true);
		// Bottom margins of 35, 25 and 10 take effect against the align_bottom rule below, so the
		// company line keeps this distance from the background's lower edge whatever the
		// background's height.
		if(PengSettings.density >= 2.0f){
			templateUserCompany.setMarginBottom(35);
			templateUserCompany.setMarginLeft(60);
			templateUserCompany.setMarginRight(60);
		}else if(PengSettings.density >= 1.5f){
			templateUserCompany.setMarginBottom(25);
			templateUserCompany.setMarginLeft(30);
			templateUserCompany.setMarginRight(30);
		}else{
			templateUserCompany.setMarginBottom(10);
			templateUserCompany.setMarginLeft(20);
			templateUserCompany.setMarginRight(20);
		}
		templateUserCompany.setCenterHorizontal(true);
		TemplateRule userCompanyRule = new TemplateRule();
		userCompanyRule.addRules("align_bottom",R.id.peng_api_template_img_bg);
		userCompanyRule.addRules("align_left",R.id.peng_api_template_img_bg);
		userCompanyRule.addRules("align_right",R.id.peng_api_template_img_bg);
		templateUserCompany.setRule(userCompanyRule);
		templateCard.setTemplateUserCompany(templateUserCompany);
		
		return templateCard;
	}
	
	/**
	 * Style 8 has only two text elements and no icon: a name placed from the background's top and
	 * a job line chained directly below it.
	 */
	private static TemplateCard init8(){
		TemplateCard templateCard = new TemplateCard();
		templateCard.setResourceBgId(R.drawable.bg_8);
		
		TemplateTextView templateUserName = new TemplateTextView(0xff063333,26);
		templateUserName.setText("姓名未填写");
		templateUserName.setVisiblity(true);
		// Left margin 165 and right margin 75 at density 2.0 form the column that the job line
		// below repeats exactly, so the two lines share left and right edges at each density.
		if(PengSettings.density >= 2.0f){
			templateUserName.setMarginTop(906);
			templateUserName.setMarginRight(75);
			templateUserName.setMarginLeft(165);
		}else if(PengSettings.density >= 1.5f){
			templateUserName.setMarginTop(615);
			templateUserName.setMarginRight(35);
			templateUserName.setMarginLeft(105);
		}else{
			templateUserName.setMarginTop(320);
			templateUserName.setMarginRight(20);
			templateUserName.setMarginLeft(70);
		}
		templateUserName.setCenterLeft(true);
		TemplateRule userNameRule = new TemplateRule();
		userNameRule.addRules("align_top",R.id.peng_api_template_img_bg);
		userNameRule.addRules("align_left",R.id.peng_api_template_img_bg);
		userNameRule.addRules("align_right",R.id.peng_api_template_img_bg);
		templateUserName.setRule(userNameRule);
		templateCard.setTemplateUserName(templateUserName);
		
		TemplateTextView templateUserJob = new TemplateTextView(0xff063333,16);
		templateUserJob.setText("职位未填写");
		templateUserJob.setVisiblity(true);
		// No top margin is set in any branch; with the below rule on the name element's id the job
		// line starts right after the name line.
		if(PengSettings.density >= 2.0f){
			templateUserJob.setMarginRight(75);
			templateUserJob.setMarginLeft(165);
		}else if(PengSettings.density >= 1.5f){
			templateUserJob.setMarginRight(35);
			templateUserJob.setMarginLeft(105);
		}else{
			templateUserJob.setMarginRight(20);
			templateUserJob.setMarginLeft(70);
		}
		templateUserJob.setCenterLeft(true);
		TemplateRule userJobRule = new TemplateRule();
		userJobRule.addRules("below", R.id.peng_api_template_user_name);
		userJobRule.addRules("align_left",R.id.peng_api_template_img_bg);
		userJobRule.addRules("align_right",R.id.peng_api_template_img_bg);
		templateUserJob.setRule(userJobRule);
		templateCard.setTemplateUserJob(templateUserJob);
		
		return templateCard;
	}
	
	/**
	 * Style 9 places the icon on the left, with the name to its right from the background's top
	 * and the job line chained under the name.
	 */
	private static TemplateCard init9(){
		TemplateCard templateCard = new TemplateCard();
		templateCard.setResourceBgId(R.drawable.bg_9);
		
		TemplateUserIcon templateUserIcon = new TemplateUserIcon();
		templateUserIcon.setVisiblity(true);
		// Icon right edges are 135 + 144 = 279, 89 + 100 = 189 and 29 + 68 = 97 from the left; the
		// name's left margins of 354, 230 and 126 start 75, 41 and 29 beyond them.
		if(PengSettings.density >= 2.0f){
			templateUserIcon.setHeight(144);
			templateUserIcon.setWidth(144);
			templateUserIcon.setMarginTop(322);
			templateUserIcon.setMarginLeft(135);
		}else if(PengSettings.density >= 1.5f){
			templateUserIcon.setHeight(100);
			templateUserIcon.setWidth(100);
			templateUserIcon.setMarginTop(212);
			templateUserIcon.setMarginLeft(89);
		}else{
			templateUserIcon.setHeight(68);
			templateUserIcon.setWidth(68);
			templateUserIcon.setMarginTop(62);
			templateUserIcon.setMarginLeft(29);
		}
		TemplateRule iconRule = new TemplateRule();
		iconRule.addRules("align_top",R.id.peng_api_template_img_bg);
		templateUserIcon.setRule(iconRule);
		
		templateCard.setTemplateUserIcon(templateUserIcon);
		
		TemplateTextView templateUserName = new TemplateTextView(0xff000000,24);
		templateUserName.setText("姓名未填写");
		templateUserName.setVisiblity(true);
		// The name's top margin of 420 lies inside the icon's vertical span at density 2.0 (322 to
		// 466), so the text is level with the icon rather than under it.
		if(PengSettings.density >= 2.0f){
			templateUserName.setMarginTop(420);
			templateUserName.setMarginLeft(354);
			templateUserName.setMarginRight(73);
		}else if(PengSettings.density >= 1.5f){
			templateUserName.setMarginTop(280);
			templateUserName.setMarginLeft(230);
			templateUserName.setMarginRight(50);
		}else{
			templateUserName.setMarginTop(120);
			templateUserName.setMarginLeft(126);
			templateUserName.setMarginRight(20);
		}
		templateUserName.setCenterLeft(true);
		TemplateRule userNameRule = new TemplateRule();
		userNameRule.addRules("align_top",R.id.peng_api_template_img_bg);
		userNameRule.addRules("align_left",R.id.peng_api_template_img_bg);
		userNameRule.addRules("align_right",R.id.peng_api_template_img_bg);
		templateUserName.setRule(userNameRule);
		templateCard.setTemplateUserName(templateUserName);
		
		// Shares the name's left and right margins in every branch and has no top margin, so with
		// the below rule it reads as a second line of the same column.
		TemplateTextView templateUserJob = new TemplateTextView(0xff000000,15);
		templateUserJob.setText("职位未填写");
		templateUserJob.setVisiblity(true);
		if(PengSettings.density >= 2.0f){
			templateUserJob.setMarginLeft(354);
			templateUserJob.setMarginRight(73);
		}else if(PengSettings.density >= 1.5f){
			templateUserJob.setMarginLeft(230);
			templateUserJob.setMarginRight(50);
		}else{
			templateUserJob.setMarginLeft(126);
			templateUserJob.setMarginRight(20);
		}
		templateUserJob.setCenterLeft(true);
		TemplateRule userJobRule = new TemplateRule();
		userJobRule.addRules("below", R.id.peng_api_template_user_name);
		userJobRule.addRules("align_left",R.id.peng_api_template_img_bg);
		userJobRule.addRules("align_right",R.id.peng_api_template_img_bg);
		templateUserJob.setRule(userJobRule);
		templateCard.setTemplateUserJob(templateUserJob);
		
		return templateCard;
	}
	
	/**
	 * Style 11 has no icon; it places name and job from the background's top and then chains
	 * company below job and website below company.
	 */
	private static TemplateCard init11() {
		TemplateCard templateCard = new TemplateCard();
		templateCard.setResourceBgId(R.drawable.bg_11);
		
		TemplateTextView templateUserName = new TemplateTextView(0xff000000,24);
		templateUserName.setText("姓名未填写");
		templateUserName.setVisiblity(true);
		// Left margin 205 with right margin 71 at density 2.0 leaves the name in a band starting
		// right of the left edge; the same right margin of 71 is reused by the three elements that
		// follow.
		if(PengSettings.density >= 2.0f){
			templateUserName.setMarginTop(270);
			templateUserName.setMarginLeft(205);
			templateUserName.setMarginRight(71);
		}else if(PengSettings.density >= 1.5f){
			templateUserName.setMarginTop(180);
			templateUserName.setMarginLeft(130);
			templateUserName.setMarginRight(45);
		}else{
			templateUserName.setMarginTop(60);
			templateUserName.setMarginLeft(60);
			templateUserName.setMarginRight(25);
		}
		templateUserName.setCenterLeft(true);
		TemplateRule userNameRule = new TemplateRule();
		userNameRule.addRules("align_top",R.id.peng_api_template_img_bg);
		userNameRule.addRules("align_left",R.id.peng_api_template_img_bg);
		userNameRule.addRules("align_right",R.id.peng_api_template_img_bg);
		templateUserName.setRule(userNameRule);
		templateCard.setTemplateUserName(templateUserName);
		
		TemplateTextView templateUserJob = new TemplateTextView(0xff000000,15);
		templateUserJob.setText("职位未填写");
		templateUserJob.setVisiblity(true);
		// Unlike the name, the job line has equal left and right margins (71, 45, 25) and uses
		// setCenterRight, so it lines up with the company and website lines chained under it.
		if(PengSettings.density >= 2.0f){
			templateUserJob.setMarginTop(515);
			templateUserJob.setMarginRight(71);
			templateUserJob.setMarginLeft(71);
		}else if(PengSettings.density >= 1.5f){
			templateUserJob.setMarginTop(345);
			templateUserJob.setMarginRight(45);
			templateUserJob.setMarginLeft(45);
		}else{
			templateUserJob.setMarginTop(160);
			templateUserJob.setMarginRight(25);
			templateUserJob.setMarginLeft(25);
		}
		templateUserJob.setCenterRight(true);
		TemplateRule userJobRule = new TemplateRule();
		userJobRule.addRules("align_top",R.id.peng_api_template_img_bg);
		userJobRule.addRules("align_left",R.id.peng_api_template_img_bg);
		userJobRule.addRules("align_right",R.id.peng_api_template_img_bg);
		templateUserJob.setRule(userJobRule);
		templateCard.setTemplateUserJob(templateUserJob);
		
		TemplateTextView templateUserCompany = new TemplateTextView(0xff564423,16);
		templateUserCompany.setText("公司未填写");
		templateUserCompany.setVisiblity(true);
		// Top margins of 52, 35 and 25 count from the job line's lower edge because of the below
		// rule on the job element's id, giving a fixed gap between job and company.
		if(PengSettings.density >= 2.0f){
			templateUserCompany.setMarginTop(52);
			templateUserCompany.setMarginRight(71);
			templateUserCompany.setMarginLeft(71);
		}else if(PengSettings.density >= 1.5f){
			templateUserCompany.setMarginTop(35);
			templateUserCompany.setMarginRight(45);
			templateUserCompany.setMarginLeft(45);
		}else{
			templateUserCompany.setMarginTop(25);
			templateUserCompany.setMarginRight(25);
			templateUserCompany.setMarginLeft(25);
		}
		templateUserCompany.setCenterRight(true);
		TemplateRule userCompanyRule = new TemplateRule();
		userCompanyRule.addRules("below", R.id.peng_api_template_user_job);
		userCompanyRule.addRules("align_left",R.id.peng_api_template_img_bg);
		userCompanyRule.addRules("align_right",R.id.peng_api_template_img_bg);
		templateUserCompany.setRule(userCompanyRule);
		templateCard.setTemplateUserCompany(templateUserCompany);
		
		TemplateTextView templateUserWebSite = new TemplateTextView(0xff564423,16);
		templateUserWebSite.setText("网址未填写");
		templateUserWebSite.setVisiblity(true);
		// No top margin is set; the website line directly follows the company line through its
		// below rule, so moving the company line moves this one too.
		if(PengSettings.density >= 2.0f){
			templateUserWebSite.setMarginRight(71);
			templateUserWebSite.setMarginLeft(71);
		}else if(PengSettings.density >= 1.5f){
			templateUserWebSite.setMarginRight(45);
			templateUserWebSite.setMarginLeft(45);
		}else{
			templateUserWebSite.setMarginRight(25);
			templateUserWebSite.setMarginLeft(25);
		}
		templateUserWebSite.setCenterRight(true);
		TemplateRule userWebisiteRule = new TemplateRule();
		userWebisiteRule.addRules("below", R.id.peng_api_template_user_company);
		userWebisiteRule.addRules("align_left",R.id.peng_api_template_img_bg);
		userWebisiteRule.addRules("align_right",R.id.peng_api_template_img_bg);
		templateUserWebSite.setRule(userWebisiteRule);
		templateCard.setTemplateUserWebsite(templateUserWebSite);
		
		return templateCard;
	}
	
	/**
	 * Style 12 places the icon at the top left, name and job to its right, three contact lines in
	 * the same column by top margin, and a horizontally centred company line lower down.
	 */
	private static TemplateCard init12(){
		TemplateCard templateCard = new TemplateCard();
		templateCard.setResourceBgId(R.drawable.bg_12);
		
		TemplateUserIcon templateUserIcon = new TemplateUserIcon();
		templateUserIcon.setVisiblity(true);
		// Icon right edges are 97 + 144 = 241, 74 + 100 = 174 and 29 + 68 = 97; the name column's
		// left margins of 297, 200 and 115 start beyond each.
		if(PengSettings.density >= 2.0f){
			templateUserIcon.setHeight(144);
			templateUserIcon.setWidth(144);
			templateUserIcon.setMarginTop(276);
			templateUserIcon.setMarginLeft(97);
		}else if(PengSettings.density >= 1.5f){
			templateUserIcon.setHeight(100);
			templateUserIcon.setWidth(100);
			templateUserIcon.setMarginTop(161);
			templateUserIcon.setMarginLeft(74);
		}else{
			templateUserIcon.setHeight(68);
			templateUserIcon.setWidth(68);
			templateUserIcon.setMarginTop(62);
			templateUserIcon.setMarginLeft(29);
		}
		TemplateRule iconRule = new TemplateRule();
		iconRule.addRules("align_top",R.id.peng_api_template_img_bg);
		templateUserIcon.setRule(iconRule);
		
		templateCard.setTemplateUserIcon(templateUserIcon);
		
		TemplateTextView templateUserName = new TemplateTextView(0xffffffff,24);
		templateUserName.setText("姓名未填写");
		templateUserName.setVisiblity(true);
		// The left margins 297, 200 and 115 chosen here are reused by job, phone, email and
		// website, so the whole right-hand column shares one left edge at each density.
		if(PengSettings.density >= 2.0f){
			templateUserName.setMarginTop(335);
			templateUserName.setMarginLeft(297);
			templateUserName.setMarginRight(70);
		}else if(PengSettings.density >= 1.5f){
			templateUserName.setMarginTop(200);
			templateUserName.setMarginLeft(200);
			templateUserName.setMarginRight(40);
		}else{
			templateUserName.setMarginTop(90);
			templateUserName.setMarginLeft(115);
			templateUserName.setMarginRight(10);
		}
		templateUserName.setCenterLeft(true);
		TemplateRule userNameRule = new TemplateRule();
		userNameRule.addRules("align_top",R.id.peng_api_template_img_bg);
		userNameRule.addRules("align_left",R.id.peng_api_template_img_bg);
		userNameRule.addRules("align_right",R.id.peng_api_template_img_bg);
		templateUserName.setRule(userNameRule);
		templateCard.setTemplateUserName(templateUserName);
		
		TemplateTextView templateUserJob = new TemplateTextView(0xffff7d2d,16);
		templateUserJob.setText("职位未填写");
		templateUserJob.setVisiblity(true);
		if(PengSettings.density >= 2.0f){
			templateUserJob.setMarginLeft(297);
			templateUserJob.setMarginRight(70);
		}else if(PengSettings.density >= 1.5f){
			templateUserJob.setMarginLeft(200);
			templateUserJob.setMarginRight(40);
		}else{
			templateUserJob.setMarginLeft(115);
			templateUserJob.setMarginRight(10);
		}
		templateUserJob.setCenterLeft(true);
		TemplateRule userJobRule = new TemplateRule();
		// Only this element of style 12 is chained; the job line has no top margin and sits
		// directly under the name.
		userJobRule.addRules("below", R.id.peng_api_template_user_name);
		userJobRule.addRules("align_left",R.id.peng_api_template_img_bg);
		userJobRule.addRules("align_right",R.id.peng_api_template_img_bg);
		templateUserJob.setRule(userJobRule);
		templateCard.setTemplateUserJob(templateUserJob);
		
		TemplateTextView templateUserDefaultPhone = new TemplateTextView(0xffff7d2d,16);
		templateUserDefaultPhone.setText("电话未填写");
		templateUserDefaultPhone.setVisiblity(true);
		// Phone, email and website are placed independently from the background's top, at density
		// 2.0 by 490, 545 and 595, so 55 then 50 apart; at 1.5 by 309, 343 and 380.
		if(PengSettings.density >= 2.0f){
			templateUserDefaultPhone.setMarginTop(490);
			templateUserDefaultPhone.setMarginLeft(297);
			templateUserDefaultPhone.setMarginRight(70);
		}else if(PengSettings.density >= 1.5f){
			templateUserDefaultPhone.setMarginTop(309);
			templateUserDefaultPhone.setMarginLeft(200);
			templateUserDefaultPhone.setMarginRight(40);
		}else{
			templateUserDefaultPhone.setMarginTop(171);
			templateUserDefaultPhone.setMarginLeft(115);
			templateUserDefaultPhone.setMarginRight(10);
		}
		templateUserDefaultPhone.setCenterLeft(true);
		TemplateRule userDefaultPhoneRule = new TemplateRule();
		userDefaultPhoneRule.addRules("align_top",R.id.peng_api_template_img_bg);
		userDefaultPhoneRule.addRules("align_left",R.id.peng_api_template_img_bg);
		userDefaultPhoneRule.addRules("align_right",R.id.peng_api_template_img_bg);
		templateUserDefaultPhone.setRule(userDefaultPhoneRule);
		templateCard.setTemplateUserDefaultPhone(templateUserDefaultPhone);
		
		TemplateTextView templateUserEmail = new TemplateTextView(0xffff7d2d,16);
		templateUserEmail.setText("邮箱未填写");
		templateUserEmail.setVisiblity(true);
		// The same three margin values as the lines around it, only set in a different order;
		// order of the setter calls does not change the result here.
		if(PengSettings.density >= 2.0f){
			templateUserEmail.setMarginLeft(297);
			templateUserEmail.setMarginRight(70);
			templateUserEmail.setMarginTop(545);
		}else if(PengSettings.density >= 1.5f){
			templateUserEmail.setMarginTop(343);
			templateUserEmail.setMarginLeft(200);
			templateUserEmail.setMarginRight(40);
		}else{
			templateUserEmail.setMarginTop(195);
			templateUserEmail.setMarginLeft(115);
			templateUserEmail.setMarginRight(10);
		}
		templateUserEmail.setCenterLeft(true);
		TemplateRule userEmailRule = new TemplateRule();
		userEmailRule.addRules("align_top",R.id.peng_api_template_img_bg);
		userEmailRule.addRules("align_left",R.id.peng_api_template_img_bg);
		userEmailRule.addRules("align_right",R.id.peng_api_template_img_bg);
		templateUserEmail.setRule(userEmailRule);
		templateCard.setTemplateUserEmail(templateUserEmail);
		
		TemplateTextView templateUserWebSite = new TemplateTextView(0xffff7d2d,16);
		templateUserWebSite.setText("网址未填写");
		templateUserWebSite.setVisiblity(true);
		if(PengSettings.density >= 2.0f){
			templateUserWebSite.setMarginTop(595);
			templateUserWebSite.setMarginLeft(297);
			templateUserWebSite.setMarginRight(70);
		}else if(PengSettings.density >= 1.5f){
			// Right margin 30 in this branch against 40 for the other lines of the column at
			// density 1.5, so the website line may run slightly wider.
			templateUserWebSite.setMarginTop(380);
			templateUserWebSite.setMarginLeft(200);
			templateUserWebSite.setMarginRight(30);
		}else{
			templateUserWebSite.setMarginTop(218);
			templateUserWebSite.setMarginLeft(115);
			templateUserWebSite.setMarginRight(10);
		}
		templateUserWebSite.setCenterLeft(true);
		TemplateRule userWebisiteRule = new TemplateRule();
		userWebisiteRule.addRules("align_top",R.id.peng_api_template_img_bg);
		userWebisiteRule.addRules("align_left",R.id.peng_api_template_img_bg);
		userWebisiteRule.addRules("align_right",R.id.peng_api_template_img_bg);
		templateUserWebSite.setRule(userWebisiteRule);
		templateCard.setTemplateUserWebsite(templateUserWebSite);
		
		TemplateTextView templateUserCompany = new TemplateTextView(0xffffffff,16);
		templateUserCompany.setText("公司未填写");
		templateUserCompany.setVisiblity(true);
		// Equal left and right margins of 112, 70 and 40 with setCenterHorizontal centre the
		// company line across the background, below the column through its top margin of 745, 485
		// or 282.
		if(PengSettings.density >= 2.0f){
			templateUserCompany.setMarginTop(745);
			templateUserCompany.setMarginLeft(112);
			templateUserCompany.setMarginRight(112);
		}else if(PengSettings.density >= 1.5f){
			templateUserCompany.setMarginTop(485);
			templateUserCompany.setMarginLeft(70);
			templateUserCompany.setMarginRight(70);
		}else{
			templateUserCompany.setMarginTop(282);
			templateUserCompany.setMarginLeft(40);
			templateUserCompany.setMarginRight(40);
		}
		templateUserCompany.setCenterHorizontal(true);
		TemplateRule userCompanyRule = new TemplateRule();
		userCompanyRule.addRules("align_top",R.id.peng_api_template_img_bg);
		userCompanyRule.addRules("align_left",R.id.peng_api_template_img_bg);
		userCompanyRule.addRules("align_right",R.id.peng_api_template_img_bg);
		templateUserCompany.setRule(userCompanyRule);
		templateCard.setTemplateUserCompany(templateUserCompany);
		
		return templateCard;
	}
	
	/**
	 * Style 13 places the icon at the top left with the name and English name to its right, then a
	 * chained block of job, English job, website, company, phone, mobile and address lines.
	 */
	private static TemplateCard init13(){
		TemplateCard templateCard = new TemplateCard();
		templateCard.setResourceBgId(R.drawable.bg_13);
		
		TemplateUserIcon templateUserIcon = new TemplateUserIcon();
		templateUserIcon.setVisiblity(true);
		// Icon right edges are 90 + 144 = 234, 74 + 100 = 174 and 29 + 68 = 97 from the left; the
		// name's left margins of 270, 200 and 117 start beyond each.
		if(PengSettings.density >= 2.0f){
			templateUserIcon.setHeight(144);
			templateUserIcon.setWidth(144);
			templateUserIcon.setMarginTop(243);
			templateUserIcon.setMarginLeft(90);
		}else if(PengSettings.density >= 1.5f){
			templateUserIcon.setHeight(100);
			templateUserIcon.setWidth(100);
			templateUserIcon.setMarginTop(161);
			templateUserIcon.setMarginLeft(74);
		}else{
			templateUserIcon.setHeight(68);
			templateUserIcon.setWidth(68);
			templateUserIcon.setMarginTop(62);
			templateUserIcon.setMarginLeft(29);
		}
		TemplateRule iconRule = new TemplateRule();
		iconRule.addRules("align_top",R.id.peng_api_template_img_bg);
		templateUserIcon.setRule(iconRule);
		
		templateCard.setTemplateUserIcon(templateUserIcon);
		
		TemplateTextView templateUserName = new TemplateTextView(0xffffffff,22);
		templateUserName.setText("姓名未填写");
		templateUserName.setVisiblity(true);
		if(PengSettings.density >= 2.0f){
			templateUserName.setMarginTop(269);
			templateUserName.setMarginLeft(270);
			templateUserName.setMarginRight(66);
		}else if(PengSettings.density >= 1.5f){
			templateUserName.setMarginTop(180);
			templateUserName.setMarginLeft(200);
			templateUserName.setMarginRight(30);
		}else{
			templateUserName.setMarginTop(77);
			templateUserName.setMarginLeft(117);
			templateUserName.setMarginRight(20);
		}
		templateUserName.setCenterLeft(true);
		TemplateRule userNameRule = new TemplateRule();
		userNameRule.addRules("align_top",R.id.peng_api_template_img_bg);
		userNameRule.addRules("align_left",R.id.peng_api_template_img_bg);
		userNameRule.addRules("align_right",R.id.peng_api_template_img_bg);
		templateUserName.setRule(userNameRule);
		templateCard.setTemplateUserName(templateUserName);
		
		// Chained below the name element's id with the name's own left and right margins, so the
		// English name reads as a second line of the name column.
		TemplateTextView templateUserEnName = new TemplateTextView(0xff9c9c9c,17);
		templateUserEnName.setText("User Name未填写");
		templateUserEnName.setVisiblity(true);
		if(PengSettings.density >= 2.0f){
			templateUserEnName.setMarginLeft(270);
			templateUserEnName.setMarginRight(66);
		}else if(PengSettings.density >= 1.5f){
			templateUserEnName.setMarginLeft(200);
			templateUserEnName.setMarginRight(30);
		}else{
			templateUserEnName.setMarginLeft(117);
			templateUserEnName.setMarginRight(20);
		}
		templateUserEnName.setCenterLeft(true);
		TemplateRule userEnNameRule = new TemplateRule();
		userEnNameRule.addRules("below", R.id.peng_api_template_user_name);
		userEnNameRule.addRules("align_left",R.id.peng_api_template_img_bg);
		userEnNameRule.addRules("align_right",R.id.peng_api_template_img_bg);
		templateUserEnName.setRule(userEnNameRule);
		templateCard.setTemplateEnUserName(templateUserEnName);
		
		TemplateTextView templateUserJob = new TemplateTextView(0xff9c9c9c,16);
		templateUserJob.setText("职位未填写");
		templateUserJob.setVisiblity(true);
		// The job line starts a second column at left margins of 93, 65 and 25; it and the website
		// line are the only two elements of this block placed from the background's top.
		if(PengSettings.density >= 2.0f){
			templateUserJob.setMarginTop(506);
			templateUserJob.setMarginLeft(93);
			templateUserJob.setMarginRight(66);
		}else if(PengSettings.density >= 1.5f){
			templateUserJob.setMarginTop(325);
			templateUserJob.setMarginLeft(65);
			templateUserJob.setMarginRight(30);
		}else{
			templateUserJob.setMarginTop(170);
			templateUserJob.setMarginLeft(25);
			templateUserJob.setMarginRight(20);
		}
		templateUserJob.setCenterLeft(true);
		TemplateRule userJobRule = new TemplateRule();
		userJobRule.addRules("align_top",R.id.peng_api_template_img_bg);
		userJobRule.addRules("align_left",R.id.peng_api_template_img_bg);
		userJobRule.addRules("align_right",R.id.peng_api_template_img_bg);
		templateUserJob.setRule(userJobRule);
		templateCard.setTemplateUserJob(templateUserJob);
		
		TemplateTextView templateUserEnJob = new TemplateTextView(0xff9c9c9c,16);
		templateUserEnJob.setText("Position未填写");
		templateUserEnJob.setVisiblity(true);
		if(PengSettings.density >= 2.0f){
			templateUserEnJob.setMarginLeft(93);
			templateUserEnJob.setMarginRight(66);
		}else if(PengSettings.density >= 1.5f){
			templateUserEnJob.setMarginLeft(65);
			templateUserEnJob.setMarginRight(30);
		}else{
			templateUserEnJob.setMarginLeft(25);
			templateUserEnJob.setMarginRight(20);
		}
		templateUserEnJob.setCenterLeft(true);
		TemplateRule userJobEnRule = new TemplateRule();
		// Below the job element's id, with no top margin in any branch, so the English job line
		// follows the job line directly.
		userJobEnRule.addRules("below", R.id.peng_api_template_user_job);
		userJobEnRule.addRules("align_left",R.id.peng_api_template_img_bg);
		userJobEnRule.addRules("align_right",R.id.peng_api_template_img_bg);
		templateUserEnJob.setRule(userJobEnRule);
		templateCard.setTemplateEnUserJob(templateUserEnJob);
		
		TemplateTextView templateUserWebSite = new TemplateTextView(0xff9c9c9c,15);
		templateUserWebSite.setText("网址未填写");
		templateUserWebSite.setVisiblity(true);
		if(PengSettings.density >= 2.0f){
			templateUserWebSite.setMarginTop(750);
			templateUserWebSite.setMarginLeft(93);
			templateUserWebSite.setMarginRight(66);
		}else if(PengSettings.density >= 1.5f){
			templateUserWebSite.setMarginTop(480);
			templateUserWebSite.setMarginLeft(65);
			templateUserWebSite.setMarginRight(30);
		}else{
			templateUserWebSite.setMarginTop(250);
			templateUserWebSite.setMarginLeft(25);
			templateUserWebSite.setMarginRight(20);
		}
		templateUserWebSite.setCenterLeft(true);
		TemplateRule userWebisiteRule = new TemplateRule();
		userWebisiteRule.addRules("align_top",R.id.peng_api_template_img_bg);
		userWebisiteRule.addRules("align_left",R.id.peng_api_template_img_bg);
		userWebisiteRule.addRules("align_right",R.id.peng_api_template_img_bg);
		templateUserWebSite.setRule(userWebisiteRule);
		templateCard.setTemplateUserWebsite(templateUserWebSite);
		
		TemplateTextView templateUserCompany = new TemplateTextView(0xff9c9c9c,15);
		templateUserCompany.setText("公司未填写");
		templateUserCompany.setVisiblity(true);
		if(PengSettings.density >= 2.0f){
			templateUserCompany.setMarginTop(10);
			templateUserCompany.setMarginLeft(93);
			templateUserCompany.setMarginRight(66);
		}else if(PengSettings.density >= 1.5f){
			templateUserCompany.setMarginTop(5);
			templateUserCompany.setMarginLeft(65);
			templateUserCompany.setMarginRight(30);
		}else{
			templateUserCompany.setMarginTop(3);
			templateUserCompany.setMarginLeft(25);
			templateUserCompany.setMarginRight(20);
		}
		templateUserCompany.setCenterLeft(true);
		TemplateRule userCompanyRule = new TemplateRule();
		// The start of a four-step chain: company below website, default phone below company,
		// mobile below default phone, and address below mobile, each with a small top gap of 10, 5
		// or 3 where one is set.
		userCompanyRule.addRules("below", R.id.peng_api_template_user_website);
		userCompanyRule.addRules("align_left",R.id.peng_api_template_img_bg);
		userCompanyRule.addRules("align_right",R.id.peng_api_template_img_bg);
		templateUserCompany.setRule(userCompanyRule);
		templateCard.setTemplateUserCompany(templateUserCompany);
		
		TemplateTextView templateUserDefaultPhone = new TemplateTextView(0xff9c9c9c,15);
		// The default-phone element reads "mobile not filled in" and the following mobile element
		// reads "phone not filled in"; they are stored through setTemplateUserDefaultPhone and
		// setTemplateUserMobile respectively.
		templateUserDefaultPhone.setText("手机未填写");
		templateUserDefaultPhone.setVisiblity(true);
		if(PengSettings.density >= 2.0f){
			templateUserDefaultPhone.setMarginTop(10);
			templateUserDefaultPhone.setMarginLeft(93);
			templateUserDefaultPhone.setMarginRight(66);
		}else if(PengSettings.density >= 1.5f){
			templateUserDefaultPhone.setMarginTop(5);
			templateUserDefaultPhone.setMarginLeft(65);
			templateUserDefaultPhone.setMarginRight(30);
		}else{
			templateUserDefaultPhone.setMarginTop(3);
			templateUserDefaultPhone.setMarginLeft(25);
			templateUserDefaultPhone.setMarginRight(20);
		}
		templateUserDefaultPhone.setCenterLeft(true);
		TemplateRule userDefaultPhoneRule = new TemplateRule();
		userDefaultPhoneRule.addRules("below", R.id.peng_api_template_user_company);
		userDefaultPhoneRule.addRules("align_left",R.id.peng_api_template_img_bg);
		userDefaultPhoneRule.addRules("align_right",R.id.peng_api_template_img_bg);
		templateUserDefaultPhone.setRule(userDefaultPhoneRule);
		templateCard.setTemplateUserDefaultPhone(templateUserDefaultPhone);
		
		TemplateTextView templateUserMobile = new TemplateTextView(0xff9c9c9c,15);
		templateUserMobile.setText("电话未填写");
		templateUserMobile.setVisiblity(true);
		if(PengSettings.density >= 2.0f){
			templateUserMobile.setMarginTop(10);
			templateUserMobile.setMarginLeft(93);
			templateUserMobile.setMarginRight(66);
		}else if(PengSettings.density >= 1.5f){
			templateUserMobile.setMarginTop(5);
			templateUserMobile.setMarginLeft(65);
			templateUserMobile.setMarginRight(30);
		}else{
			templateUserMobile.setMarginLeft(25);
			templateUserMobile.setMarginRight(20);
		}
		templateUserMobile.setCenterLeft(true);
		TemplateRule userMobileRule = new TemplateRule();
		// The id named here is the default-phone element's, so this line's position depends on
		// that element being laid out first.
		userMobileRule.addRules("below", R.id.peng_api_template_user_defaultPhone);
		userMobileRule.addRules("align_left",R.id.peng_api_template_img_bg);
		userMobileRule.addRules("align_right",R.id.peng_api_template_img_bg);
		templateUserMobile.setRule(userMobileRule);
		templateCard.setTemplateUserMobile(templateUserMobile);
		
		TemplateTextView templateUserAddress = new TemplateTextView(0xff9c9c9c,15);
		templateUserAddress.setText("地址未填写");
		templateUserAddress.setVisiblity(true);
		if(PengSettings.density >= 2.0f){
			templateUserAddress.setMarginTop(10);
			templateUserAddress.setMarginLeft(93);
			templateUserAddress.setMarginRight(66);
		}else if(PengSettings.density >= 1.5f){
			templateUserAddress.setMarginTop(5);
			templateUserAddress.setMarginLeft(65);
			templateUserAddress.setMarginRight(20);
		}else{
			templateUserAddress.setMarginLeft(25);
			templateUserAddress.setMarginRight(20);
		}
		templateUserAddress.setCenterLeft(true);
		// Address is the only element in this class allowed two lines, through setMaxLine(2) and
		// setSingleLine(false); with the below chain, extra height here pushes nothing, as it is
		// the chain's last link.
		templateUserAddress.setMaxLine(2);
		templateUserAddress.setSingleLine(false);
		TemplateRule userAddressRule = new TemplateRule();
		userAddressRule.addRules("below", R.id.peng_api_template_user_mobile);
		userAddressRule.addRules("align_left",R.id.peng_api_template_img_bg);
		userAddressRule.addRules("align_right",R.id.peng_api_template_img_bg);
		templateUserAddress.setRule(userAddressRule);
		templateCard.setTemplateUserAddr(templateUserAddress);
		
		return templateCard;
	}
	
	/**
	 * Style 14 places a rotated icon at the top right, a name and two job lines chained below it,
	 * and four contact lines placed from the background's top.
	 */
	private static TemplateCard init14() {
		TemplateCard templateCard = new TemplateCard();
		templateCard.setResourceBgId(R.drawable.bg_14);
		
		TemplateUserIcon templateUserIcon = new TemplateUserIcon();
		templateUserIcon.setVisiblity(true);
		// The icon is anchored to the background's top and right edges, so the right margin of
		// 118, 70 or 29 sets its distance from the right side; setNeedRotate(true) and
		// setRotate(15) tilt it, 13 in the 1.5 branch.
		if(PengSettings.density >= 2.0f){
			templateUserIcon.setHeight(177);
			templateUserIcon.setWidth(177);
			templateUserIcon.setMarginTop(150);
			templateUserIcon.setMarginRight(118);
			templateUserIcon.setNeedRotate(true);
			templateUserIcon.setRotate(15);
		}else if(PengSettings.density >= 1.5f){
			templateUserIcon.setHeight(100);
			templateUserIcon.setWidth(100);
			templateUserIcon.setMarginTop(86);
			templateUserIcon.setMarginRight(70);
			templateUserIcon.setNeedRotate(true);
			templateUserIcon.setRotate(13);
		}else{
			// Height 81 and width 82 in this branch, the only pair in this class where the two
			// differ.
			templateUserIcon.setHeight(81);
			templateUserIcon.setWidth(82);
			templateUserIcon.setMarginTop(16);
			templateUserIcon.setMarginRight(29);
			templateUserIcon.setNeedRotate(true);
			templateUserIcon.setRotate(15);
		}
		TemplateRule iconRule = new TemplateRule();
		iconRule.addRules("align_top",R.id.peng_api_template_img_bg);
		iconRule.addRules("align_right",R.id.peng_api_template_img_bg);
		templateUserIcon.setRule(iconRule);
		templateCard.setTemplateUserIcon(templateUserIcon);
		
		TemplateTextView templateUserName = new TemplateTextView(0xff4f4611,24);
		templateUserName.setText("姓名未填写");
		templateUserName.setVisiblity(true);
		// Equal left and right margins of 215, 120 and 72 narrow the name band to the middle of
		// the background, inside which setCenterLeft places the text.
		if(PengSettings.density >= 2.0f){
			templateUserName.setMarginLeft(215);
			templateUserName.setMarginRight(215);
			templateUserName.setMarginTop(358);
		}else if(PengSettings.density >= 1.5f){
			templateUserName.setMarginTop(240);
			templateUserName.setMarginLeft(120);
			templateUserName.setMarginRight(120);
		}else{
			templateUserName.setMarginTop(110);
			templateUserName.setMarginLeft(72);
			templateUserName.setMarginRight(72);
		}
		templateUserName.setCenterLeft(true);
		TemplateRule userNameRule = new TemplateRule();
		userNameRule.addRules("align_top",R.id.peng_api_template_img_bg);
		userNameRule.addRules("align_left",R.id.peng_api_template_img_bg);
		userNameRule.addRules("align_right",R.id.peng_api_template_img_bg);
		templateUserName.setRule(userNameRule);
		templateCard.setTemplateUserName(templateUserName);
		
		TemplateTextView templateUserJob = new TemplateTextView(0xffffffff,18);
		templateUserJob.setText("职位未填写");
		templateUserJob.setVisiblity(true);
		if(PengSettings.density >= 2.0f){
			// A below rule on the name element's id with a large top margin (200, 120, 85) leaves
			// a wide gap under the name; the English job line then follows directly under this
			// one.
			templateUserJob.setMarginTop(200);
			templateUserJob.setMarginLeft(66);
			templateUserJob.setMarginRight(66);
		}else if(PengSettings.density >= 1.5f){
			templateUserJob.setMarginTop(120);
			templateUserJob.setMarginLeft(25);
			templateUserJob.setMarginRight(25);
		}else{
			templateUserJob.setMarginTop(85);
			templateUserJob.setMarginLeft(20);
			templateUserJob.setMarginRight(20);
		}
		templateUserJob.setCenterHorizontal(true);
		TemplateRule userJobRule = new TemplateRule();
		userJobRule.addRules("below", R.id.peng_api_template_user_name);
		userJobRule.addRules("align_left",R.id.peng_api_template_img_bg);
		userJobRule.addRules("align_right",R.id.peng_api_template_img_bg);
		templateUserJob.setRule(userJobRule);
		templateCard.setTemplateUserJob(templateUserJob);
		
		TemplateTextView templateUserEnJob = new TemplateTextView(0xffffffff,17);
		templateUserEnJob.setText("Position未填写");
		templateUserEnJob.setVisiblity(true);
		if(PengSettings.density >= 2.0f){
			templateUserEnJob.setMarginLeft(66);
			templateUserEnJob.setMarginRight(66);
		}else if(PengSettings.density >= 1.5f){
			templateUserEnJob.setMarginLeft(25);
			templateUserEnJob.setMarginRight(25);
		}else{
			templateUserEnJob.setMarginLeft(20);
			templateUserEnJob.setMarginRight(20);
		}
		templateUserEnJob.setCenterHorizontal(true);
		TemplateRule userJobEnRule = new TemplateRule();
		userJobEnRule.addRules("below", R.id.peng_api_template_user_job);
		userJobEnRule.addRules("align_left",R.id.peng_api_template_img_bg);
		userJobEnRule.addRules("align_right",R.id.peng_api_template_img_bg);
		templateUserEnJob.setRule(userJobEnRule);
		templateCard.setTemplateEnUserJob(templateUserEnJob);
		
		TemplateTextView templateUserAddress = new TemplateTextView(0xffffffff,16);
		templateUserAddress.setText("地址未填写");
		templateUserAddress.setVisiblity(true);
		// The four contact lines start at 847, 893, 937 and 980 at density 2.0 (steps 46, 44, 43),
		// at 592, 625, 658 and 690 at 1.5, and at 310, 332, 354 and 375 at 1.0, all from the
		// background's top.
		if(PengSettings.density >= 2.0f){
			templateUserAddress.setMarginTop(847);
			templateUserAddress.setMarginLeft(123);
			templateUserAddress.setMarginRight(66);
		}else if(PengSettings.density >= 1.5f){
			templateUserAddress.setMarginTop(592);
			templateUserAddress.setMarginLeft(65);
			templateUserAddress.setMarginRight(25);
		}else{
			templateUserAddress.setMarginTop(310);
			templateUserAddress.setMarginLeft(40);
			templateUserAddress.setMarginRight(20);
		}
		templateUserAddress.setCenterLeft(true);
		TemplateRule userAddressRule = new TemplateRule();
		userAddressRule.addRules("align_top",R.id.peng_api_template_img_bg);
		userAddressRule.addRules("align_left",R.id.peng_api_template_img_bg);
		userAddressRule.addRules("align_right",R.id.peng_api_template_img_bg);
		templateUserAddress.setRule(userAddressRule);
		templateCard.setTemplateUserAddr(templateUserAddress);
		
		TemplateTextView templateUserMobile = new TemplateTextView(0xffffffff,16);
		// Reads "phone not filled in" but is stored through setTemplateUserMobile, while the next
		// element, reading "mobile not filled in", is stored through setTemplateUserDefaultPhone.
		templateUserMobile.setText("电话未填写");
		templateUserMobile.setVisiblity(true);
		if(PengSettings.density >= 2.0f){
			templateUserMobile.setMarginTop(893);
			templateUserMobile.setMarginLeft(123);
			templateUserMobile.setMarginRight(66);
		}else if(PengSettings.density >= 1.5f){
			templateUserMobile.setMarginTop(625);
			templateUserMobile.setMarginLeft(65);
			templateUserMobile.setMarginRight(25);
		}else{
			templateUserMobile.setMarginTop(332);
			templateUserMobile.setMarginLeft(40);
			templateUserMobile.setMarginRight(20);
		}
		templateUserMobile.setCenterLeft(true);
		TemplateRule userMobileRule = new TemplateRule();
		userMobileRule.addRules("align_top",R.id.peng_api_template_img_bg);
		userMobileRule.addRules("align_left",R.id.peng_api_template_img_bg);
		userMobileRule.addRules("align_right",R.id.peng_api_template_img_bg);
		templateUserMobile.setRule(userMobileRule);
		templateCard.setTemplateUserMobile(templateUserMobile);
		
		TemplateTextView templateUserDefaultPhone = new TemplateTextView(0xffffffff,16);
		templateUserDefaultPhone.setText("手机未填写");
		templateUserDefaultPhone.setVisiblity(true);
		if(PengSettings.density >= 2.0f){
			templateUserDefaultPhone.setMarginTop(937);
			templateUserDefaultPhone.setMarginLeft(123);
			templateUserDefaultPhone.setMarginRight(66);
		}else if(PengSettings.density >= 1.5f){
			templateUserDefaultPhone.setMarginTop(658);
			templateUserDefaultPhone.setMarginLeft(65);
			templateUserDefaultPhone.setMarginRight(25);
		}else{
			templateUserDefaultPhone.setMarginTop(354);
			templateUserDefaultPhone.setMarginLeft(40);
			templateUserDefaultPhone.setMarginRight(20);
		}
		templateUserDefaultPhone.setCenterLeft(true);
		TemplateRule userDefaultPhoneRule = new TemplateRule();
		userDefaultPhoneRule.addRules("align_top",R.id.peng_api_template_img_bg);
		userDefaultPhoneRule.addRules("align_left",R.id.peng_api_template_img_bg);
		userDefaultPhoneRule.addRules("align_right",R.id.peng_api_template_img_bg);
		templateUserDefaultPhone.setRule(userDefaultPhoneRule);
		templateCard.setTemplateUserDefaultPhone(templateUserDefaultPhone);
		
		TemplateTextView templateUserEmail = new TemplateTextView(0xffffffff,16);
		templateUserEmail.setText("邮箱未填写");
		templateUserEmail.setVisiblity(true);
		// The last of the four stacked lines; its top margin is the largest of the group, so it
		// sits lowest on the card at every density.
		if(PengSettings.density >= 2.0f){
			templateUserEmail.setMarginTop(980);
			templateUserEmail.setMarginLeft(123);
			templateUserEmail.setMarginRight(66);
		}else if(PengSettings.density >= 1.5f){
			templateUserEmail.setMarginTop(690);
			templateUserEmail.setMarginLeft(65);
			templateUserEmail.setMarginRight(25);
		}else{
			templateUserEmail.setMarginTop(375);
			templateUserEmail.setMarginLeft(40);
			templateUserEmail.setMarginRight(20);
		}
		templateUserEmail.setCenterLeft(true);
		TemplateRule userEmailRule = new TemplateRule();
		userEmailRule.addRules("align_top",R.id.peng_api_template_img_bg);
		userEmailRule.addRules("align_left",R.id.peng_api_template_img_bg);
		userEmailRule.addRules("align_right",R.id.peng_api_template_img_bg);
		templateUserEmail.setRule(userEmailRule);
		templateCard.setTemplateUserEmail(templateUserEmail);
		
		return templateCard;
	}
}
