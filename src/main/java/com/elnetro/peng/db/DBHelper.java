/*
 * Stores the app's contacts and related records in one db4o file and gives the rest of the app a
 * single place to create, look up, update and delete them. Every method reaches the database
 * through db(), which opens the shared container on first use and reopens it after close() or
 * deleteDatabase(). Most contacts are kept twice: a full Contact and a short BasicContact with the
 * same uuid, and the save and delete paths keep the two in step. db4o's store() inserts an object
 * it has not seen and updates one it already holds, so update paths fetch the stored instance and
 * copy fields onto it. Some methods commit themselves, some leave committing to the caller, and
 * several roll back on failure.
 */
package com.elnetro.peng.db;

import android.content.Context;
import android.text.TextUtils;

import com.db4o.Db4o;
import com.db4o.ObjectContainer;
import com.db4o.ObjectSet;
import com.db4o.config.Configuration;
import com.db4o.query.Query;
import com.elnetro.peng.LogUtil;
import com.elnetro.peng.data.BasicCompanyCard;
import com.elnetro.peng.data.BasicContact;
import com.elnetro.peng.data.Contact;
import com.elnetro.peng.data.ContactEmail;
import com.elnetro.peng.data.ContactOrganization;
import com.elnetro.peng.data.ContactStructedPostal;
import com.elnetro.peng.data.ContactWebsite;
import com.elnetro.peng.data.ExchangeRequestLog;
import com.elnetro.peng.data.GeoInfo;
import com.elnetro.peng.data.LocalTemplate;
import com.elnetro.peng.data.MessageBoard;
import com.elnetro.peng.data.NotificationInfo;
import com.elnetro.peng.data.UploadImageRequest;
import com.elnetro.peng.util.CommonUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * A db4o helper singleton class, do create, retrieve, update and delete jobs
 */
public class DBHelper {

	/**
	 * database name
	 */
	private static final String DATABASE_NAME = "pengpeng.yap";

	/**
	 * The one open db4o container, shared by every call; null until db() first opens it, and set
	 * back to null by close().
	 */
	private static ObjectContainer oc = null;

	/**
	 * The lazily created singleton; getInstance() is synchronized, so concurrent first calls
	 * cannot create two instances.
	 */
	private static DBHelper instance = null;

	/**
	 * The application context used to find the database file; it is static, so initContext() can
	 * set it before any instance exists.
	 */
	private static Context context;

	/**
	 * get the DBHelper instance
	 * 
	 * @return DBHelper instance
	 */
	public static synchronized DBHelper getInstance() {
		// The instance takes whatever context is set at this moment. Without an earlier
		// initContext() call it holds null, and the first db() call then fails inside
		// db4oDBFullPath() when it calls getDir on that null context.
		if (instance == null) {
			instance = new DBHelper(context);
		}
		return instance;
	}

	/**
	 * Required to call initContext prior to access DBHelper
	 * 
	 * @param cont
	 *            app context
	 */
	public static void initContext(Context cont) {
		context = cont;
	}

	/**
	 * DBHelper instance
	 * 
	 * @param cont
	 *            app context
	 */
	private DBHelper(Context cont) {
		// Stores into the same static field that initContext() sets, so the instance and the
		// static methods share one context.
		context = cont;
	}

	/**
	 * @return db4o instance, reopened if it was closed
	 */
	private ObjectContainer db() {
		// The container is opened only when it is missing or already closed. Because of this, a
		// call made after close(), deleteDatabase() or restore() quietly reopens the file, and
		// after deleteDatabase() that means a new, empty database.
		if (oc == null || oc.ext().isClosed()) {
			oc = Db4o.openFile(dbConfig(), db4oDBFullPath(context));

		}
		return oc;
	}

	/**
	 * db4o configuration
	 */
	private Configuration dbConfig() {
		// db4o reads this configuration only when the file is opened, so a change here takes
		// effect the next time db() opens the container.
		Configuration config = Db4o.newConfiguration();

		config.objectClass(BasicContact.class).objectField("uuid").indexed(true);
		config.objectClass(BasicCompanyCard.class).objectField("uuid").indexed(true);

		config.objectClass(Contact.class).objectField("uuid").indexed(true);
		// With cascade-on-delete, deleting a Contact also deletes the objects it holds, such as
		// its email, organization and postal entries. This is why deleteContacts() and the other
		// Contact deletes do not remove those child objects one by one.
		config.objectClass(Contact.class).cascadeOnDelete(true);
		config.objectClass(NotificationInfo.class).objectField("paramid").indexed(true);
		config.objectClass(ExchangeRequestLog.class).objectField("uuid").indexed(true);
		config.objectClass(GeoInfo.class).objectField("address").indexed(true);
		config.objectClass(MessageBoard.class).objectField("companyUUID").indexed(true);

		return config;
	}

	/**
	 * database file location
	 * 
	 * @param cont
	 *            app context
	 */
	public String db4oDBFullPath(Context cont) {
		// Mode 0 is Context.MODE_PRIVATE, so the file lives in the app's private "app_data"
		// directory, for example <app dir>/app_data/pengpeng.yap.
		return cont.getDir("data", 0) + "/" + DATABASE_NAME;
	}

	/**
	 * Close the database
	 */
	public void close() {
		// Setting oc to null after closing lets db() open the file again on its next call instead
		// of using a closed container.
		if (oc != null) {
			oc.close();
			oc = null;
		}
	}

	/**
	 * Public so that callers of methods that store without committing, such as
	 * saveCardByRegister() and saveContactForRegister(), can make their writes durable.
	 */
	public void commit() {
		db().commit();
	}

	/**
	 * Discards every uncommitted store and delete on the shared container, including ones made
	 * earlier by other methods of this class that did not commit.
	 */
	public void rollback() {
		db().rollback();
	}

	/**
	 * Delete the database
	 */
	public void deleteDatabase() {
		// The container must be closed first so the file handle is released before the file is
		// removed; the next db() call then creates a new, empty file.
		close();
		new File(db4oDBFullPath(context)).delete();
	}

	/**
	 * back up the database to a new path
	 * 
	 * @param path
	 */
	public void backup(String path) {

		// Writes a copy of the open database to the given path using the container's own backup,
		// so the database does not need to be closed.
		db().ext().backup(path);

	}

	/**
	 * replace the database with the file at the given path
	 * 
	 * @param path
	 */
	public void restore(String path) {

		// Closes and removes the current file so the backup can take its place. The container
		// stays closed until the next db() call, which opens the restored file.
		deleteDatabase();

		// A rename fails when the backup sits on another filesystem (e.g. the SD card); the file is
		// then copied. The backup is deleted only once it has been moved or copied.
		if (!new File(path).renameTo(new File(db4oDBFullPath(context)))) {
			try {
				FileOutputStream out = new FileOutputStream(db4oDBFullPath(context));
				out.write(CommonUtils.File2Bytes(new File(path)));
				out.close();
			} catch (Exception e) {
				// If the copy fails, the method returns before deleting the backup file, so that
				// file stays at the given path.
				return;
			}
		}

		new File(path).delete();
	}

	/**
	 * Inserts both the full Contact and a new BasicContact built from it, and does not commit.
	 * saveContact2() and saveContactToCompany() call this for contacts not yet in the database.
	 * The summary always gets a fresh object, so calling this twice for one uuid leaves two
	 * BasicContacts.
	 */
	public void saveCardByRegister(Contact contact) {
		contact.setCreated(System.currentTimeMillis());
		db().store(contact);

		BasicContact basicContact = new BasicContact();

		basicContact.setUuid(contact.getUuid());
		// The summary's groupUuid comes from the contact's companyUUID; the company-scoped lookup
		// findBasicCardByUuid(uuid, companyUUID) and deleteBasicCompanyCardByUuid() match on this
		// field.
		basicContact.setGroupUuid(contact.getCompanyUUID());
		basicContact.setAvatarurl(contact.getAvatarurl());
		basicContact.setDefaultCompany(contact.getDefaultCompany());
		basicContact.setDefaultPhone(contact.getDefaultPhone());
		basicContact.setDisplayName(contact.getDisplayName());
		basicContact.setGroupId(contact.getGroupId());
		basicContact.setParentGroupId(contact.getParentGroupId());
		basicContact.setPosition(contact.getPosition());
		basicContact.setSearchKey(contact.getSearchKey());
		basicContact.setEmail(contact.getMail());
		basicContact.setCreateTime(System.currentTimeMillis());
		basicContact.setUpdatedtime(contact.getUpdatedtime());
		db().store(basicContact);
	}

	public BasicContact findBasicCardByUuid(String uuid) {

		// Returns the first BasicContact with this uuid whose parentGroupId is not -15, or null.
		// The -15 records are left to the two-argument overload below, which looks them up per
		// company UUID.
		Query query = db().query();

		query.constrain(BasicContact.class);
		query.descend("uuid").constrain(uuid);
		query.descend("parentGroupId").constrain(-15).not();

		ObjectSet<BasicContact> objectSet = query.execute();

		return objectSet.hasNext() ? objectSet.next() : null;
	}

	public BasicContact findBasicCardByUuid(String uuid, String companyUUID) {

		// Finds only the -15 copy of a card that belongs to the given company UUID, so the same
		// uuid can have one summary per company as well as one outside them.
		Query query = db().query();

		query.constrain(BasicContact.class);
		query.descend("uuid").constrain(uuid);
		query.descend("groupUuid").constrain(companyUUID);
		query.descend("parentGroupId").constrain(-15);

		ObjectSet<BasicContact> objectSet = query.execute();

		return objectSet.hasNext() ? objectSet.next() : null;
	}

