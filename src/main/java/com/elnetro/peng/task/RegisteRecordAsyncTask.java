/*
 * Registers with the server and seeds local state from the reply. It posts the first
 * RegisteRecord, then saves the returned token and uuid to PengSettings and SharedPreferences.
 * Next it writes the user's own card, the friend list and each distinct company group with its
 * members through DBHelper, calling commit once at the end. The Handler gets 100 when an own card
 * came back, 101 when none did, and 256 when the reply is empty or anything throws.
 */
package com.elnetro.peng.task;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;

import com.google.gson.Gson;
import com.elnetro.peng.LogUtil;
import com.elnetro.peng.PengSettings;
import com.elnetro.peng.data.BasicCompanyCard;
import com.elnetro.peng.data.CompanyCard;
import com.elnetro.peng.data.Contact;
import com.elnetro.peng.data.RegisteCompanyGroupData;
import com.elnetro.peng.data.RegisteRecord;
import com.elnetro.peng.data.RegisteRecordResponse;
import com.elnetro.peng.db.DBHelper;
import com.elnetro.peng.http.HttpHelper;
import com.elnetro.peng.model.ContactManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Registers with the server and stores the returned own card, friends and company groups.
 */
public class RegisteRecordAsyncTask extends AsyncTask<RegisteRecord, Void, Void> {
	
	private Gson gson; 
	private Handler handler;
	private SharedPreferences settings;
	private DBHelper dbHelper;
	
	public RegisteRecordAsyncTask(Gson gson, Handler handler, DBHelper dbHelper, SharedPreferences settings) {
		this.gson = gson;
		this.handler = handler;
		this.dbHelper = dbHelper;
		this.settings = settings;
	}

