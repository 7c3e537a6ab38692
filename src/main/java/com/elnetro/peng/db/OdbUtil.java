/*
 * Stores and queries Java objects in one db4o file, complaint.yap, in the app's private directory
 * from getDir("data"). openDB keeps one ObjectContainer in objectContainer and reopens it when it
 * is null or closed. Each store, delete and lookup method closes it again afterwards, so each call
 * runs in a fresh session. Writes commit on success and roll back on failure. restore closes the
 * shared container before it swaps in the backup file.
 */
package com.elnetro.peng.db;

import android.content.Context;
import android.util.Log;

import com.db4o.Db4o;
import com.db4o.ObjectContainer;
import com.db4o.ObjectSet;
import com.db4o.config.Configuration;
import com.db4o.query.Predicate;
import com.db4o.reflect.jdk.JdkReflector;
import com.elnetro.peng.util.CommonUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Vector;

/***
 * 采用DB4O实现的对象持续化
 * 
 */
public class OdbUtil {
    private final String TAG = "OdbUtil";
    private Context context;
    private String odbName = null;
    private ObjectContainer objectContainer;

    public OdbUtil(Context context) {
        this.context = context;
        // Resolved once here. Every method that takes no name works on this path.
        odbName = db4oDBFullPath(context);
    }

    private String db4oDBFullPath(Context ctx) {
        String baseDirectory = ctx.getDir("data", Context.MODE_PRIVATE).toString();
        return baseDirectory + "/complaint.yap";
    }

    /**
     * While a container is open it is returned whatever DBName is passed, so another name only
     * takes effect once the current container is closed.
     */
    private ObjectContainer openDB(String DBName)

    {
        // 这种方式使用单例
        if (objectContainer == null || objectContainer.ext().isClosed()) {
            File dbFile = new File(DBName);

            if (dbFile.exists()) {
                objectContainer = openDBFile(DBName);
            } else {
                objectContainer = initDB(DBName);
            }
        }
        return objectContainer;
    }

    private ObjectContainer openDBFile(String DBName) {
        Configuration configuration = Db4o.newConfiguration();
        // db4o reflects through this class's class loader, so it can resolve the app's classes
        // when it rebuilds stored objects.
        configuration.reflectWith(new JdkReflector(getClass().getClassLoader()));
        return Db4o.openFile(configuration, DBName);
    }

    /**
     * Deletes any existing file first and returns null if that delete fails, and that null is
     * passed on to the caller of openDB.
     */
    private ObjectContainer initDB(String DBName) {
        File dbFile = new File(DBName);
        if (dbFile.exists()) {
            boolean ok = dbFile.delete();
            if (!ok) {
                return null;
            }
        }

        return openDBFile(DBName);
    }

    public void closeDB(ObjectContainer db) {
        // Does nothing for null or an already closed container, so the finally blocks can call it
        // unconditionally.
        if (db != null && !db.ext().isClosed()) {
            db.close();
        }
    }

    /**
     * Writes a copy of the live database (complaint.yap) to the path DBName.
     */
    public void backup(String DBName)

    {
        // Unlike the other methods, this one leaves the shared container open after the backup.
        ObjectContainer db = openDB(odbName);
        db.ext().backup(DBName);
    }

    /**
     * Closes and deletes the live database, then moves the backup at DBName into its place; when
     * the rename fails (another filesystem) the backup is copied. The backup is deleted only once
     * it has been moved or copied.
     */
    public void restore(String DBName)

    {
        // Closing first releases the file so it can be deleted and replaced. The next openDB then
        // opens the restored file.
        closeDB(objectContainer);
        deleteDB(odbName);

        File backupDB = new File(DBName);
        File liveDB = new File(db4oDBFullPath(context));
        if (!backupDB.renameTo(liveDB)) {
            try {
                FileOutputStream out = new FileOutputStream(liveDB);
                out.write(CommonUtils.File2Bytes(backupDB));
                out.close();
            } catch (Exception e) {
                return;
            }
        }

        backupDB.delete();
    }

    public void saveObject(Object object) {
        ObjectContainer db = null;
        try {
            db = openDB(odbName);
            // The store becomes durable only at commit. On any exception the rollback discards it
            // and the failure is only logged, so the caller gets no signal.
            db.store(object);
            db.commit();
        } catch (Exception e) {
            Log.i(TAG, "save exception" + e.getMessage());
            if (db != null) db.rollback();
        } finally {
            closeDB(db);
        }
    }

    /**
     * Same steps as saveObject. db4o's store inserts objects the container does not know and
     * updates ones it already knows.
     */
    public void updateObject(Object object) {
        ObjectContainer db = null;
        try {
            db = openDB(odbName);
            db.store(object);
            db.commit();
        } catch (Exception e) {
            Log.i(TAG, "updateObject exception" + e.getMessage());
            if (db != null) db.rollback();
        } finally {
            closeDB(db);
        }
    }

    public void deleteObject(Object object) {
        ObjectContainer db = null;
        try {
            db = openDB(odbName);
            db.delete(object);
            db.commit();
        } catch (Exception e) {
            Log.i(TAG, "updateObject exception" + e.getMessage());
            if (db != null) db.rollback();
        } finally {
            closeDB(db);
        }
    }

    public Object findByObject(Object object) {
        ObjectContainer db = null;
        try {
            db = openDB(odbName);
            // Query by example: the prototype's fields that hold non-default values become the
            // criteria, and only the first match is returned.
            ObjectSet<Object> objectSet = db.queryByExample(object);
            if (!objectSet.hasNext()) return null;
            return  objectSet.next();
        } catch (Exception e) {
            Log.i(TAG, "findByObject exception" + e.getMessage());

        }  finally {
            // finally runs before the return completes, so the container is already closed when
            // the caller receives the object.
            closeDB(db);
        }
        return null;
    }





    /**
     * Returns true when the file is absent as well as when it is deleted.
     */
    public boolean deleteDB(String DBName) {
        boolean ok = true;
        File dbFile = new File(DBName);
        if (dbFile.exists()) {
            ok = dbFile.delete();
        }
        return ok;
    }

    /**
     * Matches are copied into the Vector before closeDB, so they stay usable after the container
     * is closed. An empty Vector means there was no match.
     */
    public Vector getObjects(String DBName, Object proto) {
        ObjectContainer db = openDB(DBName);
        ObjectSet objectSet = db.queryByExample(proto);
        Vector objectDB = new Vector();
        while (objectSet.hasNext()) {
            objectDB.addElement(objectSet.next());
        }

        closeDB(db);

        return objectDB;
    }

    /**
     * Runs a db4o native query whose match method is evaluated for each stored candidate. Results
     * are copied out as in getObjects.
     */
    public Vector queryObjects(String DBName, Predicate predicate)

    {
        ObjectContainer db = openDB(DBName);
        ObjectSet objectSet = db.query(predicate);
        Vector objectDB = new Vector();
        while (objectSet.hasNext()) {
            objectDB.addElement(objectSet.next());
        }

        closeDB(db);

        return objectDB;
    }
}
