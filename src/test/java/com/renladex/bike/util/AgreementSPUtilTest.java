package com.renladex.bike.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AgreementSPUtilTest {

    @Test
    public void agreementFlagIsStoredAndReadBack() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(false, AgreementSPUtil.getData(context, AgreementSPUtil.AGREE_OR_DISAGREE_KEY, false));
        AgreementSPUtil.saveData(context, AgreementSPUtil.AGREE_OR_DISAGREE_KEY, true);
        assertEquals(true, AgreementSPUtil.getData(context, AgreementSPUtil.AGREE_OR_DISAGREE_KEY, false));
    }
}
