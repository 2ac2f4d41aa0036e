/*
 * Holds one answer option of an audit question: its option id, the id of the question it belongs
 * to, its display name, the points it scores and an archv string. AuditOptionsBL fills all of
 * these from one database row.
 */
package com.milario.prilelix.assessments.model;

public class AuditOptionsModel {
    private int oId;
    private int qId;
    private String oArchv;
    private String oName;
    private int oPoints;

    public String getArchv() {
        return oArchv;
    }
    public int getOptionId() {
        return oId;
    }
    public String getOptionName() {
        return oName;
    }
    public int getOptionPoints() {
        return oPoints;
    }
    public int getQuestionId() {
        return qId;
    }

    public void setArchv(String aArchv) {
        this.oArchv = aArchv;
    }
    public void setOptionId(int oId) {
        this.oId = oId;
    }
    public void setOptionName(String oName) {
        this.oName = oName;
    }
    public void setOptionPoints(int oPoints) {
        this.oPoints = oPoints;
    }
    public void setQuestionId(int qId) {
        this.qId = qId;
    }
    
}
