/*
 * Checks that AgreementSPUtil keeps a boolean under AGREE_OR_DISAGREE_KEY. Before any save,
 * getData returns the given default false; after saveData with true, it returns true.
 */
package com.renladex.bike.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import com.renladex.bike.testutil.BikeTestRunner;

@RunWith(BikeTestRunner.class)
public class AgreementSPUtilTest {

    @Test
    public void agreementFlagIsStoredAndReadBack() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(false, AgreementSPUtil.getData(context, AgreementSPUtil.AGREE_OR_DISAGREE_KEY, false));
        AgreementSPUtil.saveData(context, AgreementSPUtil.AGREE_OR_DISAGREE_KEY, true);
        assertEquals(true, AgreementSPUtil.getData(context, AgreementSPUtil.AGREE_OR_DISAGREE_KEY, false));
    }
}
