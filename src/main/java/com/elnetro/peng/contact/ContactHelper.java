/*
 * Gives the rest of the app static entry points for contact work and for contact type labels. Each
 * data method creates a new ContactStoreSDK5 and delegates to it, so no state is kept between
 * calls. The mapping methods turn string keys such as "mobile" or "home" into ContactsContract
 * type constants or display labels. They compare with "key".equals(Type), so a null or unknown key
 * falls through to the "other" value.
 */
package com.elnetro.peng.contact;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;

import com.elnetro.peng.data.Contact;

import java.util.List;
import java.util.Map;

public class ContactHelper {
	private static final boolean DEBUG = true;
	private static final String TAG = "ContactHelper";
	/**
	 * Passes the URI as a string and lets ContactStoreSDK5 resolve it.
	 */
	public static Contact getContact(ContentResolver cro, String contactUri) {
		ContactStoreSDK5 contactapi = new ContactStoreSDK5();
		return contactapi.getContact(cro, contactUri);
	}
	public static List<SearchEntityData> getSearchEntities(ContentResolver cro) {
		ContactStoreSDK5 contactapi = new ContactStoreSDK5();
		return contactapi.getSearchEntities(cro);
	}
	public static List<Map<String, String>> getAllContacts(ContentResolver cro, String search) {
		ContactStoreSDK5 contactapi = new ContactStoreSDK5();
		return contactapi.getAllContacts(cro, search);
	}
	public static String saveContact(ContentResolver cro, Contact contact, Context context) {
		ContactStoreSDK5 contactapi = new ContactStoreSDK5();
		return contactapi.saveContact(cro, contact, context);
	}
	public static Uri getLastContact(ContentResolver cro) {
		ContactStoreSDK5 contactapi = new ContactStoreSDK5();
		return contactapi.getLastContact(cro);
	}
	
	public static List<String> getLastFiveContacts(ContentResolver cr) {
		ContactStoreSDK5 contactapi = new ContactStoreSDK5();
		return contactapi.getLastFiveContacts(cr);
	}
	public static List<String> getLastContacts(ContentResolver cr, long lastContactId) {
		ContactStoreSDK5 contactapi = new ContactStoreSDK5();
		return contactapi.getLastContacts(cr, lastContactId);
	}
	
	//根据phoneType类型得到对应的phoneKind类型
	public static int getPhoneTypeFromString(String Type) {
		// The same eight keys are used by getPhoneTypeDisplayName. For example, "fax" or null
		// gives TYPE_OTHER, the same result as "other".
		int type = Phone.TYPE_OTHER; //初始化type，未知类型按其它处理
		if("mobile".equals(Type)) {//手机
			type = Phone.TYPE_MOBILE;
		} else if("workmobile".equals(Type)) {//工作手机
			type = Phone.TYPE_WORK_MOBILE;
		} else if("homefax".equals(Type)) {//家庭传真
			type = Phone.TYPE_FAX_HOME;
		} else if("workfax".equals(Type)) {//工作传真
			type = Phone.TYPE_FAX_WORK;
		} else if("companytel".equals(Type)) {//公司主机
			type = Phone.TYPE_COMPANY_MAIN;
		} else if("hometel".equals(Type)) {//住宅电话
			type = Phone.TYPE_HOME;
		} else if("worktel".equals(Type)) {//工作电话
			type = Phone.TYPE_WORK;
		} else if("other".equals(Type)) {//其它电话
			type = Phone.TYPE_OTHER;
		}
		return type;
	}
	
	//根据emailType类型得到对应的emailKind类型
	public static int getEmailTypeFromString(String Type) {
		// Only "home" and "work" are matched; "other" reaches TYPE_OTHER through the initial
		// value.
		int type = Email.TYPE_OTHER;//初始化type，未知类型按其它处理
		if("home".equals(Type)) {//个人
			type = Email.TYPE_HOME;
		} else if("work".equals(Type)) {//工作
			type = Email.TYPE_WORK;
		} 
		return type;
	}

	//根据addressType类型得到对应的addressKind类型
	public static int getAddressTypeFromString(String Type) {
		// "other" is not tested here, and it gives TYPE_OTHER through the initial value.
		int type = StructuredPostal.TYPE_OTHER;//初始化type，未知类型按“TYPE_OTHER”类型处理
		if("home".equals(Type)) {//家庭住址
			type = StructuredPostal.TYPE_HOME;
		} else if("work".equals(Type)) {//单位地址
			type = StructuredPostal.TYPE_WORK;
		} 
		return type;
	}
	
