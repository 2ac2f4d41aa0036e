package com.milario.prilelix.utilities.functions;

/**
 * Converts drink volumes and body weights given with the abbreviation of their unit (the "abbr"
 * column of the unit table, matched ignoring case). A value in an unknown unit is taken to be in
 * the target unit already.
 */
public class UnitConvertion {

    private static final float ML_PER_CL = 10f;
    private static final float ML_PER_LITRE = 1000f;
    private static final float ML_PER_US_FL_OZ = 29.5735f;
    private static final float ML_PER_UK_FL_OZ = 28.4131f;
    private static final float ML_PER_UK_PINT = 568.261f;
    private static final float POUNDS_PER_KG = 2.20462f;

    /**
     * ml in one of the unit, or 0 for an unknown unit.
     */
    private float millilitresPerUnit(String unitAbbr) {
        if (unitAbbr == null) {
            return 0f;
        }
        String abbr = unitAbbr.trim().toUpperCase();
        switch (abbr) {
            case "ML":
                return 1f;
            case "CL":
                return ML_PER_CL;
            case "L":
                return ML_PER_LITRE;
            case "OZ":
            case "FL OZ":
            case "US OZ":
            case "US FL OZ":
                return ML_PER_US_FL_OZ;
            case "UK OZ":
            case "UK FL OZ":
                return ML_PER_UK_FL_OZ;
            case "PINT":
                return ML_PER_UK_PINT;
            default:
                return 0f;
        }
    }

    public float ConvertOthersToML(float value, String unitAbbr) {
        float perUnit = millilitresPerUnit(unitAbbr);
        return perUnit == 0f ? value : value * perUnit;
    }

    /** US fluid ounces. */
    public float ConvertOthersToUSOZ(float value, String unitAbbr) {
        float perUnit = millilitresPerUnit(unitAbbr);
        return perUnit == 0f ? value : value * perUnit / ML_PER_US_FL_OZ;
    }

    /** UK (imperial) fluid ounces. */
    public float ConvertOthersToUKOZ(float value, String unitAbbr) {
        float perUnit = millilitresPerUnit(unitAbbr);
        return perUnit == 0f ? value : value * perUnit / ML_PER_UK_FL_OZ;
    }

    /** A weight in kg or lbs ("KG", "LB", "LBS") as pounds. */
    public float convertKGToPounds(float value, String unitAbbr) {
        if (unitAbbr != null && unitAbbr.trim().equalsIgnoreCase("KG")) {
            return value * POUNDS_PER_KG;
        }
        return value;
    }
}
