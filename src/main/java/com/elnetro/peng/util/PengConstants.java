/*
 * Central constants for the card app: server endpoint URLs, naming parts for downloaded template
 * files, and aliases for the view ids used in template layouts. The URLs in the nested host class
 * are built by string concatenation from the two private fields when that class initializes. The
 * nested id class mirrors R.id entries so that code can reach template view ids through
 * PengConstants.id.
 */
package com.elnetro.peng.util;

import com.elnetro.peng.R;

public class PengConstants {
	/**
	 * This is the base for every URL in the host class. The URLs are fixed once host initializes,
	 * so reassigning this field later would not change them.
	 */
	private static String http_host = "http://api.cardshare.example";
	/**
	 * Path prefix used by 7 of the 11 endpoints. The contact list, activate, create-order and
	 * callback endpoints append their own full paths to the host instead.
	 */
	private static String http_Prefix = "/pengv3/ws/contact42/";
	
	/**
	 * Template assets are named with one of these five prefixes; the two extensions and the zip
	 * name below complete the set of template file names.
	 */
	public static final String TEMPLATE_PREFIX_BG = "bg_";
	public static final String TEMPLATE_PREFIX_IMAGE = "image_";
	public static final String TEMPLATE_PREFIX_SAMPLE = "sample_";
	public static final String TEMPLATE_PREFIX_SIMAGE = "simage_";
	public static final String TEMPLATE_PREFIX_TEMPLATE = "template_";

	public static final String TEMPLATE_SUFFIX_JPG = ".jpg";
	public static final String TEMPLATE_SUFFIX_XML = ".xml";
	
	public static final String TEMPLATE_DOWNLOAD_ZIP = "template.zip";
	
	
	/**
	 * 服务器地址类
	 */
	public final static class host{
		/*注册名片*/
		public final static String register_card = http_host+http_Prefix+"registe";
		
		/*获取可交换名片 pengv3/ws/contact/list*/
		public final static String exchange_card_list = http_host+"/pengv3/ws/contact/list";
		
		/*开启名片交换模式 pengv3/ws/contact/active*/
		public final static String exchange_card_active = http_host+"/pengv3/ws/contact/active";
		
		/*提交手机号*/
		public final static String post_mobile = http_host+http_Prefix+"postmobile";
		
		/*获取模版列表*/
		public final static String get_templates_info = http_host+http_Prefix+"gettemplatesinfo";
		
		/*获取模板*/
		public final static String get_template = http_host+http_Prefix+"gettemplate";
		
		/*创建订单*/
		public final static String create_order = http_host+"/pengv3/ws/order/createorder";
		
		/*订单回调*/
		public final static String call_back = http_host+"/pengv3/ws/order/callback";
		
		/*保存名片*/
		public final static String save_my_card = http_host+http_Prefix+"postcontact";
		
		/*更新联系人id*/
		public final static String update_contact_ids = http_host+http_Prefix+"updatecontactid";
		
		/*提交短信验证码*/
		public final static String post_sms_verify = http_host+http_Prefix+"postsmsverify";
		
	}
	
	
	/**
	 * 图片模版id类
	 */
	public final static class id{
		/**
		 * Each field copies the matching R.id int when the class initializes, so the values equal
		 * the generated resource ids and stay in sync with the layout XML.
		 */
		public final static int peng_api_template_img_bg = R.id.peng_api_template_img_bg;
		public final static int peng_api_template_user_icon_layout = R.id.peng_api_template_user_icon_layout;
		public final static int peng_api_template_user_icon = R.id.peng_api_template_user_icon;
		public final static int peng_api_template_user_name = R.id.peng_api_template_user_name;
		public final static int peng_api_template_user_en_name = R.id.peng_api_template_user_en_name;
		public final static int peng_api_template_user_job = R.id.peng_api_template_user_job;
		public final static int peng_api_template_user_en_job = R.id.peng_api_template_user_en_job;
		public final static int peng_api_template_user_email = R.id.peng_api_template_user_email;
		public final static int peng_api_template_user_fax = R.id.peng_api_template_user_fax;
		public final static int peng_api_template_user_postcode = R.id.peng_api_template_user_postcode;
		public final static int peng_api_template_user_website = R.id.peng_api_template_user_website;
		public final static int peng_api_template_user_company = R.id.peng_api_template_user_company;
		public final static int peng_api_template_user_mobile = R.id.peng_api_template_user_mobile;
		public final static int peng_api_template_user_defaultPhone = R.id.peng_api_template_user_defaultPhone;
		public final static int peng_api_template_user_address = R.id.peng_api_template_user_address;
		public final static int peng_api_template_user_en_address = R.id.peng_api_template_user_en_address;
	}

}
