/*
 * Reads audit questions from the audit_questionnaire table and builds an AuditQuestionnaireModel
 * for each, either for every row or for a page of at most two rows starting at an offset. For
 * every question row it also calls AuditOptionsBL, which opens a second database connection to
 * fetch that question's options. One call therefore runs one query plus one more per question.
 * Both methods return null when no rows match or when an exception occurs before the list is
 * created.
 */
package com.milario.prilelix.assessments.bl;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.milario.prilelix.assessments.model.AuditQuestionnaireModel;
import com.milario.prilelix.database.SQLiteDataSource;
import com.milario.prilelix.utilities.GoogleAnalyticsTracking;

import java.util.ArrayList;
import java.util.List;

public class AuditQuestionnaireBL{
    private final Context context;
    private SQLiteDatabase sqlDB;

    public AuditQuestionnaireBL(Context context) {
        this.context = context;
    }
    /**
     * Fetch all the audit questions
     * @return List<AuditQuestionnaireModel> - All audit questions
     */
    public List<AuditQuestionnaireModel> getAuditQuestionList() {
        Cursor cursor=null;
        List<AuditQuestionnaireModel> aModel=null;
        SQLiteDataSource dbOpen = null;

        try {
            dbOpen = new SQLiteDataSource(context);
            sqlDB = dbOpen.openReadableDatabase();

            cursor = sqlDB.rawQuery("SELECT * FROM audit_questionnaire", null);
            // The list is created only after the first row is found, so an empty table yields
            // null, not an empty list.
            if (cursor != null && cursor.moveToFirst()) {
                aModel = new ArrayList<AuditQuestionnaireModel>();
                do {
                    // Called to create new object instance
                    AuditQuestionnaireModel auditQuestionnaireModel = new AuditQuestionnaireModel();
                    
                    // Stored values in the model instance
                    auditQuestionnaireModel.setId(cursor.getInt(0));
                    auditQuestionnaireModel.setQuestion(cursor.getString(1));
                    auditQuestionnaireModel.setArchv(cursor.getString(2));
                    // Options are looked up by the question's own id from column 0; a question
                    // with no option rows gets a null options list.
                    auditQuestionnaireModel.setOptions(new AuditOptionsBL(context).getAuditQptionById(cursor.getInt(0)));

                    aModel.add(auditQuestionnaireModel);
                } while (cursor.moveToNext());
            }
            cursor.close();
            sqlDB.close();
        }
        catch(Exception exception){
            // Errors go to analytics and are not rethrown, so the caller may get null or only the
            // questions read before the failure.
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, exception);
        }
        return aModel;
    }
    
    /**
     * @param limit offset of the first question; at most two questions are fetched
     * @return List<AuditQuestionnaireModel> - Limited number of audit questions
     */
    public List<AuditQuestionnaireModel> getAuditQuestionByLimit(int limit) {
        Cursor cursor=null;
        List<AuditQuestionnaireModel> aModelList=null;
        SQLiteDataSource dbOpen = null;
        try
        {
            dbOpen = new SQLiteDataSource(context);
            sqlDB = dbOpen.openReadableDatabase();

            // This is SQLite's LIMIT offset, count form: limit is the zero-based row offset and
            // the count is fixed at 2. For example, limit 4 returns the fifth and sixth rows, and
            // an offset at or past the end returns null. There is no ORDER BY, so each page
            // follows SQLite's default scan order.
            cursor = sqlDB.rawQuery("SELECT * FROM audit_questionnaire LIMIT "+limit+", 2 ", null);
            if (cursor != null && cursor.moveToFirst()) {
                aModelList = new ArrayList<AuditQuestionnaireModel>();
                do {
                    // Called to create new object instance
                    AuditQuestionnaireModel auditQuestionnaireModel = new AuditQuestionnaireModel();
                    
                    // Stored values in the model instance
                    auditQuestionnaireModel.setId(cursor.getInt(0));
                    auditQuestionnaireModel.setQuestion(cursor.getString(1));
                    auditQuestionnaireModel.setArchv(cursor.getString(2));
                    auditQuestionnaireModel.setOptions(new AuditOptionsBL(context).getAuditQptionById(cursor.getInt(0)));
                    aModelList.add(auditQuestionnaireModel);
                } while (cursor.moveToNext());
            }
            
            cursor.close();
            sqlDB.close();

        }
        catch(Exception exception){
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, exception);
        }
        return aModelList;
    }
}
