/*
 * Fetches the member cards of one company group from the server and stores them locally. A lazily
 * created singleton gives access to the single method. That method sends a request record, built
 * from PengSettings globals and the company UUID, to /ws/contact/getgroupcards and parses the JSON
 * reply with Gson. Each returned Contact is tagged with fixed group ids and the company's name and
 * UUID, then saved through the caller's DBHelper. A basic company card copied from the CompanyCard
 * is saved after the contacts, and one commit follows. An exception during saving rolls the helper
 * back, while network and parse failures are only printed.
 */
package com.elnetro.peng.http;

import android.os.Handler;

import com.google.gson.Gson;
import com.elnetro.peng.LogUtil;
import com.elnetro.peng.PengSettings;
import com.elnetro.peng.data.BasicCompanyCard;
import com.elnetro.peng.data.CompanyCard;
import com.elnetro.peng.data.Contact;
import com.elnetro.peng.data.GetGroupCardsRecord;
import com.elnetro.peng.data.GetGroupCardsRecordResponse;
import com.elnetro.peng.db.DBHelper;
import com.elnetro.peng.model.ContactManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SeverManager {
	
	/**
	 * Shared instance; it stays null until the first getInstance call.
	 */
	private static SeverManager instance = null;
	
	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized SeverManager getInstance(){
	    if (instance == null) {
	    	instance = new SeverManager();
	    }
	    return instance;
	}
	
	/**
	 * 查询群组名片链接
	 * @param handler
	 * @param cc
	 * @param dbHelper
	 */
	public void doUpdateCompanyGroup (Handler handler, CompanyCard cc, DBHelper dbHelper) {
		GetGroupCardsRecord record = new GetGroupCardsRecord();
		record.setImei(PengSettings.imei);
		record.setDevice(PengSettings.model);
		record.setOs("android");
		record.setVersion("4.3.0");
		record.setUuid(PengSettings.uuid);
		record.setToken(PengSettings.token);
		record.setCompanyUUID(cc.getCompanyUUID());
		
		try {
			Map<String, Object> maps = new HashMap<String, Object>();
			Gson gson = new Gson();
			// Wrapping the record in a map makes the body an object with the single key
			// GetGroupCardsRecord, for example {"GetGroupCardsRecord":{...}}.
			maps.put("GetGroupCardsRecord", record);

			String sendJson = gson.toJson(maps);

			// Blocks the calling thread until the reply body comes back as a string.
			String receiveJson = HttpHelper.getInstance().httpPostJson(
					"/ws/contact/getgroupcards", sendJson);

			// the request carries the session token, so only the company id is logged
			LogUtil.logD("SeverManager", "---GetGroupCardsRecord---" + cc.getCompanyUUID());
			LogUtil.logD("SeverManager", "---GetGroupCardsRecord receiveJson---" + receiveJson);
			
			// Gson returns null for null or empty input, which the null check below covers.
			GetGroupCardsRecordResponse groupCardsResponse = gson.fromJson(receiveJson, GetGroupCardsRecordResponse.class);
			
			if (groupCardsResponse != null) {
				try {
					// A missing or empty data list saves nothing and commits nothing.
					if (groupCardsResponse.getData() != null && groupCardsResponse.getData().size()>0) {
						List<Contact> contacts = groupCardsResponse.getData();
						int contactSize = contacts.size();
						// Walks the list from last to first, so rows are saved in reverse response
						// order.
						for (int i = contactSize -1; i >= 0; i--) {
							Contact contact = contacts.get(i);
							// Every contact from this call gets the same groupId 0 and
							// parentGroupId -15.
							contact.setGroupId(0);
							contact.setParentGroupId(-15);
							// A null contact UUID or a null card from getMyCard throws here, and
							// the catch below then rolls back.
							if (contact.getUuid().equals(ContactManager.getInstance().getMyCard().getUuid())) {
								contact.setMyBusinessCard(true);
							} else {
								contact.setMyBusinessCard(false);
							}
							contact.setGroupName(cc.getCompanyName());
							contact.setCompanyUUID(cc.getCompanyUUID());
							dbHelper.saveContactToCompany(contact, cc.getCompanyUUID(), true);
						}
						// 保存 基本群组名片
						BasicCompanyCard ccard = new BasicCompanyCard();
						ccard.setCompanyUUID(cc.getCompanyUUID());
						ccard.setCompanyName(cc.getCompanyName());
						ccard.setAvatarurl(cc.getAvatarurl());
						ccard.setLogourl(cc.getLogourl());
						ccard.setAddress(cc.getAddress());
						ccard.setCompanystatus(cc.getCompanystatus());
						ccard.setCreateddate(cc.getCreateddate());
						ccard.setDomain(cc.getDomain());
						ccard.setIndustry(cc.getIndustry());
						ccard.setJoinstatus(cc.getJoinstatus());
						ccard.setJointime(cc.getJointime());
						ccard.setNature(cc.getNature());
						ccard.setSize(cc.getSize());
						ccard.setStyle(cc.getStyle());
						ccard.setUpdatedtime(cc.getUpdatedtime());
						ccard.setDescription(cc.getDescription());
						dbHelper.saveBasicCompanyCard(ccard);
						// Commit runs only after all contacts and the basic card are saved; any
						// exception before it leads to rollback instead.
						dbHelper.commit();
					}
				} catch (Exception e) {
					e.printStackTrace();
					dbHelper.rollback();
				}
			}
		} catch (Exception e) {
			// Covers network, serialization and parse failures; the method then returns with
			// nothing saved.
			e.printStackTrace();
		}
		
	}
	
}
