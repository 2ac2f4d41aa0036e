/*
 * Maps rows of the "currency" SQLite table to currency objects and back. The static lookups each
 * open a database through SQLiteDataSource, read only non-archived rows and build objects with the
 * seven-argument constructor, which leaves both dates null. loadFromJSONFile builds objects from a
 * bundled asset by calling initWithJSON on each array element. persist then looks for an existing
 * row with the same abbr and picks update or insert. Each database method opens its own connection
 * rather than sharing one, and most failures are printed and turned into a null, empty, false or
 * zero result instead of being thrown.
 */
package com.milario.prilelix.models;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.milario.prilelix.common.PrileLixProperties;
import com.milario.prilelix.database.SQLiteDataSource;
import com.milario.prilelix.utilities.GoogleAnalyticsTracking;
import com.milario.prilelix.utilities.JSONHandler;
import com.milario.prilelix.utilities.ReflectionUtils;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CurrencyModel extends Bean<CurrencyModel> {

    /**
     * Column list handed to the base Bean; insertFields and updateFields refer to this same array
     * object, so editing an element changes all three lists.
     */
    private static String[] fields = new String[]{
            "c_id", "name", "abbr", "symbol", "direct_conversion", "reverse_conversion", "archived",
            "createdDate", "updatedDate"};

    private static String[] insertFields = fields;

    private static String[] updateFields = insertFields;

    private int id;

    private String name;

    private String abbr;

    private String symbol;

    private float directConversion;

    private float reverseConversion;

    private Boolean archived;

    private Date createdDate;

    private Date updatedDate;

    /**
     * Used by insert, update and exists, directly or through getTableName, so setTableName
     * redirects them; the static queries write the literal name "currency" and ignore this field.
     */
    private String tableName = "currency";

    /**
     * Only this constructor passes the table name and field lists to Bean, which is why
     * loadFromJSONFile starts from it before calling initWithJSON.
     */
    public CurrencyModel() {
        super("currency", fields, insertFields, updateFields);
    }

    /**
     * Used by the query methods; createdDate and updatedDate stay null, and the primitive archived
     * flag is boxed into the Boolean field.
     */
    public CurrencyModel(int id, String name, String abbr, String symbol, float directConversion, float reverseConversion, boolean archived) {
        super();
        this.id = id;
        this.name = name;
        this.abbr = abbr;
        this.symbol = symbol;
        this.directConversion = directConversion;
        this.reverseConversion = reverseConversion;
        this.archived = archived;
    }

    public CurrencyModel(int id, String name, String abbr, String symbol, float directConversion, float reverseConversion, boolean archived, Date createdDate, Date updatedDate) {
        super();
        this.id = id;
        this.name = name;
        this.abbr = abbr;
        this.symbol = symbol;
        this.directConversion = directConversion;
        this.reverseConversion = reverseConversion;
        this.archived = archived;
        this.createdDate = createdDate;
        this.updatedDate = updatedDate;
    }

    /**
     * Retrieving a currency by its global code like USD, NGN
     *
     * @param abbr   is currency global code e.g. USD, NGN
     * @return a currency object
     */
    public static CurrencyModel getCurrency(Context context, String abbr){
        List<CurrencyModel> currencyList = new ArrayList<>();
        CurrencyModel c = null;
        try{
            SQLiteDatabase db = new SQLiteDataSource(context).openWritableDatabase();
            // The code is bound as a parameter rather than written into the SQL, and archived rows
            // are excluded, so a code whose only row has archived = 1 yields null.
            Cursor cursor = db.rawQuery("SELECT * FROM currency where abbr=? and archived = 0",
                    new String[]{String.valueOf(abbr)});
            // Only the first matching row is read; if several rows share the code, the rest are
            // ignored.
            if(0 != cursor.getCount() && cursor.moveToFirst()) {
                c = new CurrencyModel(cursor.getInt(cursor.getColumnIndex("c_id")),
                        cursor.getString(cursor.getColumnIndex("name")),
                        cursor.getString(cursor.getColumnIndex("abbr")),
                        cursor.getString(cursor.getColumnIndex("symbol")),
                        cursor.getFloat(cursor.getColumnIndex("direct_conversion")),
                        cursor.getFloat(cursor.getColumnIndex("reverse_conversion")),
                        (cursor.getInt(cursor.getColumnIndex("archived")) == 1));
                android.util.Log.i("Cursor", "Cursor Count : "+cursor.getCount());
            }
            cursor.close();
            db.close();
        }catch (IOException e){
            e.printStackTrace();
        }
        // Null means either no non-archived match or an IOException while opening the database.
        return c;
    }

    /**
     * Retrieving a currency by it's id
     *
     * @param cId is currencies id
     * @return a currency object
     */
    public static CurrencyModel getCurrencyById(Context context, int cId){
        List<CurrencyModel> currencyList = new ArrayList<>();
        CurrencyModel c = null;
        try{
            SQLiteDatabase db = new SQLiteDataSource(context).openWritableDatabase();
            // Same lookup as getCurrency but keyed on c_id, with the id written into the query
            // text instead of bound.
            Cursor cursor = db.rawQuery("SELECT * FROM currency where c_id='"+cId+"' and archived = 0", null);
            if(0 != cursor.getCount() && cursor.moveToFirst()) {
                c = new CurrencyModel(cursor.getInt(cursor.getColumnIndex("c_id")),
                        cursor.getString(cursor.getColumnIndex("name")),
                        cursor.getString(cursor.getColumnIndex("abbr")),
                        cursor.getString(cursor.getColumnIndex("symbol")),
                        cursor.getFloat(cursor.getColumnIndex("direct_conversion")),
                        cursor.getFloat(cursor.getColumnIndex("reverse_conversion")),
                        (cursor.getInt(cursor.getColumnIndex("archived")) == 1));
                android.util.Log.i("Cursor", "Cursor Count : "+cursor.getCount());
            }
            cursor.close();
            db.close();
        }catch (IOException e){
            e.printStackTrace();
        }
        return c;
    }

    /**
     * Get List of all Currencies
     * @return a list of all currency objects
     */
    public static List<CurrencyModel> getList(Context context){
        List<CurrencyModel> list = new ArrayList<CurrencyModel>();
        CurrencyModel model;
        try {
            SQLiteDataSource source = new SQLiteDataSource(context);
            SQLiteDatabase db = source.openWritableDatabase();
            // Archived rows are skipped and the result is sorted by abbr ascending.
            Cursor cursor = db.rawQuery("SELECT * FROM currency WHERE archived = 0 ORDER BY abbr ASC",
                    null);
            if (cursor.getCount() != 0 && cursor.moveToFirst()) {
                // Walks the rows by count, advancing with moveToNext after each one, starting from
                // the row moveToFirst selected.
                for (int i = 0; i < cursor.getCount(); i++) {
                    model = new CurrencyModel(cursor.getInt(cursor.getColumnIndex("c_id")),
                            cursor.getString(cursor.getColumnIndex("name")),
                            cursor.getString(cursor.getColumnIndex("abbr")),
                            cursor.getString(cursor.getColumnIndex("symbol")),
                            cursor.getFloat(cursor.getColumnIndex("direct_conversion")),
                            cursor.getFloat(cursor.getColumnIndex("reverse_conversion")),
                            (cursor.getInt(cursor.getColumnIndex("archived")) == 1));
                    list.add(model);
                    cursor.moveToNext();
                }
            }
            cursor.close();
            db.close();
        } catch (Exception e) {
            // Any failure discards the rows already read and returns a fresh empty list, so
            // callers never get null from this method.
            Log.i("Currency", "cdf: exception: " + e.getLocalizedMessage());
            e.printStackTrace();
            return new ArrayList<CurrencyModel>();
        }
        return list;
    }

    /**
     * Loading currencies from JSON file
     *
     * @param context is the context of the application
     * @return a currency list
     */
    public static List<CurrencyModel> loadFromJSONFile(Context context) {
        List<CurrencyModel> list = new ArrayList<CurrencyModel>();
        try {
            // The asset must hold a top-level JSON array of objects, decoded below as UTF-8.
            InputStream is = context.getAssets().open("currencies.json");

            // available() is taken as the whole file size, and the single read below is expected
            // to fill the buffer.
            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            String json = new String(buffer, "UTF-8");

            JSONArray jsonArray = new JSONArray(json);
            CurrencyModel c;

            for (int i = 0; i < jsonArray.length(); i++) {
                // Each element gets a new no-argument instance so the Bean table and field
                // metadata are set before initWithJSON fills the values.
                c = new CurrencyModel();
                c.initWithJSON(jsonArray.getJSONObject(i));
                list.add(c);
            }
        } catch (Exception e) {
            // Unlike getList, any failure here returns null rather than an empty list, so callers
            // must check for null.
            e.printStackTrace();
            return null;
        }

        return list;
    }

    @Override
    public boolean exists(Context context,String abbr) {
        boolean exists = false;
        SQLiteDatabase db = null;
        try {
            db = new SQLiteDataSource(context).openWritableDatabase();
            Cursor cursor = db.rawQuery("SELECT * FROM " + this.getTableName() + " WHERE abbr = ?",
                    new String[]{String.valueOf(abbr)});
            if (cursor.getCount() > 0) {
                exists = true;
            }
            cursor.close();
            return exists;
        } catch (Exception e) {
            e.printStackTrace();
            // A failed check is reported to analytics and gives false, which makes persist fall
            // through to insert.
            GoogleAnalyticsTracking tracker = new GoogleAnalyticsTracking();
            tracker.googleAnalyticsExceptionHandling(context, e);
            return exists;
        } finally {
            if(db != null){
                // Closed in finally, so the connection is released on both the success and the
                // failure path.
                db.close();
            }
        }
    }

    public String getAbbr() {
        return abbr;
    }

    public Boolean getArchived() {
        return archived;
    }

    @Override
    public Date getCreatedDate() {
        return createdDate;
    }

    public float getDirectConversion() {
        return directConversion;
    }

    @Override
    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public float getReverseConversion() {
        return reverseConversion;
    }

    public String getSymbol() {
        return symbol;
    }

    @Override
    public String getTableName() {
        return tableName;
    }

    @Override
    public Date getUpdatedDate() {
        return updatedDate;
    }

    /**
     * This function is initializing a Currency Model with a JSONObject
     *
     * @param jsonObject JSONObject representing Currency Model
     * @return current object of the model
     */
    @Override
    public CurrencyModel initWithJSON(JSONObject jsonObject) {
        // The JSON keys are camelCase ("directConversion", "reverseConversion") and differ from
        // the snake_case column names used for the database.
        this.setId(JSONHandler.getJSONValue(jsonObject, "id", int.class));
        this.setName(JSONHandler.getJSONValue(jsonObject, "name", String.class));
        this.setAbbr(JSONHandler.getJSONValue(jsonObject, "abbr", String.class));
        this.setSymbol(JSONHandler.getJSONValue(jsonObject, "symbol", String.class));
        this.setDirectConversion(JSONHandler.getJSONValue(jsonObject, "directConversion", Float.class));
        this.setReverseConversion(JSONHandler.getJSONValue(jsonObject, "reverseConversion", Float.class));
        this.setArchived((boolean) JSONHandler.getJSONValue(jsonObject, "archived", boolean.class));
        // Both dates are stamped with the load time, so a later insert(context, false) stores that
        // moment as the creation date.
        this.setCreatedDate(new Date());
        this.setUpdatedDate(new Date());
        return this;
    }

    /**
     * Inserting a currency into database
     * @param includeId if true, the creation date is set to the current date
     * @param context is the context of the application
     */
    @Override
    public int insert(Context context, boolean includeId) {
        SQLiteDatabase db = null;
        int id = 0;
        try {
            db = new SQLiteDataSource(context).openWritableDatabase();
            // Starts from values built by ReflectionUtils over the insert field list; the explicit
            // puts that follow supply each column's value.
            ContentValues contentValues = ReflectionUtils
                    .fillContentValues(Arrays.asList(insertFields), null);
            contentValues.put("c_id", this.getId());
            contentValues.put("name", this.getName());
            contentValues.put("abbr", this.getAbbr());
            contentValues.put("symbol", this.getSymbol());
            contentValues.put("direct_conversion", this.getDirectConversion());
            contentValues.put("reverse_conversion", this.getReverseConversion());
            // A null archived flag is stored as false.
            contentValues.put(
                    "archived",
                    this.getArchived() != null ? this.getArchived() : false);

            try {
                // With includeId true the creation date is the current time, otherwise the
                // object's createdDate. A formatting failure, such as a null date, is printed and
                // the insert proceeds with the values put so far.
                SimpleDateFormat dateFormat = PrileLixProperties.dateFormat;
                String creationDate = dateFormat
                        .format(includeId ? new Date() : this
                                .getCreatedDate());
                contentValues.put("created_date", creationDate);
                contentValues.put("updated_date",
                        dateFormat.format(this.getUpdatedDate()));

            } catch (Exception e) {
                e.printStackTrace();
            }

            // SQLiteDatabase.insert returns the new row ID, or -1 on error, cast to int here; the
            // result stays 0 if the database could not be opened.
            id = (int) db.insert(tableName, null, contentValues);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if(db != null){
                db.close();
            }
        }
        return id;
    }

    /**
     * Checking if the currency exists before persisting
     * @param includeId is ignored here
     * @param context is the context of the application
     */
    @Override
    public int persist(Context context, boolean includeId) {
        // Keyed on the currency code, not on id. includeId is ignored and false is always passed
        // on, so the object's own createdDate is written either way. For example, a JSON-loaded
        // "USD" updates the existing USD row, or is inserted when none exists.
        if(this.exists(context,this.getAbbr()))
            return this.update(context,false);
        else
            return this.insert(context,false);
    }

    public void setAbbr(String abbr) {
        this.abbr = abbr;
    }

    public void setArchived(Boolean archived) {
        this.archived = archived;
    }

    @Override
    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }

    public void setDirectConversion(float directConversion) {
        this.directConversion = directConversion;
    }

    @Override
    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setReverseConversion(float reverseConversion) {
        this.reverseConversion = reverseConversion;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    @Override
    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    @Override
    public void setUpdatedDate(Date updatedDate) {
        this.updatedDate = updatedDate;
    }

    /**
     * Updating an existing currency in the database
     * @param includeId if true, the creation date is set to the current date
     * @param context is the context of the application
     */
    @Override
    public int update(Context context, boolean includeId) {
        int id = 0;
        SQLiteDatabase db = null;
        try {
            db = new SQLiteDataSource(context).openWritableDatabase();
            // Builds the same column values as insert, including c_id, so an update can also
            // change the stored id of the matched row.
            ContentValues contentValues = ReflectionUtils
                    .fillContentValues(Arrays.asList(updateFields), null);
            contentValues.put("c_id", this.getId());
            contentValues.put("name", this.getName());
            contentValues.put("abbr", this.getAbbr());
            contentValues.put("symbol", this.getSymbol());
            contentValues.put("direct_conversion", this.getDirectConversion());
            contentValues.put("reverse_conversion", this.getReverseConversion());
            // As in insert, a null archived flag is written as false.
            contentValues.put(
                    "archived",
                    this.getArchived() != null ? this.getArchived() : false);

            try {
                SimpleDateFormat dateFormat = PrileLixProperties.dateFormat;
                // Same creation-date rule as insert; a formatting failure is printed and the
                // update goes ahead without the date columns it did not reach.
                String creationDate = dateFormat.format(includeId ? new Date()
                        : this.getCreatedDate());
                contentValues.put("created_date", creationDate);
                contentValues.put("updated_date",
                        dateFormat.format(this.getUpdatedDate()));

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Every row with this abbr is changed, and the return value is the number of rows
            // affected; it is 0 when no row matches or the database could not be opened.
            id = db.update(this.getTableName(), contentValues, "abbr = ?",
                    new String[] { this.getAbbr() });
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if(db != null){
                db.close();
            }
        }
        return id;
    }
}