	@Override
	protected Void doInBackground(RegisteRecord... params) {
		try {
			Map<String, Object> paramsMap = new HashMap<String, Object>();
			paramsMap.put( "RegisteRecord", params[0] );
			long ptime = System.currentTimeMillis();
			
			String receiveJson = HttpHelper.getInstance().httpPostJson( "/ws/contact/registe", gson.toJson( paramsMap ) );
			LogUtil.logD("PengAsyncTask", "http time : " + (System.currentTimeMillis() - ptime));
			LogUtil.logD("PengAsyncTask", "---RegisteRecord---" + gson.toJson( paramsMap ) );
			// The response carries the session token, so only its size is logged
			LogUtil.logD("PengAsyncTask", "---RegisteRecord receiveJson length---" + (receiveJson == null ? 0 : receiveJson.length()) );
			
			RegisteRecordResponse response = gson.fromJson( receiveJson, RegisteRecordResponse.class );
		
			// Gson returns null for an empty body, so a missing reply and a reply without a data
			// block both end here with 256 and nothing stored.
			if( response == null || response.getData() == null ){
				handler.sendEmptyMessage( 256 );
				return null;
			}
				
			// These static fields are set before anything is persisted, so other code sees the new
			// session at once.
			PengSettings.token = response.getData().getToken();
			PengSettings.uuid = response.getData().getUuid();
			
			SharedPreferences.Editor editor = settings.edit();
			editor.putString( "token", PengSettings.token );
			editor.putString( "uuid", PengSettings.uuid );
			editor.putBoolean( "peng.update", false );
			editor.putLong( "editor", System.currentTimeMillis() );
			// commit() writes synchronously on this background thread, so the token is saved
			// before any card is. A later exception therefore still leaves the new token stored
			// even though 256 is sent.
			editor.commit();

			Contact myCnt = response.getData().getMy();
			if( myCnt != null ){
				ptime = System.currentTimeMillis();
				// The own card is placed in group 1 under parent 0 and flagged as the user's card.
				// Its creation time is set to now rather than taken from the server.
				myCnt.setGroupId(1);
				myCnt.setParentGroupId(0);
				myCnt.setMyBusinessCard(true);
				myCnt.setCreated(System.currentTimeMillis());
				// The own card is saved through its own DBHelper method with the flag true. It is
				// also cached in ContactManager, so in-memory readers see it before the database
				// commit.
				dbHelper.saveMyContact( myCnt, true );
				ContactManager.getInstance().setMyCard(myCnt);
				LogUtil.logD("PengAsyncTask", "save myCard time : " + (System.currentTimeMillis() - ptime));
			}
			
			
			
			ptime = System.currentTimeMillis();
			//groupid gid=1 Familiar friendship
			if( response.getData().getFriends() != null && response.getData().getFriends().size() > 0 ){
				// Friends are deduplicated by uuid, so if the reply lists one uuid twice only the
				// first is saved. The group fields are still set on duplicates, but those are not
				// written.
				HashSet<String> set = new HashSet<String>();
				for( Contact fCnt : response.getData().getFriends() ){
					fCnt.setGroupId(1);
					fCnt.setParentGroupId(0);
					fCnt.setMyBusinessCard(false);
					if( !set.contains(fCnt.getUuid()) ){
						set.add(fCnt.getUuid());
						dbHelper.saveCardByRegister( fCnt );
					}
				}	
				set.clear();
			}			
			
			LogUtil.logD("PengAsyncTask", "save friendCard time : " + (System.currentTimeMillis() - ptime));
			
			ptime = System.currentTimeMillis();
			if( response.getData().getGroups() != null ){
				
				HashSet<String> companyUUIDset = new HashSet<String>();
				for( RegisteCompanyGroupData data : response.getData().getGroups() ){
					
					CompanyCard companyCard = data.getCompany();
					// Groups are keyed by company UUID, and a later group whose UUID was already
					// seen is skipped along with its members. A group with no company or no member
					// list throws here or just below, which sends 256 and never reaches the
					// commit.
					if( !companyUUIDset.contains( companyCard.getCompanyUUID() ) ){
						companyUUIDset.add( companyCard.getCompanyUUID() );
						List<Contact> list = data.getMembers();
						// Members are walked from last to first, so they reach saveCardByRegister
						// in the reverse of the reply's order.
						for( int i = list.size() - 1; i >= 0; i-- ){
							Contact cnt = list.get(i);
							cnt.setGroupId(0);
							// Company members go to group 0 with parent -15, separate from the
							// group 1 used for the own card and friends. Each member carries its
							// company's name and UUID.
							cnt.setParentGroupId( -15 );
							// With no own card no member is flagged as it.
							if( myCnt != null && cnt.getUuid().equals( myCnt.getUuid() ) ){
								cnt.setMyBusinessCard(true);
							}else{
								cnt.setMyBusinessCard(false);
							}
							cnt.setGroupName( companyCard.getCompanyName() );
							cnt.setCompanyUUID( companyCard.getCompanyUUID() );
							dbHelper.saveCardByRegister( cnt );
						}
						
						// A BasicCompanyCard copy of the company's fields is stored once per
						// distinct company UUID, after that company's members.
						BasicCompanyCard basicCompanyCard = new BasicCompanyCard();
						basicCompanyCard.setCompanyUUID( companyCard.getCompanyUUID() );
						basicCompanyCard.setCompanyName( companyCard.getCompanyName() );
						basicCompanyCard.setAvatarurl( companyCard.getAvatarurl() );
						basicCompanyCard.setLogourl( companyCard.getLogourl() );
						basicCompanyCard.setAddress( companyCard.getAddress() );
						basicCompanyCard.setCompanystatus( companyCard.getCompanystatus() );
						basicCompanyCard.setCreateddate( companyCard.getCreateddate() );
						basicCompanyCard.setDomain( companyCard.getDomain() );
						basicCompanyCard.setIndustry( companyCard.getIndustry() );
						basicCompanyCard.setJoinstatus( companyCard.getJoinstatus() );
						basicCompanyCard.setJointime( companyCard.getJointime() );
						basicCompanyCard.setNature( companyCard.getNature() );
						basicCompanyCard.setSize( companyCard.getSize() );
						basicCompanyCard.setStyle( companyCard.getStyle() );
						basicCompanyCard.setUpdatedtime( companyCard.getUpdatedtime() );
						basicCompanyCard.setDescription( companyCard.getDescription() );
						dbHelper.saveBasicCompanyCard( basicCompanyCard );
					}
				}
				
				companyUUIDset.clear();
			}
			// This is reached only after every save above has returned. An exception earlier skips
			// it and sends 256 instead.
			dbHelper.commit();
			
			SharedPreferences.Editor settingsEditor = settings.edit();
			// runSearchKey is reset to false after registration and stored with commit(), the same
			// way as the session values.
			settingsEditor.putBoolean( "runSearchKey", false );
			settingsEditor.commit();
			
			LogUtil.logD("PengAsyncTask", "save companyCard time : " + (System.currentTimeMillis() - ptime));
			
			ptime = System.currentTimeMillis();
			LogUtil.logD("PengAsyncTask", "init time : " + (System.currentTimeMillis() - ptime));
			
			// A missing own card is reported as 101 rather than as a failure, because friends and
			// companies may still have been saved.
			if( myCnt == null ){
				handler.sendEmptyMessage( 101 );
			}else{
				handler.sendEmptyMessage( 100 );
			}
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage( 256 );
		}
		
		return null;
	}
}