	public BasicCompanyCard findBasicCompanyCardByUuid(String companyUUID) {

		// Returns the first company card whose companyUUID matches, or null.
		// saveBasicCompanyCard() uses this to decide between updating and inserting.
		Query query = db().query();
		query.constrain(BasicCompanyCard.class);
		query.descend("companyUUID").constrain(companyUUID);

		ObjectSet<BasicCompanyCard> objectSet = query.execute();

		return objectSet.hasNext() ? objectSet.next() : null;
	}

	public BasicContact findBasicCardByDisplayName(String displayName) {

		// Finds the BasicContact that heads a custom group: saveCustomGroup(BasicContact) stores
		// the group name in displayName with groupId -1.
		Query query = db().query();
		query.constrain(BasicContact.class);
		query.descend("displayName").constrain(displayName);
		query.descend("groupId").constrain(-1);
		query.descend("parentGroupId").constrain(-15).not();

		ObjectSet<BasicContact> objectSet = query.execute();

		return objectSet.hasNext() ? objectSet.next() : null;
	}

	public List<BasicContact> findBasicCardsByGroupName(String groupName) {
		List<BasicContact> result = new ArrayList<BasicContact>();

		// Returns the BasicContact members of a group, meaning records whose groupName matches and
		// whose parentGroupId is -1; the list is empty when none match.
		Query query = db().query();
		query.constrain(BasicContact.class);
		query.descend("groupName").constrain(groupName);
		query.descend("parentGroupId").constrain(-1);

		ObjectSet<BasicContact> objectSet = query.execute();

		while (objectSet.hasNext()) {
			result.add(objectSet.next());
		}

		return result;

	}

	public void disbandBasicGroup(String groupName) {

		// Both header records are looked up before the empty-name check, and either can be null if
		// no header matches.
		Contact cont = getContactByGroupName(groupName);
		BasicContact basicCon = findBasicCardByDisplayName(groupName);

		if (!TextUtils.isEmpty(groupName)) {
			try {
				// Members are Contacts with groupId 1, parentGroupId -1 and this groupName; each
				// is reset to groupId 1, parentGroupId 0 and an empty group name, which takes it
				// out of the group.
				List<Contact> tmpList = getContactByGroupId(1, -1, groupName);
				if (tmpList.size() > 0) {
					for (Contact con : tmpList) {
						con.setParentGroupId(0);
						con.setGroupId(1);
						con.setGroupName("");
						db().store(con);
					}
				}
				List<BasicContact> tmpList2 = findBasicCardsByGroupName(groupName);
				if (tmpList2.size() > 0) {
					for (BasicContact con : tmpList2) {
						con.setParentGroupId(0);
						con.setGroupId(1);
						con.setGroupName("");
						db().store(con);
					}
				}

				// The BasicContact and Contact headers are deleted only after every member has
				// been moved, and all of it is committed at once. An exception anywhere rolls back
				// every change made in this call.
				db().delete(basicCon);
				db().delete(cont);

				db().commit();
			} catch (Exception e) {
				db().rollback();
			}
		}
	}

	public void saveBasicContactCard(BasicContact basicContact) {
		// Always inserts the given object with a new createTime; there is no lookup by uuid first,
		// so passing an object the container does not yet hold adds another record.
		basicContact.setCreateTime(System.currentTimeMillis());
		db().store(basicContact);
		db().commit();
	}

	public void saveBasicCompanyCard(BasicCompanyCard companyCard) {

		// Updates in place when a card with the same company UUID exists, because storing the
		// incoming object would add a second record. Each field is copied onto the stored
		// instance, then that instance is stored.
		BasicCompanyCard basicCompanyCard = findBasicCompanyCardByUuid(companyCard.getCompanyUUID());

		if (basicCompanyCard != null) {
			basicCompanyCard.setCompanyUUID(companyCard.getCompanyUUID());
			basicCompanyCard.setCompanyName(companyCard.getCompanyName());
			basicCompanyCard.setAvatarurl(companyCard.getAvatarurl());
			basicCompanyCard.setLogourl(companyCard.getLogourl());
			basicCompanyCard.setAddress(companyCard.getAddress());
			basicCompanyCard.setCompanystatus(companyCard.getCompanystatus());
			basicCompanyCard.setCreateddate(companyCard.getCreateddate());
			basicCompanyCard.setDomain(companyCard.getDomain());
			basicCompanyCard.setIndustry(companyCard.getIndustry());
			basicCompanyCard.setJoinstatus(companyCard.getJoinstatus());
			basicCompanyCard.setJointime(companyCard.getJointime());
			basicCompanyCard.setNature(companyCard.getNature());
			basicCompanyCard.setSize(companyCard.getSize());
			basicCompanyCard.setStyle(companyCard.getStyle());
			basicCompanyCard.setUpdatedtime(companyCard.getUpdatedtime());
			basicCompanyCard.setDescription(companyCard.getDescription());
			db().store(basicCompanyCard);
		} else {
			db().store(companyCard);
		}
		db().commit();
	}

	public void saveBasicAndContact(BasicContact basicContact) {
		if (basicContact != null) {
			try {
				// If either record is missing, the following setter throws a NullPointerException.
				// The catch then rolls back, so a contact stored without its summary is not
				// committed later.
				Contact con = getContactByUuid(basicContact.getUuid(), false);
				// Both records take the group name and parentGroupId from the argument, while
				// groupId is always set to 1; their created and create times are reset to now.
				con.setGroupName(basicContact.getGroupName());
				con.setGroupId(1);
				con.setParentGroupId(basicContact.getParentGroupId());
				con.setCreated(System.currentTimeMillis());
				db().store(con);

				BasicContact tmp = findBasicCardByUuid(basicContact.getUuid());
				tmp.setGroupName(basicContact.getGroupName());
				tmp.setGroupId(1);
				tmp.setParentGroupId(basicContact.getParentGroupId());
				tmp.setCreateTime(System.currentTimeMillis());
				// The summary's updated time comes from the full contact, so the two agree after
				// this save; both stores are committed together.
				tmp.setUpdatedtime(con.getUpdatedtime());
				db().store(tmp);

				db().commit();
			} catch (Exception e) {
				db().rollback();
			}
		}
	}

	public List<BasicContact> findAllShortCard() {
		List<BasicContact> result = new ArrayList<BasicContact>();

		Query query = db().query();
		// Returns every BasicContact, including the company-scoped -15 ones, in the order the
		// database yields them.
		query.constrain(BasicContact.class);
		ObjectSet<BasicContact> objectSet = query.execute();
		while (objectSet.hasNext()) {
			result.add(objectSet.next());
		}
		LogUtil.logD("BanditTest", "size:===========" + result.size());

		return result;
	}

	public List<BasicCompanyCard> findAllBasicCompanyCard() {
		List<BasicCompanyCard> result = new ArrayList<BasicCompanyCard>();

		Query query = db().query();
		query.constrain(BasicCompanyCard.class);
		// Sorted newest first by the createddate field.
		query.descend("createddate").orderDescending();

		ObjectSet<BasicCompanyCard> objectSet = query.execute();
		while (objectSet.hasNext()) {
			BasicCompanyCard companyCard = objectSet.next();
			LogUtil.logD("BanditTest", "BasicCompanyCard.Name:===========" + companyCard.getCompanyName());

			result.add(companyCard);
		}

		return result;
	}

	public boolean checkHasMyCard() {
		Query query = db().query();
		query.constrain(Contact.class);
		// True when any Contact outside the -15 records is marked as the user's own card.
		query.descend("parentGroupId").constrain(-15).not();
		query.descend("isMyBusinessCard").constrain(true);

		ObjectSet<BasicContact> objectSet = query.execute();

		return objectSet.hasNext();
	}

