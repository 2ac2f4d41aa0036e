/*
 * Reads and writes two SQLite tables through SQLiteDataSource: settings_details, read as a single
 * row, and social_login_details, matched per social_id. Each query or update method opens its own
 * database handle, runs one query, insert or update, and closes that handle, so calls share only
 * the Context. Two private mappers turn the cursor's current row into model objects. Most database
 * and I/O errors are sent to GoogleAnalyticsTracking and the method falls back to a default result
 * (null, 0 or the list built so far), while ParseException from stored logged_on text reaches the
 * caller. insertSocialLogindetails calls getSocialDetailBySocialId to choose between an insert and
 * an update.
 */
package com.milario.prilelix.user.bl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.milario.prilelix.common.PrileLixProperties;
import com.milario.prilelix.database.SQLiteDataSource;
import com.milario.prilelix.user.model.SettingsDetailsModel;
import com.milario.prilelix.user.model.SocialLoginDetailsModel;
import com.milario.prilelix.utilities.GoogleAnalyticsTracking;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class Settingsbl {
    /**
     * Used only to build each SQLiteDataSource and to report caught exceptions.
     */
    Context context;
    public Settingsbl(Context context){
        this.context=context;
    }

    /**
     * Maps the cursor's current row, so the caller must position the cursor first.
     * Liquor_metrics_id and Share_on_wall are capitalized differently from the other columns; the
     * update methods below write the same spellings, so renaming a column means changing both
     * places.
     */
    private SettingsDetailsModel getSettingsDetailsModel(Cursor cursor){
        SettingsDetailsModel settingsDetailsModel=new SettingsDetailsModel();
        settingsDetailsModel.setSettings_details_id(cursor.getInt(cursor.getColumnIndex("settings_details_id")));
        settingsDetailsModel.setEthnicity_id(cursor.getInt(cursor.getColumnIndex("ethnicity_id")));
        settingsDetailsModel.setLiqour_metrics_id(cursor.getInt(cursor.getColumnIndex("Liquor_metrics_id")));
        settingsDetailsModel.setShare_on_wall(cursor.getInt(cursor.getColumnIndex("Share_on_wall")));
        settingsDetailsModel.setAlert(cursor.getInt(cursor.getColumnIndex("alert")));
        return  settingsDetailsModel;
    }
    /**
     * logged_on is stored as text written by PrileLixProperties.dateFormat.format. A value in
     * any other layout makes parse throw ParseException.
     */
    private SocialLoginDetailsModel getSocialLoginDetailsModel(Cursor cursor) throws ParseException {
        SocialLoginDetailsModel socialLoginDetailsModel=new SocialLoginDetailsModel();
        socialLoginDetailsModel.setSocial_login_id(cursor.getInt(cursor.getColumnIndex("social_login_id")));
        socialLoginDetailsModel.setSocial_id(cursor.getString(cursor.getColumnIndex("social_id")));
        socialLoginDetailsModel.setUser_id(cursor.getInt(cursor.getColumnIndex("user_id")));
        socialLoginDetailsModel.setAccess_token(cursor.getString(cursor.getColumnIndex("access_token")));
        socialLoginDetailsModel.setType(cursor.getString(cursor.getColumnIndex("type")));
        socialLoginDetailsModel.setLogged_on(PrileLixProperties.dateFormat.parse(cursor.getString(cursor.getColumnIndex("logged_on"))));

        return socialLoginDetailsModel;
    }
    /**
     * Only the first row of settings_details is read. Returns null when the table is empty or when
     * opening or querying fails.
     */
    public SettingsDetailsModel getSettingsDetails(){
        SQLiteDatabase settingsreadableDatabase=null;
        SettingsDetailsModel settingsDetailsModel = null;

        try {
            // Creating or opening the data source can throw IOException, which the catch below
            // requires.
            SQLiteDataSource settingsdataSource=new SQLiteDataSource(context);
            settingsreadableDatabase=settingsdataSource.openReadableDatabase();


            Cursor cursor = settingsreadableDatabase.query("settings_details",
                    null,null,null,null,null,null);

            if(cursor!=null && cursor.moveToFirst()){
                settingsDetailsModel=new SettingsDetailsModel();
                settingsDetailsModel=getSettingsDetailsModel(cursor);
            }
            cursor.close();
            settingsreadableDatabase.close();
        } catch (SQLException e) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context,e);
        } catch (IOException e) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context,e);
        }


        return settingsDetailsModel;
    }

    /**
     * Returns the social_login_id of the first row whose social_id equals the argument, or 0 when
     * none matches or an error is caught. insertSocialLogindetails reads 0 as "not stored yet".
     */
    public int getSocialDetailBySocialId(String social_id){
        SQLiteDatabase writableDatabase=null;
        int socialLoginId=0;

        try {
            SQLiteDataSource dataSource=new SQLiteDataSource(context);
            writableDatabase=dataSource.openWritableDatabase();

            String selection="social_id=?";

            Cursor cursor = writableDatabase.query("social_login_details",null,selection,new String[]{social_id},null,null,null);

            if(cursor!=null && cursor.moveToFirst()){

                socialLoginId=cursor.getInt(cursor.getColumnIndex("social_login_id"));
            }
            cursor.close();
            writableDatabase.close();
        } catch (SQLException e) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context,e);
        } catch (IOException e) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context,e);
        }


        return socialLoginId;
    }

    /**
     * The parameter is matched against social_login_id, the row key, not against the social_id
     * column. Returns null when no row matches or an error is caught; ParseException from
     * logged_on is not caught here.
     */
    public SocialLoginDetailsModel getSocialLoginDetailToSync(int social_id) throws ParseException {
        SQLiteDatabase writableDatabase=null;
        SocialLoginDetailsModel socialLoginDetailsModel=null;
        try {
            SQLiteDataSource dataSource=new SQLiteDataSource(context);
            writableDatabase=dataSource.openWritableDatabase();

            String selection="social_login_id=?";

            // selectionArgs must be strings, so the int key is turned into text, e.g. 12 becomes
            // "12".
            Cursor cursor = writableDatabase.query("social_login_details",null,selection,new String[]{""+social_id},null,null,null);

            if(cursor!=null && cursor.moveToFirst()){

               socialLoginDetailsModel=getSocialLoginDetailsModel(cursor);
            }
            cursor.close();
            writableDatabase.close();
        } catch (SQLException e) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context,e);
        } catch (IOException e) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context,e);
        }
        return socialLoginDetailsModel;
    }



    /**
     * Returns every row of social_login_details in whatever order the query yields, since none is
     * requested.
     */
    public List<SocialLoginDetailsModel> getSocialLoginDetails() throws ParseException {
        SQLiteDatabase writableDatabase=null;
        SocialLoginDetailsModel socialLoginDetailsModel=null;
        List<SocialLoginDetailsModel> socialLoginDetailsModelList=new ArrayList<>();
        try {
            SQLiteDataSource dataSource=new SQLiteDataSource(context);
            writableDatabase=dataSource.openWritableDatabase();

            Cursor cursor = writableDatabase.query("social_login_details",null,null,null,null,null,null);
            // On an empty table moveToFirst fails and isAfterLast is already true, so the loop
            // never runs and an empty list is returned. If an SQLException or IOException is
            // caught, the rows added before it are still returned.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()){
               // A ParseException on any row leaves this method, so the caller gets no partial
               // list in that case.
               socialLoginDetailsModel=getSocialLoginDetailsModel(cursor);
                socialLoginDetailsModelList.add(socialLoginDetailsModel);
                cursor.moveToNext();

            }
            cursor.close();
            writableDatabase.close();
        } catch (SQLException e) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context,e);
        } catch (IOException e) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context,e);
        }
        return socialLoginDetailsModelList;
    }


    /**
     * The match is plain text equality on the stored logged_on string. The time argument must use
     * exactly the PrileLixProperties.dateFormat layout, or no row is found and 0 is returned.
     * When several rows share a time, the first one wins.
     */
    public int getSocialLoginIdByTime(String time){
        SQLiteDatabase writableDatabase=null;
        int socialLoginId =0;
        try {
            SQLiteDataSource dataSource=new SQLiteDataSource(context);
            writableDatabase=dataSource.openWritableDatabase();

            String selection="logged_on=?";

            Cursor cursor = writableDatabase.query("social_login_details",null,selection,new String[]{time},null,null,null);

            if(cursor!=null && cursor.moveToFirst()){
                socialLoginId=cursor.getInt(cursor.getColumnIndex("social_login_id"));
            }
            cursor.close();
            writableDatabase.close();

        } catch (SQLException e) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context,e);
        } catch (IOException e) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context,e);
        }


        return socialLoginId;

    }

    /**
     * Upserts by social_id. A new social_id inserts a full row and returns its row id; a known one
     * only refreshes logged_on and returns the number of rows changed. For example, a new account
     * stored as row 7 returns 7, while re-logging the account held in row 5 returns 1, not 5.
     */
    public int insertSocialLogindetails(SocialLoginDetailsModel socialLoginDetailsModel) {

        SQLiteDatabase writableDatabase = null;
        try {
            SQLiteDataSource dataSource = new SQLiteDataSource(context);
            // Failures while opening here are only printed, not sent to GoogleAnalyticsTracking.
            writableDatabase = dataSource.openWritableDatabase();

        } catch (SQLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        ContentValues cv=new ContentValues();
        int logintable=0;
        // The lookup opens and closes its own handle, separate from writableDatabase.
        int social_id = getSocialDetailBySocialId(socialLoginDetailsModel.getSocial_id());
        if (social_id==0){

            try {
                cv.put("user_id", socialLoginDetailsModel.getUser_id());
                cv.put("type",socialLoginDetailsModel.getType());
                // Written with the same dateFormat that getSocialLoginDetailsModel parses and
                // getSocialLoginIdByTime matches against, so those reads depend on this layout.
                cv.put("logged_on",PrileLixProperties.dateFormat.format(socialLoginDetailsModel.getLogged_on()));
                cv.put("access_token",socialLoginDetailsModel.getAccess_token());
                cv.put("social_id",socialLoginDetailsModel.getSocial_id());
                // SQLiteDatabase.insert returns the new row id as a long, or -1 on failure; the
                // cast keeps it as an int.
                logintable = (int) writableDatabase.insert("social_login_details",null,cv);
                writableDatabase.close();
            } catch (SQLException e) {
                new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context,e);
            }
        }
        else {
            try {
                // Only logged_on is written on this branch; user_id, type, access_token and
                // social_id keep their stored values.
                cv.put("logged_on",PrileLixProperties.dateFormat.format(socialLoginDetailsModel.getLogged_on()));
                // The id from the lookup selects the existing row; update returns how many rows it
                // changed.
                logintable = writableDatabase.update("social_login_details",cv,"social_login_id=?",new String[]{social_id+""});
                writableDatabase.close();
            } catch (SQLException e) {
                new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context,e);
            }
        }
        return logintable;
    }

    /**
     * Sets the alert column of the settings_details row with the given id. Returns the number of
     * rows changed: 0 when no row has that id or an error is caught.
     */
    public int updateAlertSettingsInfo(int settings_details_id,int setting){
        SQLiteDatabase writableDatabase=null;
        int update=0;
        try {
            SQLiteDataSource dataSource=new SQLiteDataSource(context);
            writableDatabase=dataSource.openWritableDatabase();


            ContentValues cv=new ContentValues();
            cv.put("alert",setting);

            String selection="settings_details_id=?";

            // No insert follows, so a missing settings row is not created here.
            update = writableDatabase.update("settings_details", cv, selection, new String[]{"" + settings_details_id});

        } catch (SQLException e) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context,e);
        } catch (IOException e) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context,e);
        }
        finally {
            if (writableDatabase != null) {
                writableDatabase.close();
            }
        }

        return update;
    }


    /**
     * Sets ethnicity_id on the settings_details row with the given id and returns the number of
     * rows changed, 0 if none matched or an error was caught.
     */
    public int updateEthnicitySettingsInfo(int settings_details_id,int ethnicity_id){
        SQLiteDatabase writableDatabase=null;
        int update=0;
        try {
            SQLiteDataSource dataSource=new SQLiteDataSource(context);
            writableDatabase=dataSource.openWritableDatabase();


            ContentValues cv=new ContentValues();
            cv.put("ethnicity_id",ethnicity_id);

            String selection="settings_details_id=?";

            update = writableDatabase.update("settings_details", cv, selection, new String[]{"" + settings_details_id});

        } catch (SQLException e) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context,e);
        } catch (IOException e) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context,e);
        }
        finally {
            if (writableDatabase != null) {
                writableDatabase.close();
            }
        }

        return update;
    }


    /**
     * Writes the Liquor_metrics_id column, which getSettingsDetailsModel reads back into
     * liqour_metrics_id. Returns the number of rows changed, or 0.
     */
    public int updateLiqourMetricSettingsInfo(int settings_details_id,int liqour_metrics_id){
        SQLiteDatabase writableDatabase=null;
        int update=0;
        try {
            SQLiteDataSource dataSource=new SQLiteDataSource(context);
            writableDatabase=dataSource.openWritableDatabase();


            ContentValues cv=new ContentValues();
            cv.put("Liquor_metrics_id",liqour_metrics_id);

            String selection="settings_details_id=?";

            update = writableDatabase.update("settings_details", cv, selection, new String[]{"" + settings_details_id});

        } catch (SQLException e) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context,e);
        } catch (IOException e) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context,e);
        }
        finally {
            if (writableDatabase != null) {
                writableDatabase.close();
            }
        }

        return update;
    }



    /**
     * Writes the Share_on_wall column of the settings_details row with the given id. Returns the
     * number of rows changed, 0 when the id is unknown or an error is caught.
     */
    public int updateShareOnWallSettingsInfo(int settings_details_id,int share_on_wall){
        SQLiteDatabase writableDatabase=null;
        int update=0;
        try {
            SQLiteDataSource dataSource=new SQLiteDataSource(context);
            writableDatabase=dataSource.openWritableDatabase();


            ContentValues cv=new ContentValues();
            cv.put("Share_on_wall",share_on_wall);

            String selection="settings_details_id=?";

            update = writableDatabase.update("settings_details", cv, selection, new String[]{"" + settings_details_id});

        } catch (SQLException e) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context,e);
        } catch (IOException e) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context,e);
        }
        finally {
            if (writableDatabase != null) {
                writableDatabase.close();
            }
        }

        return update;
    }




}
