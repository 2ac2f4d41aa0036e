/*
 * Loads the answer options for one audit question from the local SQLite table
 * audit_questionnaire_options and turns each row into an AuditOptionsModel, in ascending option-id
 * order. Each call opens its own readable database through SQLiteDataSource and closes it before
 * returning. AuditQuestionnaireBL calls it once per question row.
 */
package com.milario.prilelix.assessments.bl;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.milario.prilelix.assessments.model.AuditOptionsModel;
import com.milario.prilelix.database.SQLiteDataSource;
import com.milario.prilelix.utilities.GoogleAnalyticsTracking;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AuditOptionsBL{
    private final Context context;
    private SQLiteDatabase sqlDB;
    public HashMap<Integer, Integer> audHM=null;

    public AuditOptionsBL(Context context) {
        this.context = context;
        audHM=new HashMap<Integer, Integer>();
    }
    /**
     * Fetch all the options of one audit question
     * @return List<AuditOptionsModel> - All options of the audit question
     */
    public List<AuditOptionsModel> getAuditQptionById(int id) {
        Cursor cursor=null;
        List<AuditOptionsModel> aModel=null;
        SQLiteDataSource dbOpen = null;
        try{
            dbOpen = new SQLiteDataSource(context);
            sqlDB = dbOpen.openReadableDatabase();

            cursor = sqlDB.rawQuery("SELECT * FROM audit_questionnaire_options" +
                    " WHERE audit_questionnaire_id ='"+id+"' ORDER BY audit_questionnaire_options_id ASC ", null);
            // The list is created only once a first row is found, so a question with no options
            // gives callers null rather than an empty list.
            if (cursor != null && cursor.moveToFirst()) {
                aModel = new ArrayList<AuditOptionsModel>();
                do {
                    // Called to create new object instance
                    AuditOptionsModel auditOptionsModel = new AuditOptionsModel();

                    // Stored values in the model instance
                    auditOptionsModel.setOptionId(cursor.getInt(0));
                    // Columns are read by position, so this relies on SELECT * returning option
                    // id, question id, name, points and archv in that order.
                    auditOptionsModel.setQuestionId(cursor.getInt(1));
                    auditOptionsModel.setOptionName(cursor.getString(2));
                    auditOptionsModel.setOptionPoints(cursor.getInt(3));
                    auditOptionsModel.setArchv(cursor.getString(4));
                    
                    aModel.add(auditOptionsModel);
                } while (cursor.moveToNext());
            }
            cursor.close();
            sqlDB.close();
        }
        catch(Exception exception){
            // Failures are reported to analytics and not rethrown; the method then returns
            // whatever was built so far, which may be null or a partial list.
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, exception);
        }
        return aModel;
    }
}
