/*
 * Checks the blood alcohol estimate for one pint and for several pints over time. It sets a
 * profile with DiaryJobsTest.profiledHome, builds pints with pint, and reads single-drink results
 * from BACCalculation and the running total from BACHelper. Each test runs between Host.prepare
 * and Host.release.
 */
package com.milario.prilelix.utilities;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.milario.prilelix.common.PrileLixProperties;
import com.milario.prilelix.pam.activity.DiaryJobsTest;
import com.milario.prilelix.pam.bl.BACCalculation;
import com.milario.prilelix.pam.bl.UserAlcoholConsumptionBL;
import com.milario.prilelix.pam.model.UserAlcoholConsumptionModel;
import com.milario.prilelix.utilities.bl.UnitsBL;
import com.milario.prilelix.utilities.functions.CurrentStatus;
import com.milario.prilelix.utilities.functions.MeSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

import host.Device;
import host.Host;

/** The blood alcohol estimate: Widmark-style EBAC per drink, and its fall over time. */
@RunWith(RobolectricTestRunner.class)
public class BacRulesTest {

    /**
     * One hour in milliseconds. It is used to back-date drinks from System.currentTimeMillis.
     */
    private static final long HOUR = 3600 * 1000L;
    private final Context context = RuntimeEnvironment.getApplication();
    private final Device device = new Device(null);

    @Before
    public void prepare() throws Exception {
        Host.prepare();
    }

    @After
    public void release() {
        Host.release();
    }

    /** A pint of the easy-add beer (4.5%) drunk at the given time, as the add-drink screens build it. */
    private UserAlcoholConsumptionModel pint(Date when) {
        // Reads the session's user id, so each test builds pints only after profiledHome has set
        // up the profile. The amount is 568 in the unit looked up by the abbreviation "ML", and
        // each pint gets a fresh id from CurrentStatus.generateUuid.
        return new UserAlcoholConsumptionModel(0, MeSession.currentUserModel.getU_id(), 101, 568,
                new UnitsBL(context).getUnitByAbbr("ML"), when, null, null, 0, CurrentStatus.generateUuid(context),
                "Pint (568ml)", 0, PrileLixProperties.ALCOMETER_BAC_ROW_ID);
    }

    @Test
    public void aWeightInPoundsGivesTheSameEstimateAsInKilograms() throws Exception {
        // 132.28 lbs is 60 kg: 2.556 units x 0.806 x 1.2 / (60 x 0.49) = 0.084
        DiaryJobsTest.profiledHome(device, "Female", 132.28, 2);
        // Exact value: 2.4722 / 29.4 = 0.08409, so this holds within 0.001.
        assertEquals(0.084f, new BACCalculation(context).calculateBACByEBAC(pint(new Date())), 0.001f);
    }

    @Test
    public void theEstimateFallsAtTheMansRateAndStopsAtZero() throws Exception {
        DiaryJobsTest.profiledHome(device, "Male", 60, 1);
        UserAlcoholConsumptionBL drinks = new UserAlcoholConsumptionBL(context);
        // a man of 60 kg: 2.556 x 0.806 x 1.2 / (60 x 0.58) = 0.0710 a pint, less 0.015 an hour
        drinks.addConsumedDrink(pint(new Date(System.currentTimeMillis() - 20 * HOUR)));
        // A pint from 20 hours ago would be 0.0710 - 20 × 0.015 = -0.229, so it must count as zero
        // and not go negative.
        assertEquals(0.0, BACHelper.BACCalulationForCurrentTime(context), 0.0);

        // Worked out, (0.0710 - 0.030) + (0.0710 - 0.015) = 0.0410 + 0.0560 = 0.0970, or 0.0971
        // with the unrounded 0.07104. The 20-hour-old pint still adds nothing.
        drinks.addConsumedDrink(pint(new Date(System.currentTimeMillis() - 3 * HOUR)));
        drinks.addConsumedDrink(pint(new Date(System.currentTimeMillis() - HOUR)));
        // (0.0710 - 2 x 0.015) + 0.0710 - 1 x 0.015
        assertEquals(0.0971, BACHelper.BACCalulationForCurrentTime(context), 0.0005);
    }
}
