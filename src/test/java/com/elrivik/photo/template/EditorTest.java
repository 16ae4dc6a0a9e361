package com.elrivik.photo.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

import CustomComponents.StickerImage;

@RunWith(RobolectricTestRunner.class)
public class EditorTest {

    private Editor editor;

    /** A one-colour JPEG photo in the pictures folder, as the camera or the gallery leaves it. */
    private static File photo(int width, int height, int color, int exifOrientation) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = SaveShareClass.createImageFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(file.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(exifOrientation));
        exif.saveAttributes();
        return file;
    }

    private Editor open(int requestCode, File photo, Uri uri) {
        Intent intent = new Intent().putExtra("selectedImagePath", photo.getAbsolutePath())
                .putExtra("imageUri", uri).putExtra("requestCode", requestCode);
        editor = Robolectric.buildActivity(Editor.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return editor;
    }

    /** A photo that fills the picture area of the screen, 320 x 376 here. */
    private void openScreenSizedPhoto() throws IOException {
        open(0, photo(1280, 1504, Color.BLUE, ExifInterface.ORIENTATION_NORMAL), null);
    }

    private Bitmap shown() {
        return ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.imageView_photo)).getDrawable()).getBitmap();
    }

    private DisplayMetrics screen() {
        DisplayMetrics metrics = new DisplayMetrics();
        editor.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }

    private View strip(int position) {
        return ((RecyclerView) editor.findViewById(R.id.recycler_view)).getChildAt(position);
    }

    private void addSticker(int position) {
        strip(position).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private StickerImage sticker(int index) {
        return (StickerImage) Editor._ViewsArray.get(index);
    }

    private void click(int id) {
        editor.findViewById(id).performClick();
    }

    private int stickerColor(int number) {
        int id = editor.getResources().getIdentifier("sticker_" + number, "drawable", editor.getPackageName());
        return BitmapFactory.decodeResource(editor.getResources(), id).getPixel(20, 32);
    }

    private static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Where the stickers layout shows the given colour. */
    private Rect where(int color) {
        Bitmap drawn = draw(editor.findViewById(R.id.relative_layout_for_stickers));
        Rect box = new Rect(drawn.getWidth(), drawn.getHeight(), -1, -1);
        for (int y = 0; y < drawn.getHeight(); y++) {
            for (int x = 0; x < drawn.getWidth(); x++) {
                if (drawn.getPixel(x, y) == color) {
                    box.union(x, y);
                }
            }
        }
        return box;
    }

    /** Sends a touch with one pointer per x, y pair to the picture, as the screen would. */
    private void touch(int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        editor.findViewById(R.id.relative_layout_for_stickersAndPhoto).dispatchTouchEvent(
                MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    private void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    private void pinch(float x, float y, float from, float to) {
        touch(MotionEvent.ACTION_DOWN, x - from / 2, y);
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x - from / 2, y, x + from / 2, y);
        touch(MotionEvent.ACTION_MOVE, x - to / 2, y, x + to / 2, y);
        touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x - to / 2, y, x + to / 2, y);
        touch(MotionEvent.ACTION_UP, x - to / 2, y);
    }

    @Test
    public void showsTheCameraPhotoTurnedByExifAndFittedToTheScreen() throws IOException {
        open(0, photo(640, 320, Color.BLUE, ExifInterface.ORIENTATION_ROTATE_90), null);
        assertEquals((int) (screen().heightPixels * 0.8f), shown().getHeight());
        assertTrue(shown().getWidth() < shown().getHeight());
    }

    @Test
    public void showsTheGalleryPhotoFromItsUriSampledDownToTheScreen() throws IOException {
        File photo = photo(1280, 3000, Color.BLUE, ExifInterface.ORIENTATION_NORMAL);
        MediaStoreProvider.picture = photo;
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        open(1, photo, Uri.parse("content://media/external/images/media/7"));
        assertEquals((int) (screen().heightPixels * 0.8f), shown().getHeight());
        assertEquals(1280 * shown().getHeight() / 3000, shown().getWidth());
    }

    @Test
    public void photoThatCannotBeReadClosesTheEditorWithAMessage() {
        File missing = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "missing.jpg");
        open(0, missing, null);
        assertTrue(editor.isFinishing());
        assertEquals(editor.getString(R.string.read_from_gallery_failed), ShadowToast.getTextOfLatestToast());
        open(1, missing, Uri.fromFile(missing));
        assertTrue(editor.isFinishing());
    }

    @Test
    public void sampleSizeKeepsAFittingPhotoAndShrinksALargerOne() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = 300;
        options.outHeight = 200;
        assertEquals(1, SaveShareClass.calculateInSampleSize(options, 320, 376));
        options.outWidth = 2000;
        options.outHeight = 1200;
        assertEquals(3, SaveShareClass.calculateInSampleSize(options, 320, 376));
        assertFalse(SaveShareClass.isPowerOfTwo(3));
        assertTrue(SaveShareClass.isPowerOfTwo(4));
    }

    @Test
    public void stripShowsEveryStickerWithItsOwnPicture() throws IOException {
        openScreenSizedPhoto();
        RecyclerView strip = (RecyclerView) editor.findViewById(R.id.recycler_view);
        assertEquals(21, strip.getAdapter().getItemCount());
        assertEquals(R.drawable.sticker_3, shadowOf(((ImageView) strip(2)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void tapOnTheStripAddsThatStickerUnderTheNextNumber() throws IOException {
        openScreenSizedPhoto();
        addSticker(2);
        assertEquals(1, Editor._ViewsArray.size());
        assertEquals(Editor._ViewsArray.get(0), ((android.view.ViewGroup) editor.findViewById(R.id.relative_layout_for_stickers)).getChildAt(0));
        assertEquals(new Rect(4, 4, 60, 60), where(stickerColor(3)));
    }

    @Test
    public void touchSelectsDragsAndScalesAStickerWithinItsBounds() throws IOException {
        openScreenSizedPhoto();
        addSticker(0);
        Rect start = where(stickerColor(1));

        touch(MotionEvent.ACTION_DOWN, 30, 32);
        touch(MotionEvent.ACTION_MOVE, 130, 132);
        touch(MotionEvent.ACTION_UP, 130, 132);
        Rect moved = where(stickerColor(1));
        assertEquals(start.left + 100, moved.left);
        assertEquals(start.top + 100, moved.top);

        pinch(130, 132, 20, 200);
        assertEquals(3 * start.width(), where(stickerColor(1)).width(), 4);
        pinch(130, 132, 100, 1);
        assertEquals(0.3f * start.width(), where(stickerColor(1)).width(), 4);

        addSticker(1);
        tap(130, 132);
        click(R.id.button_flip);
        assertTrue(sticker(0).getFlipped());
        assertFalse(sticker(1).getFlipped());

        tap(300, 300);
        click(R.id.button_flip);
        assertTrue(sticker(0).getFlipped());
    }

    @Test
    public void flipMirrorsTheSelectedStickerAndBack() throws IOException {
        openScreenSizedPhoto();
        addSticker(0);
        int color = stickerColor(1);
        Bitmap before = draw(editor.findViewById(R.id.relative_layout_for_stickers));
        click(R.id.button_flip);
        Bitmap flipped = draw(editor.findViewById(R.id.relative_layout_for_stickers));
        assertEquals(color, before.getPixel(8, 10));
        assertNotEquals(color, before.getPixel(56, 10));
        assertNotEquals(color, flipped.getPixel(8, 10));
        assertEquals(color, flipped.getPixel(56, 10));
        click(R.id.button_flip);
        assertFalse(sticker(0).getFlipped());

        tap(300, 300);
        click(R.id.button_flip);
        assertFalse(sticker(0).getFlipped());
    }

    @Test
    public void deleteRemovesTheSelectedStickerAndRenumbersTheRest() throws IOException {
        openScreenSizedPhoto();
        addSticker(0);
        addSticker(1);
        addSticker(2);
        touch(MotionEvent.ACTION_DOWN, 30, 32);
        touch(MotionEvent.ACTION_MOVE, 180, 32);
        touch(MotionEvent.ACTION_UP, 180, 32);
        View first = Editor._ViewsArray.get(0);
        View third = Editor._ViewsArray.get(2);

        tap(30, 32);
        click(R.id.button_deletePicture);
        assertEquals(Arrays.asList(first, third), Editor._ViewsArray);
        assertEquals(2, ((android.view.ViewGroup) editor.findViewById(R.id.relative_layout_for_stickers)).getChildCount());

        tap(180, 32);
        click(R.id.button_flip);
        assertTrue(sticker(1).getFlipped());

        tap(300, 300);
        click(R.id.button_deletePicture);
        assertEquals(2, Editor._ViewsArray.size());
    }

    @Test
    public void saveWritesThePhotoWithItsStickersToAJpeg() throws IOException {
        openScreenSizedPhoto();
        addSticker(0);
        click(R.id.button_savePicture);
        assertEquals(editor.getString(R.string.messageSaved), ShadowToast.getTextOfLatestToast());
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), editor.getString(R.string.app_name));
        File[] saved = folder.listFiles();
        assertEquals(1, saved.length);
        Bitmap picture = BitmapFactory.decodeFile(saved[0].getAbsolutePath());
        View container = editor.findViewById(R.id.relative_layout_for_stickersAndPhoto);
        assertEquals(container.getWidth(), picture.getWidth());
        assertEquals(container.getHeight(), picture.getHeight());
        assertClose(stickerColor(1), picture.getPixel(20, 32));
        assertClose(Color.BLUE, picture.getPixel(container.getWidth() - 10, container.getHeight() - 10));
    }

    private static void assertClose(int expected, int actual) {
        assertEquals(Color.red(expected), Color.red(actual), 12);
        assertEquals(Color.green(expected), Color.green(actual), 12);
        assertEquals(Color.blue(expected), Color.blue(actual), 12);
    }

    @Test
    public void shareSendsThePictureInsertedIntoTheMediaStore() throws IOException {
        openScreenSizedPhoto();
        MediaStoreProvider.picture = File.createTempFile("shared", ".jpg");
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        click(R.id.button_share);
        ShadowActivity shadow = shadowOf(editor);
        shadow.getNextStartedActivity();
        ShadowActivity.IntentForResult chooser = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        assertEquals(editor.getString(R.string.select_app_to_share), chooser.intent.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.parse("content://media/external/images/media/1"), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(editor.findViewById(R.id.relative_layout_for_stickersAndPhoto).getWidth(), BitmapFactory.decodeFile(MediaStoreProvider.picture.getAbsolutePath()).getWidth());
    }

    @Test
    public void shareThatTheMediaStoreRefusesOpensNoChooser() throws IOException {
        openScreenSizedPhoto();
        MediaStoreProvider.picture = new File("/no/such/folder/shared.jpg");
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        click(R.id.button_share);
        assertNull(shadowOf(editor).getNextStartedActivity());
    }

    @Test
    public void backButtonAndBackKeyFinishTheEditor() throws IOException {
        openScreenSizedPhoto();
        click(R.id.back_button);
        assertTrue(editor.isFinishing());
        openScreenSizedPhoto();
        editor.onBackPressed();
        assertTrue(editor.isFinishing());
    }

    @Test
    public void adsShowTheBannerAndTheInterstitialOnlyOnItsFirstLoad() throws IOException {
        openScreenSizedPhoto();
        assertTrue(editor.findViewById(R.id.adsdkContent).isShown());
        assertTrue(editor.showFirstTime);
        assertTrue(editor.interstitialAd.isLoaded());
    }
}
