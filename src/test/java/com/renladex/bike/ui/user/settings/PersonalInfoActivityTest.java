/*
 * Exercises the personal info screen opened from the drawer avatar: renaming, changing the
 * password, taking a new portrait and opening the identity form, checking the stub backend after
 * each and that the drawer on the home screen shows the new name and portrait. A second test opens
 * the name and password dialogs, checks their button labels, cancels both and finds the member
 * unchanged.
 */
package com.renladex.bike.ui.user.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import com.renladex.bike.R;
import com.renladex.bike.testutil.BikeTestRunner;
import com.renladex.bike.testutil.Device;
import com.renladex.bike.testutil.Screens;
import com.renladex.bike.testutil.Session;
import com.renladex.bike.testutil.Wait;
import com.renladex.bike.ui.MainActivity;
import com.renladex.bike.util.DiskCacheUtil;
import com.facebook.drawee.view.SimpleDraweeView;

import backendstub.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(BikeTestRunner.class)
public class PersonalInfoActivityTest {

    @Before
    public void setUp() {
        BackendServer.startOnce().reset();
        Device.grantPermissions();
    }

    @Test
    public void showsTheMemberAndItsFourClicksDoTheirJobsAndTheDrawerFollows() throws Exception {
        Session.signIn(Session.RIDER);
        MainActivity main = Screens.home();
        main.findViewById(R.id.avatar).performClick();
        PersonalInfoActivity info = Screens.next(main);
        TextView nickName = info.findViewById(R.id.nick_name);
        assertEquals(Session.RIDER, ((TextView) info.findViewById(R.id.tvUserName)).getText().toString());

        nickName.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("Speedy");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Wait.until("the new nick name", () -> "Speedy".equals(nickName.getText().toString()));
        assertEquals("Speedy", BackendServer.startOnce().member(Session.RIDER).nickName);
        TextView drawerNickName = main.findViewById(R.id.tv_nickname);
        // The drawer lives in the home activity, still alive under this screen, so its label is
        // read from main.
        Wait.until("the new nick name in the drawer", () -> "Speedy".equals(drawerNickName.getText().toString()));

        info.findViewById(R.id.change_password).performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.et_old_password)).setText(Session.PASSWORD);
        ((EditText) dialog.findViewById(R.id.et_new_password)).setText("secret456");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Success shows as the personal_info_password_changed toast; the toast text may be null,
        // so String.valueOf comes before the comparison.
        Wait.until("the password change", () -> info.getString(R.string.personal_info_password_changed).equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals("secret456", BackendServer.startOnce().member(Session.RIDER).password);

        info.findViewById(R.id.avatar).performClick();
        Wait.until("the camera", () -> shadowOf(info).peekNextStartedActivityForResult() != null);
        Intent camera = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // the camera app writes the photo where it was asked to
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Three bytes are enough as the file's content; the result then follows with null data,
        // the picture being in the file.
        Files.write(new File(DiskCacheUtil.getUploadImage(info), output.getLastPathSegment()).toPath(), new byte[]{1, 2, 3});
        shadowOf(info).receiveResult(camera, Activity.RESULT_OK, null);
        Wait.until("the new portrait", () -> BackendServer.startOnce().member(Session.RIDER).portraitUrl != null);
        // Exactly one file reached the backend, the portrait.
        assertEquals(1, BackendServer.startOnce().files().size());
        String portrait = BackendServer.startOnce().member(Session.RIDER).portraitUrl;
        // R.id.avatar is looked up in main, so this is the drawer's avatar, whose controller text
        // must come to include the new URL.
        SimpleDraweeView drawerAvatar = main.findViewById(R.id.avatar);
        Wait.until("the new portrait in the drawer", () -> String.valueOf(drawerAvatar.getController()).contains(portrait));

        info.findViewById(R.id.txt_perfect_info).performClick();
        // The fourth click opens the identity form.
        assertTrue(Screens.next(info) instanceof PerfectInfoActivity);
    }

    @Test
    public void nickNameAndPasswordDialogsSayOkAndCancel() {
        Session.signIn(Session.RIDER);
        MainActivity main = Screens.home();
        main.findViewById(R.id.avatar).performClick();
        PersonalInfoActivity info = Screens.next(main);
        TextView nickName = info.findViewById(R.id.nick_name);
        // Waits until the name has loaded before the dialogs are opened.
        Wait.until("the nick name", () -> nickName.getText().length() > 0);

        // The same checks run for both rows; each dialog is closed with Cancel before the next one
        // opens.
        for (int row : new int[]{R.id.nick_name, R.id.change_password}) {
            info.findViewById(row).performClick();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("OK", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
            assertEquals("Cancel", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        }
        Screens.settle();
        // After Cancel the server still has the name Rider and the sign-in password.
        assertEquals("Rider", BackendServer.startOnce().member(Session.RIDER).nickName);
        assertEquals(Session.PASSWORD, BackendServer.startOnce().member(Session.RIDER).password);
    }
}
