package com.elrivik.photo.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private Home home;
    private ShadowActivity shadow;

    @Before
    public void open() {
        home = Robolectric.buildActivity(Home.class).setup().get();
        shadow = shadowOf(home);
    }

    @Test
    public void opensWithItsButtonsAndTheLoadedBanner() {
        assertTrue(home.findViewById(R.id.button_camera).isShown());
        assertTrue(home.findViewById(R.id.button_gallery).isShown());
        assertTrue(home.findViewById(R.id.adView).isShown());
    }

    @Test
    public void cameraPhotoIsScannedAndOpensTheEditor() {
        shadowOf(home.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        home.findViewById(R.id.button_camera).performClick();

        ShadowActivity.IntentForResult capture = startedForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        assertEquals(0, capture.requestCode);
        File photo = new File(((Uri) capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        assertTrue(photo.exists());
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), photo.getParentFile());

        shadow.receiveResult(capture.intent, Activity.RESULT_OK, null);
        assertEquals(home.getString(R.string.messageSaved), ShadowToast.getTextOfLatestToast());
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(photo), scan.getData());
        Intent editor = shadow.getNextStartedActivity();
        assertEquals(Editor.class.getName(), editor.getComponent().getClassName());
        assertEquals(photo.getAbsolutePath(), editor.getStringExtra("selectedImagePath"));
        assertEquals(0, editor.getIntExtra("requestCode", -1));
    }

    @Test
    public void cameraPhotoOpensTheEditorAfterHomeIsRecreatedMeanwhile() {
        shadowOf(home.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        ActivityController<Home> controller = Robolectric.buildActivity(Home.class).setup();
        controller.get().findViewById(R.id.button_camera).performClick();
        String photo = ((Uri) shadowOf(controller.get()).getNextStartedActivity().getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();

        home = controller.recreate().get();
        home.onActivityResult(0, Activity.RESULT_OK, null);
        assertEquals(photo, shadowOf(home).getNextStartedActivity().getStringExtra("selectedImagePath"));
    }

    @Test
    public void cameraButtonWithoutCameraSaysSo() {
        shadowOf(home.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, false);
        home.findViewById(R.id.button_camera).performClick();
        assertEquals(home.getString(R.string.noCamera), ShadowToast.getTextOfLatestToast());
        assertNull(shadow.getNextStartedActivity());
    }

    private ShadowActivity.IntentForResult pickFromGallery() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        home.findViewById(R.id.button_gallery).performClick();
        return startedForResult();
    }

    private ShadowActivity.IntentForResult startedForResult() {
        shadow.getNextStartedActivity(); // the same start, listed once more among all starts
        return shadow.getNextStartedActivityForResult();
    }

    @Test
    public void galleryPickOpensTheEditorWithItsPathAndUri() {
        ShadowActivity.IntentForResult pick = pickFromGallery();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        assertEquals(1, pick.requestCode);

        MediaStoreProvider.data = "/sdcard/DCIM/beach.jpg";
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        Intent editor = shadow.getNextStartedActivity();
        assertEquals(Editor.class.getName(), editor.getComponent().getClassName());
        assertEquals("/sdcard/DCIM/beach.jpg", editor.getStringExtra("selectedImagePath"));
        assertEquals(picked, editor.getParcelableExtra("imageUri"));
        assertEquals(1, editor.getIntExtra("requestCode", -1));
    }

    @Test
    public void galleryPickThatIsRemoteOrCancelledOpensNothing() {
        ShadowActivity.IntentForResult pick = pickFromGallery();
        shadow.receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertNull(shadow.getNextStartedActivity());

        MediaStoreProvider.data = "https://example.com/beach.jpg";
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/8")));
        assertEquals(home.getString(R.string.read_from_gallery_failed), ShadowToast.getTextOfLatestToast());
        assertNull(shadow.getNextStartedActivity());
    }

    @Test
    public void galleryWithoutStorageShowsTheStateInADialog() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        home.findViewById(R.id.button_gallery).performClick();
        assertEquals(home.getString(R.string.external_storage_message) + Environment.MEDIA_REMOVED,
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadow.getNextStartedActivityForResult());
    }

    @Test
    public void backFinishesHome() {
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }
}
