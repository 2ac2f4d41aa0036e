package com.milario.prilelix.utilities.functions;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnitConvertionTest {

    private final UnitConvertion convert = new UnitConvertion();

    @Test
    public void drinkVolumes() {
        assertEquals(568f, convert.ConvertOthersToML(568f, "ML"), 0.001f);
        assertEquals(250f, convert.ConvertOthersToML(25f, "cl"), 0.001f);
        assertEquals(295.735f, convert.ConvertOthersToML(10f, "US OZ"), 0.01f);
        // a pint (568 ml) is 19.2 US and 20 UK fluid ounces
        assertEquals(19.21f, convert.ConvertOthersToUSOZ(568f, "ML"), 0.01f);
        assertEquals(19.99f, convert.ConvertOthersToUKOZ(568f, "ML"), 0.01f);
        assertEquals(0.9608f, convert.ConvertOthersToUSOZ(1f, "UK OZ"), 0.0001f);
    }

    @Test
    public void bodyWeightInPounds() {
        assertEquals(154.32f, convert.convertKGToPounds(70f, "KG"), 0.01f);
        assertEquals(154f, convert.convertKGToPounds(154f, "LBS"), 0.001f);
    }
}
