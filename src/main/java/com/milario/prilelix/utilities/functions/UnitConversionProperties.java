package com.milario.prilelix.utilities.functions;

import java.text.DecimalFormat;

public class UnitConversionProperties {

    // Alcohol units as shown in messages, e.g. 14.5.
    public static final DecimalFormat BAC_UnitFormat = new DecimalFormat("0.#");
}
