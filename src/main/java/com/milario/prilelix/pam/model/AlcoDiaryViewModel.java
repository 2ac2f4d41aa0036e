/*
 * Pairs a Date with a list of AlcoDiaryDetailsModel entries. Both fields are package-private, so
 * classes in this package can read them directly as well as through the accessors.
 */
package com.milario.prilelix.pam.model;

import java.util.Date;
import java.util.List;

public class AlcoDiaryViewModel {

    List<AlcoDiaryDetailsModel> alcoDiaryDetails;
    Date dateInfo;

    public List<AlcoDiaryDetailsModel> getAlcoDiaryDetails() {
        return alcoDiaryDetails;
    }

    public Date getDateInfo() {
        return dateInfo;
    }

    /**
     * Stores the list reference as given, null included.
     */
    public void setAlcoDiaryDetails(List<AlcoDiaryDetailsModel> alcoDiaryDetails) {
        this.alcoDiaryDetails = alcoDiaryDetails;
    }

    public void setDateInfo(Date dateInfo) {
        this.dateInfo = dateInfo;
    }
}