	public void saveMyContact(Contact contact, boolean needSaveTime) {

		// The own-card flag is a nullable Boolean; filling in false here keeps the later
		// isMyBusinessCard() arguments from unboxing null.
		if (contact.isMyBusinessCard() == null) {
			contact.setMyBusinessCard(false);
		}

		Contact con = null;
		// Chooses how to find the existing record. When groupId is 1 and parentGroupId is -10, or
		// when groupId is null or 1, it matches by uuid. When groupId is -1, it matches the group
		// header by name with parentGroupId 0. Any other groupId matches the first record with
		// that groupId and parentGroupId 0. For example, groupId -1 and groupName "Team" finds the
		// header that saveCustomGroup() created for "Team".
		if (contact.getGroupId() != null && contact.getParentGroupId() != null && contact.getGroupId() == 1 && contact.getParentGroupId() == -10) {
			con = getContactByUuid(contact.getUuid(), contact.isMyBusinessCard());
		} else if (contact.getGroupId() != null && contact.getGroupId() != 1) {
			if (contact.getGroupId() == -1) {
				con = getContactByGroupId(contact.getGroupId(), contact.getGroupName());
			} else {
				con = getContactByGroupId(contact.getGroupId());
			}
		} else {
			con = getContactByUuid(contact.getUuid(), contact.isMyBusinessCard());
		}

		// No stored record matched, so the incoming object itself is filled in and inserted.
		if (con == null) {
			if (contact.getStructedPostals() != null) {
				// The address is taken from the first postal entry typed "work"; if there is none,
				// the address is left as it was.
				for (int i = 0; i < contact.getStructedPostals().size(); i++) {
					if (contact.getStructedPostals().get(i) != null && "work".equals(contact.getStructedPostals().get(i).getType())) {
						contact.setAddress(contact.getStructedPostals().get(i).getAddress());
						break;
					}
				}
			}

			// The position, default company and website come from the first organization and the
			// first website, replacing any value already set on the contact.
			if (contact.getOrganizations() != null && contact.getOrganizations().size() > 0)
				contact.setPosition(contact.getOrganizations().get(0).getPosition());
			if (contact.getOrganizations() != null && contact.getOrganizations().size() > 0)
				contact.setDefaultCompany(contact.getOrganizations().get(0).getCompany());
			if (contact.getWebsites() != null && contact.getWebsites().size() > 0)
				contact.setWebsite(contact.getWebsites().get(0).getValue());

			if (needSaveTime) {
				contact.setCreated(System.currentTimeMillis());
			}

			// Defaults for a new record: style 1, groupId 1, an empty group name, parentGroupId 0
			// and image/jpeg as the avatar type. Only null or empty values are replaced.
			if (contact.getStyle() == null) {
				contact.setStyle(1);
			}
			if (contact.getGroupId() == null) {
				contact.setGroupId(1);
			}
			if (contact.getGroupName() == null) {
				contact.setGroupName("");
			}
			if (contact.getParentGroupId() == null) {
				contact.setParentGroupId(0);
			}
			if (TextUtils.isEmpty(contact.getAvatarMimeType())) {
				contact.setAvatarMimeType("image/jpeg");
			}
			if (contact.getEmails() != null && contact.getEmails().size() > 0) {
				contact.setMail(contact.getEmails().get(0).getValue());
			}
			// The search key joins the pinyin key of the name, the name, position, company,
			// default phone and address, in that order. Java string joining writes a null part as
			// the text "null". The address already holds the work address from the loop above.
			contact.setSearchKey(CommonUtils.getPinyinSearchKey(contact.getDisplayName()) + contact.getDisplayName() + contact.getPosition()
					+ contact.getDefaultCompany() + contact.getDefaultPhone() + contact.getAddress());
			if (contact.getStructedPostals() != null) {
				for (int i = 0; i < contact.getStructedPostals().size(); i++) {
					if (contact.getStructedPostals().get(i) != null && "work".equals(contact.getStructedPostals().get(i).getType())) {
						contact.setAddress(contact.getStructedPostals().get(i).getAddress());
						break;
					}
				}
			}

			if (contact.getCreated() == null)
				contact.setCreated(System.currentTimeMillis());
			// Only non-empty p1, p2 and p3 privacy values are copied into their own fields; other
			// keys stay only in the map.
			if (contact.getPrivacy() != null) {
				if (!TextUtils.isEmpty(contact.getPrivacy().get("p1")))
					contact.setP1(contact.getPrivacy().get("p1"));
				if (!TextUtils.isEmpty(contact.getPrivacy().get("p2")))
					contact.setP2(contact.getPrivacy().get("p2"));
				if (!TextUtils.isEmpty(contact.getPrivacy().get("p3")))
					contact.setP3(contact.getPrivacy().get("p3"));
			}
			// A contact without a uuid is not stored, but commit() at the end still runs.
			if (!TextUtils.isEmpty(contact.getUuid())) {
				db().store(contact);
			}
		} else {
			if (contact.getStructedPostals() != null) {
				for (int i = 0; i < contact.getStructedPostals().size(); i++) {
					if (contact.getStructedPostals().get(i) != null && "work".equals(contact.getStructedPostals().get(i).getType())) {
						con.setAddress(contact.getStructedPostals().get(i).getAddress());
						break;
					}
				}
			}

			// A matching record exists, so the incoming values are copied onto the stored instance
			// and that instance is stored, which updates it instead of adding a duplicate.
			con.setAvatar(contact.getAvatar());

			// The avatar URL is replaced only by a non-empty value, so an existing URL survives an
			// update that carries none.
			if (!TextUtils.isEmpty(contact.getAvatarurl())) {
				con.setAvatarurl(contact.getAvatarurl());
			}

			con.setAvatarMimeType(contact.getAvatarMimeType());
			con.setCardNum(contact.getCardNum());
			con.setDefaultCompany(contact.getDefaultCompany());
			con.setDefaultPhone(contact.getDefaultPhone());
			con.setDetail(contact.getDetail());
			con.setDevice(contact.getDevice());
			con.setDeviceid(contact.getDeviceid());
			con.setDisplayName(contact.getDisplayName());
			con.setEmails(contact.getEmails());
			con.setEnAddress(contact.getEnAddress());
			con.setEnCompany(contact.getEnCompany());
			con.setEnDepartment(contact.getEnDepartment());
			con.setEnDisplayName(contact.getEnDisplayName());
			con.setEnPosition(contact.getEnPosition());
			con.setImage(contact.getImage());
			con.setImei(contact.getImei());
			con.setIms(contact.getIms());
			con.setLatitude(contact.getLatitude());
			con.setLongitue(contact.getLongitue());
			con.setMail(contact.getMail());
			con.setOrganizations(contact.getOrganizations());
			con.setOs(contact.getOs());
			con.setOsversion(contact.getOsversion());
			con.setPhones(contact.getPhones());
			con.setPosition(contact.getPosition());
			con.setQqweibo(contact.getQqweibo());
			con.setStructedPostals(contact.getStructedPostals());
			con.setStyle(contact.getStyle());
			con.setTel(contact.getTel());
			con.setType(contact.getType());
			con.setUuid(contact.getUuid());
			con.setWebsite(contact.getWebsite());
			con.setWebsites(contact.getWebsites());
			con.setWeibo(contact.getWeibo());
			con.setMyBusinessCard(contact.isMyBusinessCard());
			con.setScanImagePath(contact.getScanImagePath());
			con.setGroupName(contact.getGroupName());
			con.setUpdatedtime(contact.getUpdatedtime());

			// Privacy values are merged key by key: a non-empty incoming p1 to p5 overwrites the
			// stored entry, and stored keys missing from the input are kept. Only p1 to p3 are
			// also written to their own fields.
			if (contact.getPrivacy() != null) {

				if (con.getPrivacy() == null)
					con.setPrivacy(new HashMap<String, String>());
				if (!TextUtils.isEmpty(contact.getPrivacy().get("p1"))) {
					con.getPrivacy().put("p1", contact.getPrivacy().get("p1"));
					con.setP1(contact.getPrivacy().get("p1"));
				}
				if (!TextUtils.isEmpty(contact.getPrivacy().get("p2"))) {
					con.getPrivacy().put("p2", contact.getPrivacy().get("p2"));
					con.setP2(contact.getPrivacy().get("p2"));
				}
				if (!TextUtils.isEmpty(contact.getPrivacy().get("p3"))) {
					con.getPrivacy().put("p3", contact.getPrivacy().get("p3"));
					con.setP3(contact.getPrivacy().get("p3"));
				}
				if (!TextUtils.isEmpty(contact.getPrivacy().get("p4"))) {
					con.getPrivacy().put("p4", contact.getPrivacy().get("p4"));
				}
				if (!TextUtils.isEmpty(contact.getPrivacy().get("p5"))) {
					con.getPrivacy().put("p5", contact.getPrivacy().get("p5"));
				}

			}

			if (con.isMyBusinessCard() == null) {
				con.setMyBusinessCard(false);
			}

			// The first organization and website are applied again after the copy, so they take
			// precedence over the position, default company and website copied just above.
			if (con.getOrganizations() != null && con.getOrganizations().size() > 0)
				con.setPosition(con.getOrganizations().get(0).getPosition());
			if (con.getOrganizations() != null && con.getOrganizations().size() > 0)
				con.setDefaultCompany(con.getOrganizations().get(0).getCompany());
			if (con.getWebsites() != null && con.getWebsites().size() > 0)
				con.setWebsite(con.getWebsites().get(0).getValue());

			if (con.getStyle() == null) {
				con.setStyle(1);
			}

			// A missing created time is set to now. An existing one is refreshed only when
			// needSaveTime is true and the record is not the user's own card, so the own card
			// keeps its original time.
			if (con.getCreated() == null) {
				con.setCreated(System.currentTimeMillis());
			} else {
				if (needSaveTime) {
					if (con.isMyBusinessCard() != null && !con.isMyBusinessCard()) {
						con.setCreated(System.currentTimeMillis());
					}
				}
			}

			// A null groupId or parentGroupId in the input resets the stored record to 1 or 0. A
			// non-null value overwrites it, which can move the record into or out of a group.
			if (contact.getGroupId() != null) {
				con.setGroupId(contact.getGroupId());
			} else {
				con.setGroupId(1);
			}
			if (contact.getParentGroupId() != null) {
				con.setParentGroupId(contact.getParentGroupId());
			} else {
				con.setParentGroupId(0);
			}

			if (TextUtils.isEmpty(con.getAvatarMimeType())) {
				con.setAvatarMimeType("image/jpeg");
			}

			// The mail field is replaced by the first email entry, overriding the mail value
			// copied earlier.
			if (con.getEmails() != null && con.getEmails().size() > 0) {
				con.setMail(con.getEmails().get(0).getValue());
			}

			con.setSearchKey(CommonUtils.getPinyinSearchKey(con.getDisplayName()) + con.getDisplayName() + con.getPosition() + con.getDefaultCompany()
					+ con.getDefaultPhone() + con.getAddress());
			
			if (!TextUtils.isEmpty(con.getUuid())) {
				db().store(con);
			}
		}
		// Commits on every path, including when nothing was stored because the uuid was empty.
		db().commit();
	}

	public void saveContactForRegister(Contact contact) {
		// Inserts the contact with a new created time when it has a uuid, and does not commit.
		if (!TextUtils.isEmpty(contact.getUuid())) {
			contact.setCreated(System.currentTimeMillis());
			db().store(contact);
		}
	}