	//根据websiteType类型得到对应的websiteKind类型
	public static int getWebsiteTypeFromString(String Type) {
		// "home" maps to Website.TYPE_HOME here; getWebsitesTypeDisplayName names it 个人网址.
		int type = Website.TYPE_OTHER;
		if("home".equals(Type)) {//个人
			type = Website.TYPE_HOME;
		} else if("work".equals(Type)) {//工作
			type = Website.TYPE_WORK;
		} 
		return type;
	}
	
	/**
	 * getContactsCount is not declared in ContactStore, so this needs the concrete
	 * ContactStoreSDK5 type.
	 */
	public static int getLocalContactsCounts(ContentResolver cr) {
		ContactStoreSDK5 contactapi = new ContactStoreSDK5();
		return contactapi.getContactsCount(cr);
	}
	
	//根据公司类型得到对应的company kind 类型
	public static int getCompanyTypeFromString(String Type) {
		// Any key except "work", null included, gives TYPE_OTHER; the else branch repeats the
		// initial value.
		int type = Organization.TYPE_OTHER;//初始化type，未知类型按“TYPE_OTHER”类型处理
		if("work".equals(Type)) {//工作
			type = Organization.TYPE_WORK;
		} else {//其它
			type = Organization.TYPE_OTHER;
		}
		return type;
	}
	
	/***********************Start 获取详细信息字段 相应的名称方法*************************/
	//根据电话号码kind类型获取对应的类型名称
	public static String getPhoneTypeDisplayName(String phoneType) {
		
		// Accepts the same keys as getPhoneTypeFromString; "other" and unknown keys return the
		// same label.
		String name;
		
		if("mobile".equals(phoneType)) {//手机
			name = "\u79fb\u52a8\u624b\u673a";
		} else if("workmobile".equals(phoneType)) {//工作手机
			name = "\u5de5\u4f5c\u624b\u673a";
		} else if("homefax".equals(phoneType)) {//家庭传真
			name = "\u5bb6\u5ead\u4f20\u771f";
		} else if("workfax".equals(phoneType)) {//工作传真
			name = "\u5de5\u4f5c\u4f20\u771f";
		} else if("hometel".equals(phoneType)) {//家庭电话
			name = "\u4f4f\u5b85\u7535\u8bdd";
		} else if("companytel".equals(phoneType)) {//公司主机
			name = "\u516c\u53f8\u4e3b\u673a";
		} else if("worktel".equals(phoneType)) {//工作电话
			name = "\u5de5\u4f5c\u7535\u8bdd";
		} else if("other".equals(phoneType)) {//其它电话
			name = "\u5176\u5b83\u7535\u8bdd";
		} else {
			name = "\u5176\u5b83\u7535\u8bdd";
		}
		
		return name;
	}
	
	//根据地址kind类型获取对应的类型名称
	public static String getAddressTypeDisplayName(String addressType) {

		// Unknown or null keys get the same label as "other".
		String name;

		if("home".equals(addressType)){//家庭住址
			name = "\u5bb6\u5ead\u4f4f\u5740";
		} else if("work".equals(addressType)) {//单位地址
			name = "\u5355\u4f4d\u5730\u5740";
		} else if("other".equals(addressType)) {//其它地址
			name = "\u5176\u5b83\u5730\u5740";
		} else {
			name = "\u5176\u5b83\u5730\u5740";
		}

		return name;
	}
	
	//根据email的kind类型获取对应的类型名称
	public static String getEmailTypeDisplayName(String emailType) {
		
		String name;
		
		if("home".equals(emailType)) {//家庭邮箱
			name = "\u5bb6\u5ead\u90ae\u7bb1";
		} else if("work".equals(emailType)) {//工作邮箱
			name = "\u5de5\u4f5c\u90ae\u7bb1";
		} else if("other".equals(emailType)) {//其它邮箱
			name = "\u5176\u5b83\u90ae\u7bb1";
		} else {
			name = "\u5176\u5b83\u90ae\u7bb1";
		}
		
		return name;
	}
	
	//根据网址的kind类型获取对应的类型名称
	public static String getWebsitesTypeDisplayName(String websiteType) {
		
		// Tests "work" before "home", but the order doesn't matter because each key is an exact
		// match.
		String name;
		
		if("work".equals(websiteType)) {//工作网址
			name = "\u516c\u53f8\u7f51\u5740";
		} else if("home".equals(websiteType)) {//个人网址
			name = "\u4e2a\u4eba\u7f51\u5740";
		} else if("other".equals(websiteType)) {//其它网址
			name = "\u5176\u5b83\u7f51\u5740";
		} else {
			name = "\u5176\u5b83\u7f51\u5740";
		}
		
		return name;
	}
	
	/***********************End*************************/
}
