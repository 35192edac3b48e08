/*
 * Stores owned in-app product rows in a local SQLite table and holds back every write and listener
 * query until the database has been opened. One shared instance opens the database on a background
 * thread pool, and callers pass their work to createOrOpenSQLiteDatabase as a listener. That
 * method runs the listener at once when mDb is already set, or queues it while an open is in
 * progress. The mChecking flag and mPendingListeners are shared state guarded by the instance
 * lock. Queued listeners run only after an open succeeds.
 */
package com.common.android.iap_googleplay;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.common.android.base.BaseInternalManager;
import com.common.android.utils.TLog;

import java.util.ArrayList;
import java.util.List;

public class PurchaseDatabase {

    private static final String TAG = "PurchaseDatabase";

    private static final String DATABASE_NAME = "purchase.db";
    private static final int DATABASE_VERSION = 2;

    private DatabaseHelper mDatabaseHelper;


    private volatile SQLiteDatabase mDb;

    private static PurchaseDatabase instance;

    /**
     * The first call builds the one instance and starts opening the database; later calls return
     * that instance and their context is not used.
     */
    public static PurchaseDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (PurchaseDatabase.class) {
                if (instance == null) {
                    instance = new PurchaseDatabase(context);
                }
            }
        }
        return instance;
    }

    /**
     * The open starts in the background with no listener, so mDb can still be null right after
     * construction, and code that reads mDb directly sees null until the open finishes.
     */
    private PurchaseDatabase(Context context) {
        mDatabaseHelper = new DatabaseHelper(context);

        createOrOpenSQLiteDatabase(null);
    }

    public void close() {
        mDatabaseHelper.close();
    }

    /**
     * True from the moment an open is scheduled until it ends; while it is true, new listeners are
     * queued instead of starting a second open.
     */
    private boolean mChecking = false;
    private final List<CreateOrOpenDatabaseListener> mPendingListeners = new ArrayList<>();

    interface CreateOrOpenDatabaseListener {
        void onSuccess();
    }

    /**
     * Synchronized on this instance, the same lock the worker lambda takes with synchronized
     * (this), because this inside a lambda is the enclosing PurchaseDatabase. A null listener only
     * triggers the open. Once mDb is set, the listener runs on the caller's thread; for the call
     * that starts an open, it runs on the pool thread.
     */
    private synchronized void createOrOpenSQLiteDatabase(CreateOrOpenDatabaseListener listener) {
        if (mChecking) {
            if (listener != null) mPendingListeners.add(listener);
            return;
        }

        if (mDb == null) {
            mChecking = true;
            BaseInternalManager.getInstance().getThreadPool().execute(() -> {
                long time = System.currentTimeMillis();
                TLog.d(TAG, "createOrOpenSQLiteDatabase:start:" + time + "ms");
                // On first open this creates the purchased table through onCreate. A failed open
                // lets the next call try again; the calls that wait run after that open.
                try {
                    mDb = mDatabaseHelper.getWritableDatabase();
                } catch (SQLiteException e) {
                    TLog.e(TAG, "createOrOpenSQLiteDatabase failed: " + e.getMessage());
                    synchronized (this) {
                        if (listener != null) mPendingListeners.add(0, listener);
                        mChecking = false;
                    }
                    return;
                }
                // The listener that triggered this open runs first and outside the lock; calls
                // arriving now still see mChecking true, so they are queued behind it.
                if (listener != null) {
                    listener.onSuccess();
                }
                synchronized (this) {
                    // Calls made meanwhile run here in their order; later ones wait for the lock.
                    for (int i = 0; i < mPendingListeners.size(); i++) {
                        mPendingListeners.get(i).onSuccess();
                    }
                    mPendingListeners.clear();
                    mChecking = false;
                }
                TLog.d(TAG, "createOrOpenSQLiteDatabase:cost time:" + (System
                    .currentTimeMillis() - time) + "ms");
            });
        } else {
            if (listener != null) {
                listener.onSuccess();
            }
        }
    }

    /**
     * 已拥有商品Table
     */
    private static final String PURCHASED_ITEMS_TABLE_NAME = "purchased";

    /**
     * 已拥有商品Table item
     */

    static final String PURCHASED_PRODUCT_ID_COL = "_id";

    /**
     * 平台
     */
    static final String PURCHASED_PLATFORM_COL = "platform";

    /**
     * 商品支付数据
     */
    static final String PURCHASED_JSON_COL = "json";

    /**
     * 商品信息
     */
    static final String PURCHASED_SKU_COL = "details";

    /**
     * 额外数据
     */
    static final String PURCHASED_EXTRA_COL = "extra";

    /**
     * 商品数量
     */
    static final String PURCHASED_QUANTITY_COL = "quantity";

    /**
     * 订单表Table item
     */

    static final String HISTORY_PRODUCT_ID_COL = "productId";
    static final String HISTORY_ORDER_ID_COL = "_id";

    static final String HISTORY_PURCHASE_TIME_COL = "purchaseTime";
    static final String HISTORY_DEVELOPER_PAYLOAD_COL = "developerPayload";
    static final String HISTORY_STATE_COL = "state";

    private static final String[] HISTORY_COLUMNS =
        {HISTORY_ORDER_ID_COL, HISTORY_PRODUCT_ID_COL, HISTORY_STATE_COL,
            HISTORY_PURCHASE_TIME_COL, HISTORY_DEVELOPER_PAYLOAD_COL};

    /**
     * Cursor column order for queryAllPurchasedItems: _id at index 0, json 1, platform 2, extra 3,
     * details 4; quantity is not among them.
     */
    private static final String[] PURCHASED_COLUMNS =
        {PURCHASED_PRODUCT_ID_COL, PURCHASED_JSON_COL,
            PURCHASED_PLATFORM_COL, PURCHASED_EXTRA_COL, PURCHASED_SKU_COL};


    private class DatabaseHelper extends SQLiteOpenHelper {
        public DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        /**
         * @see android.database.sqlite.SQLiteOpenHelper#onCreate(android.database.sqlite.SQLiteDatabase)
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            createPurchaseTable(db);
        }

        /**
         * @see android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.database.sqlite.SQLiteDatabase,
         *   int, int)
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // SQLiteOpenHelper calls this only when the stored version is below 2, so an old
            // version such as 1 drops the purchased table with all its rows and recreates it
            // empty.
            if (oldVersion != DATABASE_VERSION) {
                Log.w(TAG, "Database upgrade from old: " + oldVersion +
                    " to: " + newVersion);
                db.execSQL("DROP TABLE IF EXISTS " + PURCHASED_ITEMS_TABLE_NAME);
                createPurchaseTable(db);
            }

        }

        /**
         * _id is the TEXT primary key, so each product id has at most one row and replace()
         * overwrites by it.
         */
        private void createPurchaseTable(SQLiteDatabase db) {
            String purchased = "CREATE TABLE " + PURCHASED_ITEMS_TABLE_NAME + "(" +
                PURCHASED_PRODUCT_ID_COL + " TEXT PRIMARY KEY, " +
                PURCHASED_PLATFORM_COL + " INTEGER" +
                "," + PURCHASED_JSON_COL + " TEXT" +
                "," + PURCHASED_EXTRA_COL + " TEXT" +
                "," + PURCHASED_SKU_COL + " TEXT" +
                "," + PURCHASED_QUANTITY_COL + " INTEGER" +
                " )";

            db.execSQL(purchased);
        }
    }

    public interface SQLiteQueryListener {
        void onQuerySuccess(Cursor cursor);

        void onQueryFailed();
    }


    /**
     * 更新消耗品信息
     * @param purchasedProductId
     * @param quantity
     */
    public void updatePurchasedItem(String purchasedProductId, int quantity) {
        // Runs once the database is open. Quantity 0 deletes the product's row. Any other value,
        // negative included, replaces the whole row, so the new row holds only _id and quantity,
        // and earlier platform, json and details values are dropped.
        createOrOpenSQLiteDatabase(() -> {
            if (quantity == 0) {
                mDb.delete(PURCHASED_ITEMS_TABLE_NAME, PURCHASED_PRODUCT_ID_COL + "=?",
                    new String[] {purchasedProductId});
            } else {
                ContentValues values = new ContentValues();
                values.put(PURCHASED_PRODUCT_ID_COL, purchasedProductId);
                values.put(PURCHASED_QUANTITY_COL, quantity);

                mDb.replace(PURCHASED_ITEMS_TABLE_NAME, null, values);
            }
        });
    }


    /**
     * 更新购买成功的订阅信息
     * @param purchasedPlatform
     * @param purchasedProductId
     * @param jsonPurchased
     * @param detailsJson
     */
    public void updatePurchasedItem(int purchasedPlatform, String purchasedProductId,
        String jsonPurchased, String detailsJson) {
        // Replaces the row for this product id with platform, json and details; extra and quantity
        // are left null on the new row.
        createOrOpenSQLiteDatabase(() -> {
            ContentValues values = new ContentValues();
            values.put(PURCHASED_PLATFORM_COL, purchasedPlatform);
            values.put(PURCHASED_PRODUCT_ID_COL, purchasedProductId);
            values.put(PURCHASED_JSON_COL, jsonPurchased);
            values.put(PURCHASED_SKU_COL, detailsJson);

            mDb.replace(PURCHASED_ITEMS_TABLE_NAME, null, values);
        });

    }

    public void deletedPurchasedItem(String purchasedProductId) {
        // Deletion waits for the open like the writes; a product id with no row deletes nothing.
        createOrOpenSQLiteDatabase(() -> {
            mDb.delete(PURCHASED_ITEMS_TABLE_NAME, PURCHASED_PRODUCT_ID_COL + "=?",
                new String[] {purchasedProductId});
        });
    }

    /**
     * 查询所有已拥有商品，数据库未打开时返回null
     */
    public Cursor queryAllPurchasedItems() {
        // Returns null while the background open has not finished or has failed; otherwise the
        // caller owns the returned cursor and must close it.
        if (mDb == null) {
            return null;
        }

        return mDb.query(PURCHASED_ITEMS_TABLE_NAME, PURCHASED_COLUMNS, null,
            null, null, null, null);
    }

    /**
     * 打开数据库后查询所有已拥有商品，结果不为空时回调listener
     */
    public void queryAllPurchasedItems(SQLiteQueryListener listener) {
        // The query runs after the open, on the pool thread or on the caller's thread; with a null
        // listener or a null cursor nothing is reported.
        createOrOpenSQLiteDatabase(() -> {
            Cursor cursor = queryAllPurchasedItems();
            if (listener != null && cursor != null) {
                listener.onQuerySuccess(cursor);
            }
        });
    }
}