	public void saveContact2(Contact contact, boolean needSaveTime) {
		try {
			if (contact.isMyBusinessCard() == null) {
				contact.setMyBusinessCard(false);
			}

			// Matches only by uuid, outside the -15 records; when the own-card flag is false, the
			// flag is not part of the match.
			Contact con = getContactByUuid(contact.getUuid(), contact.isMyBusinessCard());
			LogUtil.print("contact = " + con);
			if (con == null) {
				if (!TextUtils.isEmpty(contact.getUuid())) {
					contact.setCreated(System.currentTimeMillis());
					// A contact not yet in the database gets both a Contact and a BasicContact
					// through saveCardByRegister(); the commit below then covers both.
					saveCardByRegister(contact);
				}
			} else {
				if (contact.getStructedPostals() != null) {
					for (int i = 0; i < contact.getStructedPostals().size(); i++) {
						if (contact.getStructedPostals().get(i) != null && "work".equals(contact.getStructedPostals().get(i).getType())) {
							con.setAddress(contact.getStructedPostals().get(i).getAddress());
							break;
						}
					}
				}
				con.setAvatar(contact.getAvatar());
				// Unlike saveMyContact(), the avatar URL is overwritten even when the incoming one
				// is empty. Group name, groupId, card number, scan image path and the own-card
				// flag are left as stored.
				con.setAvatarurl(contact.getAvatarurl());
				con.setAvatarMimeType(contact.getAvatarMimeType());
				con.setDefaultCompany(contact.getDefaultCompany());
				con.setDefaultPhone(contact.getDefaultPhone());
				con.setDetail(contact.getDetail());
				con.setDevice(contact.getDevice());
				con.setDeviceid(contact.getDeviceid());
				con.setDisplayName(contact.getDisplayName());
				con.setEmails(contact.getEmails());
				con.setEnAddress(contact.getEnAddress());
				con.setEnCompany(contact.getEnCompany());
				con.setEnDepartment(contact.getEnDepartment());
				con.setEnDisplayName(contact.getEnDisplayName());
				con.setEnPosition(contact.getEnPosition());
				con.setImage(contact.getImage());
				con.setImei(contact.getImei());
				con.setIms(contact.getIms());
				con.setLatitude(contact.getLatitude());
				con.setLongitue(contact.getLongitue());
				con.setMail(contact.getMail());
				con.setOrganizations(contact.getOrganizations());
				con.setOs(contact.getOs());
				con.setOsversion(contact.getOsversion());
				con.setPhones(contact.getPhones());
				con.setPosition(contact.getPosition());
				con.setQqweibo(contact.getQqweibo());
				con.setStructedPostals(contact.getStructedPostals());
				con.setStyle(contact.getStyle());
				con.setTel(contact.getTel());
				con.setType(contact.getType());
				con.setUuid(contact.getUuid());
				con.setWebsite(contact.getWebsite());
				con.setWebsites(contact.getWebsites());
				con.setWeibo(contact.getWeibo());
				con.setUpdatedtime(contact.getUpdatedtime());

				if (contact.getPrivacy() != null) {
					if (con.getPrivacy() == null)
						con.setPrivacy(new HashMap<String, String>());
					if (!TextUtils.isEmpty(contact.getPrivacy().get("p1"))) {
						con.getPrivacy().put("p1", contact.getPrivacy().get("p1"));
						con.setP1(contact.getPrivacy().get("p1"));
					}
					if (!TextUtils.isEmpty(contact.getPrivacy().get("p2"))) {
						con.getPrivacy().put("p2", contact.getPrivacy().get("p2"));
						con.setP2(contact.getPrivacy().get("p2"));
					}
					if (!TextUtils.isEmpty(contact.getPrivacy().get("p3"))) {
						con.getPrivacy().put("p3", contact.getPrivacy().get("p3"));
						con.setP3(contact.getPrivacy().get("p3"));
					}
					if (!TextUtils.isEmpty(contact.getPrivacy().get("p4"))) {
						con.getPrivacy().put("p4", contact.getPrivacy().get("p4"));
					}
					if (!TextUtils.isEmpty(contact.getPrivacy().get("p5"))) {
						con.getPrivacy().put("p5", contact.getPrivacy().get("p5"));
					}

				}

				if (con.isMyBusinessCard() == null) {
					con.setMyBusinessCard(false);
				}

				if (con.getOrganizations() != null && con.getOrganizations().size() > 0)
					con.setPosition(con.getOrganizations().get(0).getPosition());
				if (con.getOrganizations() != null && con.getOrganizations().size() > 0)
					con.setDefaultCompany(con.getOrganizations().get(0).getCompany());
				if (con.getWebsites() != null && con.getWebsites().size() > 0)
					con.setWebsite(con.getWebsites().get(0).getValue());

				if (con.getStyle() == null) {
					con.setStyle(1);
				}

				if (con.getCreated() == null) {
					con.setCreated(System.currentTimeMillis());
				} else {
					if (needSaveTime) {
						if (con.isMyBusinessCard() != null && !con.isMyBusinessCard()) {
							con.setCreated(System.currentTimeMillis());
						}
					}
				}

				if (TextUtils.isEmpty(con.getAvatarMimeType())) {
					con.setAvatarMimeType("image/jpeg");
				}

				if (con.getEmails() != null && con.getEmails().size() > 0) {
					con.setMail(con.getEmails().get(0).getValue());
				}

				// A stored parentGroupId of -5 is reset to 0 on update; other values are kept.
				if (con.getParentGroupId() != null && con.getParentGroupId() == -5) {
					con.setParentGroupId(0);
				}

				con.setSearchKey(CommonUtils.getPinyinSearchKey(con.getDisplayName()) + con.getDisplayName() + con.getPosition() + con.getDefaultCompany()
						+ con.getDefaultPhone() + con.getAddress());

				if (!TextUtils.isEmpty(con.getUuid())) {
					db().store(con);

					// The summary must already exist. If it does not, the setter below throws, and
					// the catch rolls back this call's changes, including the Contact store above.
					BasicContact basicContact = findBasicCardByUuid(con.getUuid());

					basicContact.setUuid(con.getUuid());
					basicContact.setGroupUuid(con.getCompanyUUID());
					basicContact.setAvatarurl(con.getAvatarurl());
					basicContact.setDefaultCompany(con.getDefaultCompany());
					basicContact.setDefaultPhone(con.getDefaultPhone());
					basicContact.setDisplayName(con.getDisplayName());
					basicContact.setGroupId(con.getGroupId());
					basicContact.setParentGroupId(con.getParentGroupId());
					basicContact.setPosition(con.getPosition());
					basicContact.setSearchKey(con.getSearchKey());
					basicContact.setEmail(con.getMail());
					// The summary copies the group fields and search key from the updated Contact,
					// and its updated time from the argument, so the two records match after
					// commit.
					basicContact.setCreateTime(System.currentTimeMillis());
					basicContact.setUpdatedtime(contact.getUpdatedtime());
					db().store(basicContact);
				}
			}
			db().commit();
		} catch (Exception e) {
			// A rollback here also discards any uncommitted writes that other callers left pending
			// on the shared container.
			db().rollback();
		}
	}

