/*
 * Holds one audit question: its id, its question text, an archv string and the list of answer
 * options that AuditQuestionnaireBL attaches.
 */
package com.milario.prilelix.assessments.model;

import java.util.List;

public class AuditQuestionnaireModel {
     private int id;
     private String question;
     private String archv;
     /**
      * This is null when the question has no rows in the options table, because AuditOptionsBL
      * returns null in that case.
      */
     private List<AuditOptionsModel> options;
    public String getArchv() {
        return archv;
    }
    public int getId() {
        return id;
    }
    public List<AuditOptionsModel> getOptions() {
        return options;
    }
    public String getQuestion() {
        return question;
    }
    
    public void setArchv(String archv) {
        this.archv = archv;
    }
    public void setId(int id) {
        this.id = id;
    }
    public void setOptions(List<AuditOptionsModel> options) {
        this.options = options;
    }
    public void setQuestion(String question) {
        this.question = question;
    }
    
}
