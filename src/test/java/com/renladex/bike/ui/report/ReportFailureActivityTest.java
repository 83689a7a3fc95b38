/*
 * Drives the fault report from the home screen to the end: scanning a bike code, picking a tag,
 * typing a note and taking a photo, then checks the toast and the fault record the stub backend
 * received. Screens that the report starts for a result are answered through answer, which acts as
 * the scanner and camera apps.
 */
package com.renladex.bike.ui.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;

import co.lujun.androidtagview.TagContainerLayout;

import com.renladex.bike.R;
import com.renladex.bike.testutil.BikeTestRunner;
import com.renladex.bike.testutil.Device;
import com.renladex.bike.testutil.Screens;
import com.renladex.bike.testutil.Session;
import com.renladex.bike.testutil.Wait;
import com.renladex.bike.ui.MainActivity;
import com.renladex.bike.ui.home.BikeManager;
import com.renladex.bike.util.DiskCacheUtil;

import backendstub.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

@RunWith(BikeTestRunner.class)
public class ReportFailureActivityTest {

    @Before
    public void setUp() {
        BackendServer.startOnce().reset();
        Device.grantPermissions();
        // BikeManager outlives a test: no ride is going on in this one.
        BikeManager.getInstance().refresh(null, null);
    }

    /** Waits for the activity the screen started for a result and answers it. */
    private static void answer(Activity screen, Intent data) {
        // The start can come after a click returns, so the helper polls with peek, which leaves
        // the request queued, then takes it with get, which removes it; receiveResult hands
        // RESULT_OK and the given data back to the screen.
        Wait.until("a screen started for a result", () -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        Intent asked = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(asked, Activity.RESULT_OK, data);
    }

    @Test
    public void faultWithCodeTagTextAndPhotoIsPosted() throws Exception {
        Session.signIn(Session.RIDER);
        MainActivity main = Screens.home();
        main.findViewById(R.id.report_failure).performClick();
        ReportFailureActivity report = Screens.next(main);

        report.findViewById(R.id.tv_scan).performClick();
        // Acts as the scanner and returns the code under the bike_code extra.
        answer(report, new Intent().putExtra("bike_code", "10000001"));
        ((TagContainerLayout) report.findViewById(R.id.tclTags)).getChildAt(0).performClick();
        ((EditText) report.findViewById(R.id.et_label)).setText("The brake is loose");
        report.findViewById(R.id.ivPhone).performClick();
        // Peeked, not taken, so the later answer call still finds this camera request.
        Intent camera = shadowOf(report).peekNextStartedActivityForResult().intent;
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT); // the camera app saves its picture there
        // The 8x8 JPEG goes into the upload folder under the file name from the camera's output
        // Uri before the result is sent, so a picture is there when the screen reacts to it.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", new File(DiskCacheUtil.getUploadImage(report), photo.getLastPathSegment()));
        answer(report, new Intent());
        assertTrue(report.findViewById(R.id.btn_bottom).isEnabled());
        report.findViewById(R.id.btn_bottom).performClick();
        Wait.until("the report to close", report::isFinishing);
        assertEquals("Thanks for the report", ShadowToast.getTextOfLatestToast());
        Map<String, Object> fault = BackendServer.startOnce().reports("fault").get(0).body;
        assertEquals("10000001", fault.get("bikeCode"));
        assertEquals("The brake is loose", fault.get("content"));
        // A /infra/MemberFiles/ address in photoUrls shows the photo went through the file upload
        // before the fault was posted.
        assertTrue("the photo uploaded first", ((List<?>) fault.get("photoUrls")).get(0).toString().contains("/infra/MemberFiles/"));
    }
}