	public void saveContactToCompany(Contact contact, String commpanyUUID, boolean needSaveTime) {
		try {
			if (contact.isMyBusinessCard() == null) {
				contact.setMyBusinessCard(false);
			}

			// Matches only the -15 copy of this uuid tied to the given company UUID; with an empty
			// company UUID, any -15 record with this uuid matches.
			Contact con = getContactByUuid(contact.getUuid(), -15, commpanyUUID);
			LogUtil.print("contact = " + con);
			if (con == null) {
				if (!TextUtils.isEmpty(contact.getUuid())) {
					contact.setCreated(System.currentTimeMillis());
					// A new card is inserted through saveCardByRegister(), which sets the
					// summary's groupUuid from the contact's own companyUUID, not from the
					// commpanyUUID argument.
					saveCardByRegister(contact);
				}
			} else {
				if (contact.getStructedPostals() != null) {
					for (int i = 0; i < contact.getStructedPostals().size(); i++) {
						if (contact.getStructedPostals().get(i) != null && "work".equals(contact.getStructedPostals().get(i).getType())) {
							con.setAddress(contact.getStructedPostals().get(i).getAddress());
							break;
						}
					}
				}
				con.setAvatar(contact.getAvatar());
				con.setAvatarurl(contact.getAvatarurl());
				con.setAvatarMimeType(contact.getAvatarMimeType());
				con.setDefaultCompany(contact.getDefaultCompany());
				con.setDefaultPhone(contact.getDefaultPhone());
				con.setDetail(contact.getDetail());
				con.setDevice(contact.getDevice());
				con.setDeviceid(contact.getDeviceid());
				con.setDisplayName(contact.getDisplayName());
				con.setEmails(contact.getEmails());
				con.setEnAddress(contact.getEnAddress());
				con.setEnCompany(contact.getEnCompany());
				con.setEnDepartment(contact.getEnDepartment());
				con.setEnDisplayName(contact.getEnDisplayName());
				con.setEnPosition(contact.getEnPosition());
				con.setImage(contact.getImage());
				con.setImei(contact.getImei());
				con.setIms(contact.getIms());
				con.setLatitude(contact.getLatitude());
				con.setLongitue(contact.getLongitue());
				con.setMail(contact.getMail());
				con.setOrganizations(contact.getOrganizations());
				con.setOs(contact.getOs());
				con.setOsversion(contact.getOsversion());
				con.setPhones(contact.getPhones());
				con.setPosition(contact.getPosition());
				con.setQqweibo(contact.getQqweibo());
				con.setStructedPostals(contact.getStructedPostals());
				con.setStyle(contact.getStyle());
				con.setTel(contact.getTel());
				con.setType(contact.getType());
				con.setUuid(contact.getUuid());
				con.setWebsite(contact.getWebsite());
				con.setWebsites(contact.getWebsites());
				con.setWeibo(contact.getWeibo());
				con.setUpdatedtime(contact.getUpdatedtime());

				if (contact.getPrivacy() != null) {
					if (con.getPrivacy() == null)
						con.setPrivacy(new HashMap<String, String>());
					if (!TextUtils.isEmpty(contact.getPrivacy().get("p1"))) {
						con.getPrivacy().put("p1", contact.getPrivacy().get("p1"));
						con.setP1(contact.getPrivacy().get("p1"));
					}
					if (!TextUtils.isEmpty(contact.getPrivacy().get("p2"))) {
						con.getPrivacy().put("p2", contact.getPrivacy().get("p2"));
						con.setP2(contact.getPrivacy().get("p2"));
					}
					if (!TextUtils.isEmpty(contact.getPrivacy().get("p3"))) {
						con.getPrivacy().put("p3", contact.getPrivacy().get("p3"));
						con.setP3(contact.getPrivacy().get("p3"));
					}
					if (!TextUtils.isEmpty(contact.getPrivacy().get("p4"))) {
						con.getPrivacy().put("p4", contact.getPrivacy().get("p4"));
					}
					if (!TextUtils.isEmpty(contact.getPrivacy().get("p5"))) {
						con.getPrivacy().put("p5", contact.getPrivacy().get("p5"));
					}

				}

				if (con.isMyBusinessCard() == null) {
					con.setMyBusinessCard(false);
				}

				if (con.getOrganizations() != null && con.getOrganizations().size() > 0)
					con.setPosition(con.getOrganizations().get(0).getPosition());
				if (con.getOrganizations() != null && con.getOrganizations().size() > 0)
					con.setDefaultCompany(con.getOrganizations().get(0).getCompany());
				if (con.getWebsites() != null && con.getWebsites().size() > 0)
					con.setWebsite(con.getWebsites().get(0).getValue());

				if (con.getStyle() == null) {
					con.setStyle(1);
				}

				if (con.getCreated() == null) {
					con.setCreated(System.currentTimeMillis());
				} else {
					if (needSaveTime) {
						if (con.isMyBusinessCard() != null && !con.isMyBusinessCard()) {
							con.setCreated(System.currentTimeMillis());
						}
					}
				}

				if (TextUtils.isEmpty(con.getAvatarMimeType())) {
					con.setAvatarMimeType("image/jpeg");
				}

				if (con.getEmails() != null && con.getEmails().size() > 0) {
					con.setMail(con.getEmails().get(0).getValue());
				}

				if (con.getParentGroupId() != null && con.getParentGroupId() == -5) {
					con.setParentGroupId(0);
				}

				con.setSearchKey(CommonUtils.getPinyinSearchKey(con.getDisplayName()) + con.getDisplayName() + con.getPosition() + con.getDefaultCompany()
						+ con.getDefaultPhone() + con.getAddress());

				if (!TextUtils.isEmpty(con.getUuid())) {
					db().store(con);

					// Updates the summary scoped to the same company. If none exists, the
					// following setter throws and the catch below ends the method.
					BasicContact basicContact = findBasicCardByUuid(con.getUuid(), commpanyUUID);

					basicContact.setUuid(con.getUuid());
					basicContact.setGroupUuid(con.getCompanyUUID());
					basicContact.setAvatarurl(con.getAvatarurl());
					basicContact.setDefaultCompany(con.getDefaultCompany());
					basicContact.setDefaultPhone(con.getDefaultPhone());
					basicContact.setDisplayName(con.getDisplayName());
					basicContact.setGroupId(con.getGroupId());
					basicContact.setParentGroupId(con.getParentGroupId());
					basicContact.setPosition(con.getPosition());
					basicContact.setSearchKey(con.getSearchKey());
					basicContact.setEmail(con.getMail());
					basicContact.setCreateTime(System.currentTimeMillis());
					basicContact.setUpdatedtime(contact.getUpdatedtime());
					db().store(basicContact);
				}
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Returns the first Contact with this groupId and parentGroupId 0, or null when there is none
	 * or the query throws.
	 */
	private Contact getContactByGroupId(int groupId) {
		Contact contact = null;
		try {
			List<Contact> results = new ArrayList<Contact>();
			Query query = db().query();
			query.constrain(Contact.class);
			query.descend("groupId").constrain(groupId);
			query.descend("parentGroupId").constrain(0);

			ObjectSet<Contact> objectSet = query.execute();
			while (objectSet.hasNext()) {
				results.add(objectSet.next());
			}

			contact = results.size() > 0 ? results.get(0) : null;
		} catch (Exception e) {

		}

		return contact;
	}

	/**
	 * The same lookup narrowed by group name, which saveMyContact() and saveContacts() use to find
	 * a custom group's header (groupId -1). Query exceptions propagate to the caller.
	 */
	private Contact getContactByGroupId(int groupId, String groupName) {
		List<Contact> results = new ArrayList<Contact>();
		Query query = db().query();
		query.constrain(Contact.class);
		query.descend("groupId").constrain(groupId);
		query.descend("parentGroupId").constrain(0);
		query.descend("groupName").constrain(groupName);

		ObjectSet<Contact> objectSet = query.execute();
		while (objectSet.hasNext()) {
			results.add(objectSet.next());
		}

		return results.size() > 0 ? results.get(0) : null;
	}

	public void saveCustomGroup(Contact contact) {
		if (contact != null) {
			// Creates a new group header Contact that takes only the group name from the argument,
			// with groupId -1 and parentGroupId 0, and commits it. No check for an existing group
			// is made; isExistGroup() answers that.
			Contact con = new Contact();
			con.setGroupName(contact.getGroupName());
			con.setGroupId(-1);
			con.setParentGroupId(0);
			con.setMyBusinessCard(false);
			con.setStyle(1);
			con.setCreated(System.currentTimeMillis());
			db().store(con);
			db().commit();
		}
	}

	public void saveCustomGroup(BasicContact contact) {
		if (contact != null) {

			// Creates the pair of header records that disbandBasicGroup() and updateCompanyCard()
			// look up together: a BasicContact with the name in displayName and a Contact with the
			// same name in groupName.
			BasicContact con = new BasicContact();
			con.setDisplayName(contact.getDisplayName());
			con.setGroupId(-1);
			con.setParentGroupId(0);
			con.setCreateTime(System.currentTimeMillis());

			Contact groupCon = new Contact();
			groupCon.setGroupName(contact.getDisplayName());
			groupCon.setGroupId(-1);
			groupCon.setParentGroupId(0);
			groupCon.setMyBusinessCard(false);
			groupCon.setStyle(1);
			groupCon.setCreated(System.currentTimeMillis());

			db().store(con);
			db().store(groupCon);
			db().commit();
		}
	}

	public void saveCustomGroup2(Contact contact) {
		if (contact != null) {
			// Stores the given object as it is; this inserts a new object or updates one the
			// container already holds.
			db().store(contact);
			db().commit();
		}
	}

	public void updateCustomGroup(String groupName, String newGroupName, Contact contact) {
		// Renames every member, meaning records with groupId 1, parentGroupId -1 and the old name.
		List<Contact> tmpList = getContactByGroupId(1, -1, groupName);
		for (Contact tmp : tmpList) {
			tmp.setGroupName(newGroupName);
			db().store(tmp);
		}

		if (contact != null) {
			// The header is found by the contact's own group name, not by groupName. If no header
			// matches, tmp is null and the call throws before commit, with the member renames
			// still uncommitted.
			Contact tmp = getContactByGroupName(contact.getGroupName());
			tmp.setGroupName(newGroupName);
			db().store(tmp);
		}

		db().commit();
	}

	public void updateCompanyCard(String groupName, String newGroupName) {
		List<Contact> tmpList = getContactByGroupId(1, -1, groupName);
		for (Contact tmp : tmpList) {
			// Each member needs a BasicContact with the same uuid outside the -15 records; the
			// rename is written to both copies.
			BasicContact bCon = findBasicCardByUuid(tmp.getUuid());
			bCon.setGroupName(newGroupName);
			tmp.setGroupName(newGroupName);
			db().store(tmp);
			db().store(bCon);
		}

		if (groupName != null) {
			// The header pair must exist: the Contact is renamed through groupName and the
			// BasicContact through displayName, matching how saveCustomGroup(BasicContact) stores
			// them.
			Contact tmp = getContactByGroupName(groupName);
			BasicContact bCon = findBasicCardByDisplayName(groupName);

			bCon.setDisplayName(newGroupName);
			tmp.setGroupName(newGroupName);
			db().store(tmp);
			db().store(bCon);
		}

		db().commit();
	}

	public boolean isExistGroup(String groupName) {
		boolean result = false;
		if (groupName != null) {

			List<Contact> results = new ArrayList<Contact>();

			Query query = db().query();

			query.constrain(Contact.class);
			// True when a group header (groupId -1, outside the -15 records) has this exact name;
			// a null name always gives false.
			query.descend("groupId").constrain(-1);
			query.descend("parentGroupId").constrain(-15).not();
			query.descend("groupName").constrain(groupName);

			ObjectSet<Contact> objectSet = query.execute();
			if (objectSet.hasNext()) {
				result = true;
			}

		}
		return result;
	}

	public void saveContacts2(List<Contact> contactList, boolean needSaveTime) {
		// Each contact goes through saveContact2(), which commits or rolls back on its own, so a
		// failure on one contact does not undo the ones before it.
		for (Contact contact : contactList) {
			saveContact2(contact, needSaveTime);
		}
	}

	public void saveContacts(List<Contact> contactList, boolean needSaveTime) {

		// Runs the same lookup and merge as saveMyContact() for each contact, but commits once
		// after the loop. An exception part-way leaves the earlier stores uncommitted on the
		// shared container.
		for (Contact contact : contactList) {
			
			if (contact.isMyBusinessCard() == null) {
				contact.setMyBusinessCard(false);
			}

			Contact con = null;
			// Same lookup rules as saveMyContact(): by uuid, by group header name when groupId is
			// -1, or by groupId with parentGroupId 0.
			if (contact.getGroupId() != null && contact.getParentGroupId() != null && contact.getGroupId() == 1 && contact.getParentGroupId() == -10) {
				con = getContactByUuid(contact.getUuid(), contact.isMyBusinessCard());
			} else if (contact.getGroupId() != null && contact.getGroupId() != 1) {
				if (contact.getGroupId() == -1) {
					con = getContactByGroupId(contact.getGroupId(), contact.getGroupName());
				} else {
					con = getContactByGroupId(contact.getGroupId());
				}
			} else {
				con = getContactByUuid(contact.getUuid(), contact.isMyBusinessCard());
			}

			if (con == null) {
				if (contact.getStructedPostals() != null) {
					for (int i = 0; i < contact.getStructedPostals().size(); i++) {
						if (contact.getStructedPostals().get(i) != null && "work".equals(contact.getStructedPostals().get(i).getType())) {
							contact.setAddress(contact.getStructedPostals().get(i).getAddress());
							break;
						}
					}
				}

				if (contact.getOrganizations() != null && contact.getOrganizations().size() > 0)
					contact.setPosition(contact.getOrganizations().get(0).getPosition());
				if (contact.getOrganizations() != null && contact.getOrganizations().size() > 0)
					contact.setDefaultCompany(contact.getOrganizations().get(0).getCompany());
				if (contact.getWebsites() != null && contact.getWebsites().size() > 0)
					contact.setWebsite(contact.getWebsites().get(0).getValue());

				if (needSaveTime) {
					contact.setCreated(System.currentTimeMillis());
				}

				if (contact.getStyle() == null) {
					contact.setStyle(1);
				}
				if (contact.getGroupId() == null) {
					contact.setGroupId(1);
				}
				if (contact.getParentGroupId() == null) {
					contact.setParentGroupId(0);
				}
				if (contact.getGroupName() == null) {
					contact.setGroupName("");
				}
				if (TextUtils.isEmpty(contact.getAvatarMimeType())) {
					contact.setAvatarMimeType("image/jpeg");
				}
				if (contact.getEmails() != null && contact.getEmails().size() > 0) {
					contact.setMail(contact.getEmails().get(0).getValue());
				}
				contact.setSearchKey(CommonUtils.getPinyinSearchKey(contact.getDisplayName()) + contact.getDisplayName() + contact.getPosition()
						+ contact.getDefaultCompany() + contact.getDefaultPhone() + contact.getAddress());
				if (contact.getStructedPostals() != null) {
					for (int i = 0; i < contact.getStructedPostals().size(); i++) {
						if (contact.getStructedPostals().get(i) != null && "work".equals(contact.getStructedPostals().get(i).getType())) {
							contact.setAddress(contact.getStructedPostals().get(i).getAddress());
							break;
						}
					}
				}

				if (contact.getCreated() == null)
					contact.setCreated(System.currentTimeMillis());
				if (contact.getPrivacy() != null) {
					if (!TextUtils.isEmpty(contact.getPrivacy().get("p1")))
						contact.setP1(contact.getPrivacy().get("p1"));
					if (!TextUtils.isEmpty(contact.getPrivacy().get("p2")))
						contact.setP2(contact.getPrivacy().get("p2"));
					if (!TextUtils.isEmpty(contact.getPrivacy().get("p3")))
						contact.setP3(contact.getPrivacy().get("p3"));
				}
				// Contacts without a uuid are skipped; the rest of the list is still processed.
				if (!TextUtils.isEmpty(contact.getUuid())) {
					db().store(contact);
				}
			} else {
				if (contact.getStructedPostals() != null) {
					for (int i = 0; i < contact.getStructedPostals().size(); i++) {
						if (contact.getStructedPostals().get(i) != null && "work".equals(contact.getStructedPostals().get(i).getType())) {
							con.setAddress(contact.getStructedPostals().get(i).getAddress());
							break;
						}
					}
				}
				con.setAvatar(contact.getAvatar());

				if (!TextUtils.isEmpty(contact.getAvatarurl())) {
					con.setAvatarurl(contact.getAvatarurl());
				}
				con.setAvatarMimeType(contact.getAvatarMimeType());
				con.setCardNum(contact.getCardNum());
				con.setDefaultCompany(contact.getDefaultCompany());
				con.setDefaultPhone(contact.getDefaultPhone());
				con.setDetail(contact.getDetail());
				con.setDevice(contact.getDevice());
				con.setDeviceid(contact.getDeviceid());
				con.setDisplayName(contact.getDisplayName());
				con.setEmails(contact.getEmails());
				con.setEnAddress(contact.getEnAddress());
				con.setEnCompany(contact.getEnCompany());
				con.setEnDepartment(contact.getEnDepartment());
				con.setEnDisplayName(contact.getEnDisplayName());
				con.setEnPosition(contact.getEnPosition());
				con.setImage(contact.getImage());
				con.setImei(contact.getImei());
				con.setIms(contact.getIms());
				con.setLatitude(contact.getLatitude());
				con.setLongitue(contact.getLongitue());
				con.setMail(contact.getMail());
				con.setOrganizations(contact.getOrganizations());
				con.setOs(contact.getOs());
				con.setOsversion(contact.getOsversion());
				con.setPhones(contact.getPhones());
				con.setPosition(contact.getPosition());
				con.setQqweibo(contact.getQqweibo());
				con.setStructedPostals(contact.getStructedPostals());
				con.setStyle(contact.getStyle());
				con.setTel(contact.getTel());
				con.setType(contact.getType());
				con.setUuid(contact.getUuid());
				con.setWebsite(contact.getWebsite());
				con.setWebsites(contact.getWebsites());
				con.setWeibo(contact.getWeibo());
				con.setMyBusinessCard(contact.isMyBusinessCard());
				con.setScanImagePath(contact.getScanImagePath());
				con.setGroupName(contact.getGroupName());
				con.setUpdatedtime(contact.getUpdatedtime());

				if (contact.getPrivacy() != null) {
					if (con.getPrivacy() == null)
						con.setPrivacy(new HashMap<String, String>());
					if (!TextUtils.isEmpty(contact.getPrivacy().get("p1"))) {
						con.getPrivacy().put("p1", contact.getPrivacy().get("p1"));
						con.setP1(contact.getPrivacy().get("p1"));
					}
					if (!TextUtils.isEmpty(contact.getPrivacy().get("p2"))) {
						con.getPrivacy().put("p2", contact.getPrivacy().get("p2"));
						con.setP2(contact.getPrivacy().get("p2"));
					}
					if (!TextUtils.isEmpty(contact.getPrivacy().get("p3"))) {
						con.getPrivacy().put("p3", contact.getPrivacy().get("p3"));
						con.setP3(contact.getPrivacy().get("p3"));
					}

					if (!TextUtils.isEmpty(contact.getPrivacy().get("p4"))) {
						con.getPrivacy().put("p4", contact.getPrivacy().get("p4"));
					}
					if (!TextUtils.isEmpty(contact.getPrivacy().get("p5"))) {
						con.getPrivacy().put("p5", contact.getPrivacy().get("p5"));
					}

				}
				if (con.isMyBusinessCard() == null) {
					con.setMyBusinessCard(false);
				}

				if (con.getOrganizations() != null && con.getOrganizations().size() > 0)
					con.setPosition(con.getOrganizations().get(0).getPosition());
				if (con.getOrganizations() != null && con.getOrganizations().size() > 0)
					con.setDefaultCompany(con.getOrganizations().get(0).getCompany());
				if (con.getWebsites() != null && con.getWebsites().size() > 0)
					con.setWebsite(con.getWebsites().get(0).getValue());

				if (con.getStyle() == null) {
					con.setStyle(1);
				}

				// Same created-time rule as saveMyContact(): fill it in when missing, otherwise
				// refresh it only when needSaveTime is true and the record is not the user's own
				// card.
				if (con.getCreated() == null) {
					con.setCreated(System.currentTimeMillis());
				} else {
					if (needSaveTime) {
						if (con.isMyBusinessCard() != null && !con.isMyBusinessCard()) {
							con.setCreated(System.currentTimeMillis());
						}
					}
				}

				if (contact.getGroupId() != null) {
					con.setGroupId(contact.getGroupId());
				} else {
					con.setGroupId(1);
				}
				if (contact.getParentGroupId() != null) {
					con.setParentGroupId(contact.getParentGroupId());
				} else {
					con.setParentGroupId(0);
				}
				if (TextUtils.isEmpty(con.getAvatarMimeType())) {
					con.setAvatarMimeType("image/jpeg");
				}

				if (con.getEmails() != null && con.getEmails().size() > 0) {
					con.setMail(con.getEmails().get(0).getValue());
				}

				con.setSearchKey(CommonUtils.getPinyinSearchKey(con.getDisplayName()) + con.getDisplayName() + con.getPosition() + con.getDefaultCompany()
						+ con.getDefaultPhone() + con.getAddress());

				if (!TextUtils.isEmpty(con.getUuid())) {
					db().store(con);
				}

			}
		}
		db().commit();
	}

	/**
	 * Get the user's own business card
	 * 
	 * @return contact
	 */
	public Contact getMyContact() {
		try {
			// Returns the first Contact marked as the user's own card with parentGroupId 0, or
			// null when none matches or the query throws.
			Query query = db().query();
			query.constrain(Contact.class);
			query.descend("parentGroupId").constrain(0);
			query.descend("isMyBusinessCard").constrain(true);

			ObjectSet<Contact> objectSet = query.execute();
			if (objectSet.hasNext()) {
				return objectSet.next();
			}

		} catch (Exception e) {

		}
		return null;
	}

	public List<Contact> getUpdateContacts() {
		List<Contact> results = new ArrayList<Contact>();

		Query query = db().query();

		query.constrain(Contact.class);
		// Every Contact whose own-card flag is false, with no group filter, so -15 records and
		// custom group headers (created with the flag false) are included. Contacts whose flag is
		// null are not matched.
		query.descend("isMyBusinessCard").constrain(false);

		ObjectSet<Contact> objectSet = query.execute();
		while (objectSet.hasNext()) {
			results.add(objectSet.next());
		}

		return results;
	}

	public List<Contact> getAllContacts() {
		List<Contact> results = new ArrayList<Contact>();

		Query query = db().query();

		// All Contacts outside the -15 records, including the user's own card and group headers.
		query.constrain(Contact.class);
		query.descend("parentGroupId").constrain(-15).not(); // 除company

		ObjectSet<Contact> objectSet = query.execute();
		while (objectSet.hasNext()) {
			results.add(objectSet.next());
		}

		return results;
	}

	/**
	 * get Contact by uuid and myBusinessCard
	 */
	public Contact getContactByUuid(String uuid, boolean isMyBusinessCard) {
		Contact contact = null;
		// An empty or null uuid returns null without querying. When isMyBusinessCard is false, the
		// flag is not constrained, so own and other cards both match and the first one found is
		// returned.
		if (!TextUtils.isEmpty(uuid)) {
			List<Contact> results = new ArrayList<Contact>();
			Query query = db().query();
			query.constrain(Contact.class);
			query.descend("uuid").constrain(uuid);
			if (isMyBusinessCard) {
				query.descend("isMyBusinessCard").constrain(true);
			}

			query.descend("parentGroupId").constrain(-15).not();

			ObjectSet<Contact> objectSet = query.execute();
			while (objectSet.hasNext()) {
				results.add(objectSet.next());
			}

			if (results.size() != 0) {
				contact = results.get(0);
			}
		}
		return contact;
	}

	public Contact getContactByUuid(String uuid, int parentGroupId, String companyUUID) {
		Contact contact = null;
		if (!TextUtils.isEmpty(uuid)) {
			List<Contact> results = new ArrayList<Contact>();
			Query query = db().query();
			query.constrain(Contact.class);
			query.descend("uuid").constrain(uuid);
			// An empty company UUID drops that constraint, leaving uuid and parentGroupId as the
			// only filters.
			if (!TextUtils.isEmpty(companyUUID)) {
				query.descend("companyUUID").constrain(companyUUID);
			}
			query.descend("parentGroupId").constrain(parentGroupId);

			ObjectSet<Contact> objectSet = query.execute();
			while (objectSet.hasNext()) {
				results.add(objectSet.next());
			}

			if (results.size() != 0) {
				contact = results.get(0);
			}
		}
		return contact;
	}

	/**
	 * get Contact by default phone number
	 */
	public Contact getContactByPhoneNo(String phoneNo) {

		List<Contact> results = new ArrayList<Contact>();
		Query query = db().query();
		query.constrain(Contact.class);
		// Matches on defaultPhone with no group or own-card filter and returns the first hit, or
		// null.
		query.descend("defaultPhone").constrain(phoneNo);

		ObjectSet<Contact> objectSet = query.execute();
		while (objectSet.hasNext()) {
			results.add(objectSet.next());
		}

		return results.size() == 0 ? null : results.get(0);
	}

	public List<Contact> getContactByGroupId(int groupId, Integer parentId) {
		List<Contact> results = new ArrayList<Contact>();

		Query query = db().query();

		query.constrain(Contact.class);
		query.descend("groupId").constrain(groupId);
		query.descend("parentGroupId").constrain(parentId);
		query.descend("isMyBusinessCard").constrain(false);

		ObjectSet<Contact> objectSet = query.execute();
		while (objectSet.hasNext()) {
			results.add(objectSet.next());
		}

		if (results.size() > 0) {
			// Sorts with Contact's natural ordering, which requires Contact to be Comparable.
			Collections.sort(results);
		}

		return results;
	}

	/**
	 * Lists the members of one named group that are not the user's own card; disband, rename and
	 * remove operations all use it with groupId 1.
	 */
	public List<Contact> getContactByGroupId(int groupId, Integer parentId, String groupName) {
		List<Contact> results = new ArrayList<Contact>();

		Query query = db().query();

		query.constrain(Contact.class);
		query.descend("groupId").constrain(groupId);
		query.descend("parentGroupId").constrain(parentId);
		query.descend("groupName").constrain(groupName);
		query.descend("isMyBusinessCard").constrain(false);

		ObjectSet<Contact> objectSet = query.execute();
		while (objectSet.hasNext()) {
			results.add(objectSet.next());
		}

		if (results.size() > 0) {
			Collections.sort(results);
		}

		return results;
	}

	public List<Contact> getAllFriendsCards() {
		List<Contact> results = new ArrayList<Contact>();

		Query query = db().query();

		query.constrain(Contact.class);
		// Cards with groupId 1 whose parentGroupId is none of -15, -10 or -5 and that are not the
		// user's own card; a list of one or none is returned unsorted.
		query.descend("groupId").constrain(1);
		query.descend("parentGroupId").constrain(-15).not();
		query.descend("parentGroupId").constrain(-10).not();
		query.descend("parentGroupId").constrain(-5).not();
		query.descend("isMyBusinessCard").constrain(false);

		ObjectSet<Contact> objectSet = query.execute();
		while (objectSet.hasNext()) {
			results.add(objectSet.next());
		}

		if (results.size() > 1) {
			Collections.sort(results);
		}

		return results;
	}

	public Contact getContactByGroupName(String groupName) {

		Query query = db().query();

		query.constrain(Contact.class);
		// Returns the header Contact of a custom group: groupId -1, parentGroupId 0 and an exact
		// group name.
		query.descend("groupId").constrain(-1);
		query.descend("parentGroupId").constrain(0);
		query.descend("groupName").constrain(groupName);

		ObjectSet<Contact> objectSet = query.execute();

		return objectSet.hasNext() ? objectSet.next() : null;
	}

	public void deleteContacts(List<Contact> contacts) {
		if (contacts != null) {
			for (Contact contact : contacts) {
				// Each delete cascades to the objects the Contact holds; all deletes are committed
				// together.
				db().delete(contact);
			}
			db().commit();
		}
	}

	public void deleteBasicAndContact(BasicContact contact) {
		if (contact != null) {
			// The exchange request log for this uuid is removed and committed first, in its own
			// transaction, before the card records are deleted.
			deleteExchangeRequestLog(contact.getUuid());
			// Deletes the first matching Contact outside the -15 records (own card included, since
			// false does not filter) and the BasicContact with the same uuid.
			Contact con = getContactByUuid(contact.getUuid(), false);
			BasicContact tmp = findBasicCardByUuid(contact.getUuid());
			db().delete(con);
			db().delete(tmp);
			db().commit();
		}
	}

	public void deleteBasicAndContact(Contact contact) {
		if (contact != null) {
			deleteExchangeRequestLog(contact.getUuid());
			Contact con = getContactByUuid(contact.getUuid(), false);
			BasicContact tmp = findBasicCardByUuid(contact.getUuid());
			db().delete(con);
			db().delete(tmp);
			db().commit();
		}
	}

	public void deleteBasicContactByUuid(String id) {
		if (!TextUtils.isEmpty(id)) {
			// Removes only the short card; the full Contact with this uuid is kept.
			BasicContact tmp = findBasicCardByUuid(id);
			db().delete(tmp);
			db().commit();
		}
	}

	public void deleteBasicCompanyCardByUuid(String id) {
		if (!TextUtils.isEmpty(id)) {
			BasicCompanyCard tmp = findBasicCompanyCardByUuid(id);
			// Removes the company card together with every -15 BasicContact and Contact tied to
			// this company UUID, and commits once at the end.
			db().delete(tmp);

			Query query = db().query();

			query.constrain(BasicContact.class);
			query.descend("groupUuid").constrain(id);
			query.descend("parentGroupId").constrain(-15);

			ObjectSet<BasicContact> objectSet = query.execute();
			while (objectSet.hasNext()) {
				BasicContact basicContact = objectSet.next();
				db().delete(basicContact);
			}

			Query query2 = db().query();

			query2.constrain(Contact.class);
			query2.descend("parentGroupId").constrain(-15);
			query2.descend("companyUUID").constrain(id);

			ObjectSet<Contact> objectSet2 = query2.execute();
			while (objectSet2.hasNext()) {
				Contact contact = objectSet2.next();
				db().delete(contact);
			}

			db().commit();
		}
	}

	public void removeContactsFromGroup(int parentId, String groupName) {
		// Returns each member of the group to groupId 1, parentGroupId 0 and an empty group name;
		// commits only when at least one member was found.
		List<Contact> tmpList = getContactByGroupId(1, parentId, groupName);
		if (tmpList.size() > 0) {
			for (Contact con : tmpList) {
				con.setParentGroupId(0);
				con.setGroupId(1);
				con.setGroupName("");
				db().store(con);
			}
			db().commit();
		}
	}

	public void saveNotificationInfo(NotificationInfo info) {
		// Upsert keyed on paramid. An existing record keeps its other fields and takes only
		// pushtype, status, title and a new create time.
		NotificationInfo tmp = getNotificationById(info.getParamid());
		if (tmp == null) {
			info.setCreateTime(System.currentTimeMillis());
			db().store(info);
		} else {
			tmp.setPushtype(info.getPushtype());
			tmp.setStatus(info.getStatus());
			tmp.setTitle(info.getTitle());
			tmp.setCreateTime(System.currentTimeMillis());
			db().store(tmp);
		}
		db().commit();
	}

	public List<NotificationInfo> getAllNotificationInfos() {
		List<NotificationInfo> results = new ArrayList<NotificationInfo>();
		try {
			// Loads every NotificationInfo and skips null entries; any exception yields the list
			// gathered so far, which may be empty.
			List<NotificationInfo> tmpList = db().query(NotificationInfo.class);

			for (NotificationInfo cn : tmpList) {
				if (cn != null) {
					results.add(cn);
				}
			}

		} catch (Exception e) {

		}
		return results;
	}

	public void readNotificationInfos(List<NotificationInfo> infoList) {
		for (NotificationInfo info : infoList) {
			// Marking notifications as read deletes them, and commits once for the whole list.
			db().delete(info);
		}
		db().commit();

	}

	private NotificationInfo getNotificationById(String paramid) {
		List<NotificationInfo> result = new ArrayList<NotificationInfo>();
		Query query = db().query();
		query.constrain(NotificationInfo.class);
		query.descend("paramid").constrain(paramid);

		ObjectSet<NotificationInfo> objectSet = query.execute();
		while (objectSet.hasNext()) {
			result.add(objectSet.next());
		}
		return result.size() > 0 ? result.get(0) : null;
	}

	public List<NotificationInfo> getNotificationByTypeTitle(String title, String pushtype) {
		List<NotificationInfo> result = new ArrayList<NotificationInfo>();
		Query query = db().query();

		query.constrain(NotificationInfo.class);
		// Only notifications with status -1 and an exact title and push type match.
		query.descend("status").constrain(-1);
		query.descend("title").constrain(title);
		query.descend("pushtype").constrain(pushtype);

		ObjectSet<NotificationInfo> objectSet = query.execute();
		while (objectSet.hasNext()) {
			result.add(objectSet.next());
		}
		return result;
	}

	public void saveExchangeReuestLog(ExchangeRequestLog log) {
		// Upsert keyed on uuid. When a log already exists, only its create time is refreshed and
		// the fields of the incoming log are not used.
		ExchangeRequestLog tmp = getExchangeReuestLogByUuid(log.getUuid());
		if (tmp == null) {
			log.setCreateTime(System.currentTimeMillis());
			db().store(log);
		} else {
			tmp.setCreateTime(System.currentTimeMillis());
			db().store(tmp);
		}
		db().commit();
	}

	public void deleteExchangeRequestLog(String uuid) {
		// Commits only when a log with this uuid exists; otherwise nothing is written.
		ExchangeRequestLog tmp = getExchangeReuestLogByUuid(uuid);
		if (tmp != null) {
			db().delete(tmp);
			db().commit();
		}
	}

	public ExchangeRequestLog getExchangeReuestLogByUuid(String uuid) {
		List<ExchangeRequestLog> result = new ArrayList<ExchangeRequestLog>();
		Query query = db().query();
		query.constrain(ExchangeRequestLog.class);
		query.descend("uuid").constrain(uuid);

		ObjectSet<ExchangeRequestLog> objectSet = query.execute();
		while (objectSet.hasNext()) {
			result.add(objectSet.next());
		}

		return result.size() > 0 ? result.get(0) : null;
	}

	public void saveGeoInfo(GeoInfo geoInfo) {
		if (geoInfo != null) {
			// Always inserts, with no lookup by address, so the same address can be stored more
			// than once; getGeoInfoByAddress() returns the first match.
			db().store(geoInfo);
			db().commit();
		}
	}

	public GeoInfo getGeoInfoByAddress(String address) {
		List<GeoInfo> result = new ArrayList<GeoInfo>();
		Query query = db().query();
		query.constrain(GeoInfo.class);
		query.descend("address").constrain(address);

		ObjectSet<GeoInfo> objectSet = query.execute();
		while (objectSet.hasNext()) {
			result.add(objectSet.next());
		}

		return result.size() > 0 ? result.get(0) : null;
	}

	public void saveUploadScanCard(UploadImageRequest uploadImageRequest) {
		db().store(uploadImageRequest);
		db().commit();
	}

	public UploadImageRequest getUploadScanCard(UploadImageRequest uploadImageRequest) {
		// db4o query-by-example matches stored objects on the template's fields that are not null
		// or zero; the first match is returned, or null.
		List<UploadImageRequest> results = db().queryByExample(uploadImageRequest);
		return results != null && results.size() > 0 ? results.get(0) : null;
	}

	public void deleteUploadScanCard(UploadImageRequest uploadImageRequest) {
		// Deletes the given object and commits; pass an instance loaded from this container, such
		// as one returned by getUploadScanCard().
		db().delete(uploadImageRequest);
		db().commit();
	}

	public List<UploadImageRequest> getAllUploadScanCard() {
		UploadImageRequest uploadImageRequest = new UploadImageRequest();
		// Uses a freshly constructed object as the example, so the result is every record that
		// matches the default constructor's non-null, non-zero field values.
		List<UploadImageRequest> results = db().queryByExample(uploadImageRequest);
		return results;
	}

	public void saveMessageBoard(MessageBoard msg) {
		// Always inserts; an object the container already holds is updated instead.
		db().store(msg);
		db().commit();
	}

	public List<MessageBoard> getMessageBoardList(String companyUUID) {
		List<MessageBoard> results = new ArrayList<MessageBoard>();

		Query query = db().query();

		query.constrain(MessageBoard.class);
		// An empty or null company UUID drops the filter and returns every message.
		if (!TextUtils.isEmpty(companyUUID)) {
			query.descend("companyUUID").constrain(companyUUID);
		}

		ObjectSet<MessageBoard> objectSet = query.execute();
		while (objectSet.hasNext()) {
			results.add(objectSet.next());
		}

		return results;
	}

	public void deleteMessageBoardByCompanyUUID(String companyUUID) {
		Query query = db().query();

		query.constrain(MessageBoard.class);
		// An empty or null company UUID drops the filter, so every MessageBoard record is deleted.
		if (!TextUtils.isEmpty(companyUUID)) {
			query.descend("companyUUID").constrain(companyUUID);
		}

		ObjectSet<MessageBoard> objectSet = query.execute();

		while (objectSet.hasNext()) {
			MessageBoard msg = objectSet.next();
			db().delete(msg);
		}

		db().commit();
	}

	public void updateAllContactSearchKey() {
		Query query = db().query();

		query.constrain(Contact.class);

		ObjectSet<Contact> objectSet = query.execute();
		while (objectSet.hasNext()) {
			Contact contact = objectSet.next();
			if (contact != null) {
				String searchKey = "";
				String displayName = contact.getDisplayName();
				// Contacts with an empty display name are skipped and keep their current key. The
				// others get the same layout as the save methods: pinyin key, name, position,
				// company, default phone and address. One commit covers all of them.
				if (!TextUtils.isEmpty(displayName)) {
					searchKey = displayName + contact.getPosition() + contact.getDefaultCompany() + contact.getDefaultPhone() + contact.getAddress();
					searchKey = CommonUtils.getPinyinSearchKey(displayName) + searchKey;
					contact.setSearchKey(searchKey);
					LogUtil.print(searchKey);
					db().store(contact);
				}

			}
		}
		db().commit();
	}

	public List<LocalTemplate> getAllLocalTemplates() {
		List<LocalTemplate> result = new ArrayList<LocalTemplate>();
		Query query = db().query();
		query.constrain(LocalTemplate.class);
		// Ordered by the time field, oldest first.
		query.descend("time").orderAscending();

		ObjectSet<LocalTemplate> objectSet = query.execute();
		while (objectSet.hasNext()) {
			result.add(objectSet.next());
		}

		return result;
	}

	public LocalTemplate getLocalTemplateByStyle(int style) {

		Query query = db().query();
		query.constrain(LocalTemplate.class);
		// Returns the first template with this style, or null.
		query.descend("style").constrain(style);

		ObjectSet<LocalTemplate> objectSet = query.execute();
		return objectSet.hasNext() ? objectSet.next() : null;
	}

	public void saveLocalTemplate(LocalTemplate localTemplate) {
		try {
			int style = localTemplate.getStyle();
			LocalTemplate tmpLocalTemplate = getLocalTemplateByStyle(style);
			// A template is inserted only when none with the same style exists; an existing one is
			// not updated, and its time is left as it was.
			if (tmpLocalTemplate == null) {
				localTemplate.setTime(System.currentTimeMillis());
				db().store(localTemplate);
				db().commit();
			}
		} catch (Exception e) {
			db().rollback();
		}
	}
}
