/*
 * Shows a picture chosen by file path (and, for one launch mode, also by content Uri), decoded at
 * reduced size, turned upright from its EXIF orientation and scaled to the screen width and 80% of
 * the screen height. The user can lay sticker views over it from a horizontal list, flip or delete
 * the selected one, and save or share the whole composition as one image. Stickers live in static
 * fields (_ViewsArray, _ViewsCount, _CurrentView, StickersLayout) that outlive the activity, so
 * onCreate clears them once the new layout is bound. Screen size must be stored before decoding,
 * because the decode and scale steps read it; views must be bound before the photo is shown.
 * Banner and interstitial ads load alongside.
 */
package com.elrivik.photo.template;

import CustomComponents.StickerImage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.adapters.StickerAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Acts as its own click, touch and list-click listener, so each button, the photo container and
 * the sticker list all report back to the methods below.
 */
public class Editor extends Activity implements View.OnTouchListener,View.OnClickListener,AdapterView.OnItemClickListener,StickerAdapter.RecyclerViewClickListener{


    /**
     * Set true after a save; set false by any sticker add, delete, flip, sticker touch and by
     * deleteAllStickers.
     */
    public static boolean _DecorationsSaved = true;
    /**
     * Set to 3 as the request code for the share chooser and put back to 0 in onResume; the launch
     * intent's own "requestCode" extra is read into a local in onCreate, not into this field.
     */
    public static int requestCode = 0;

    /**
     * Number of stickers added and not yet deleted, passed to each new StickerImage as its index
     * in _ViewsArray.
     */
    private static int _ViewsCount = 0;
    /**
     * Index of the selected sticker in _ViewsArray; -1 means none, and a touch on the container
     * resets it to -1.
     */
    private static int _CurrentView = 0;
    /**
     * 1 when the scaled photo is wider than tall, otherwise 0.
     */
    private static int _Orientation = 0;
    /**
     * Every added sticker in order; a sticker's index here must match the number it was given,
     * which shiftAllElements restores after a removal.
     */
    public static ArrayList<View> _ViewsArray = new ArrayList<View>();
    public static int _IdOfSelectedView = 0;
    private ImageView _backButton;
    private ImageView _Photo;
    /**
     * Size category picked in displayPhoto or readImageFromGalleryOrCamera; it starts at 0, and a
     * bitmap that matches no case keeps the previous value and goes to the default branch of
     * calculateFactor.
     */
    private int _Case;
    /**
     * Full screen width, as given to the setter.
     */
    private int _Scrwidth;
    /**
     * 80% of the screen height, rounded down by set_Scrheight.
     */
    private int _Scrheight;
    private Editor _Editor;
    /**
     * 0 or 1, written by IsPortrait.
     */
    public int _IsPortrait;
    private String _SelectedImagePath;
    private static ImageView _FlipButton;
    private static ImageView _DeleteItemButton;
    private ImageView _SaveButton;
    private ImageView _shareButton;
    private Bitmap scaledPhoto;
    /**
     * Reused by both photo pipelines, so each use starts by loading the identity from resetMatrix
     * or calling reset.
     */
    private Matrix matrix = new Matrix();
    /**
     * Only ever read in the shown code, so it stays the identity.
     */
    private Matrix resetMatrix = new Matrix();
    private RelativeLayout _ContainerLayout;
    /**
     * Pixel size of scaledPhoto, set at the end of each photo pipeline.
     */
    public int canvasHeight;
    public int canvasWidth;
    private static RelativeLayout StickersLayout;
    private RelativeLayout BannerLayout;

    /**
     * Point of the last ACTION_DOWN, used to tell a tap from a scroll in onTouch.
     */
    Point start = new Point();
    /**
     * NONE, then FRAME or DRAG on touch down; FRAME can turn into SCROLL on move, and only FRAME
     * on release adds a sticker.
     */
    int mode = NONE;
    final static int NONE = 0;
    final static int FRAME = 3;
    final static int DRAG = 5;
    final static int SCROLL = 4;

    RecyclerView stickerListView;
    StickerAdapter stickerAdapter;

    AdView adView;
    InterstitialAd interstitialAd;
    /**
     * Lets the interstitial show by itself once per onCreate; later loads are only kept ready.
     */
    boolean showFirstTime = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent mIntent = this.getIntent();
        // A missing extra counts as 1; values other than 0 and 1 skip both branches, so no photo
        // is decoded and scaledPhoto stays null.
        int requestcode = mIntent.getIntExtra("requestCode", 1);

        if(requestcode == 1) {

            // The path must be in the field before IsPortrait runs, since IsPortrait reads EXIF
            // from _SelectedImagePath and not from its argument.
            _SelectedImagePath = mIntent.getStringExtra("selectedImagePath");
            Uri imageUri = mIntent.getParcelableExtra("imageUri");
            IsPortrait(Uri.fromFile(new File(_SelectedImagePath)));
            // The screen is locked to portrait whatever IsPortrait found.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setContentView(R.layout.activity_editor_portrait);
            DisplayMetrics displaymetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            // Must precede decoding: returnScaledResource and calculateFactor read these sizes,
            // and the height is kept at 80%.
            set_Scrheight(displaymetrics.heightPixels);
            set_Scrwidth(displaymetrics.widthPixels);

            // Pixels come from the content Uri, while the rotation angle is read from the file
            // path's EXIF.
            readImageFromGalleryOrCamera(imageUri);

        }else
        if(requestcode == 0) {
            _SelectedImagePath = mIntent.getStringExtra("selectedImagePath");
            IsPortrait(Uri.fromFile(new File(_SelectedImagePath)));
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setContentView(R.layout.activity_editor_portrait);
            DisplayMetrics displaymetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            set_Scrheight(displaymetrics.heightPixels);
            set_Scrwidth(displaymetrics.widthPixels);

            // Both pixels and rotation come from the file path.
            displayPhoto();
        }


        // Each new StickerImage receives this reference.
        _Editor = this;
        // Binds _Photo and the other views; a failed read calls finish, which does not stop this
        // method, so it still runs with scaledPhoto null.
        initLayouts();

        _Photo.setImageBitmap(scaledPhoto);

        StickersLayout = (RelativeLayout) findViewById(R.id.relative_layout_for_stickers);
        // Runs after StickersLayout is bound because it calls removeAllViews on it; it empties the
        // static list left by an earlier editor.
        deleteAllStickers();

        BannerLayout  = (RelativeLayout) findViewById(R.id.adsdkContent);
        adView = (AdView) findViewById(R.id.adView);
        final AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        // The banner area is shown only once an ad arrives; a failure hides it and asks again with
        // the same request.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                BannerLayout.setVisibility(View.VISIBLE);
            }
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                adView.loadAd(adRequest);
                BannerLayout.setVisibility(View.GONE);
            }
        });

        // Cleared so the first interstitial that loads is shown.
        showFirstTime=false;

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
        interstitialAd.loadAd(adRequest);
        // The first load shows the ad; after it closes or a load fails another one is requested,
        // but showFirstTime keeps those later loads from showing by themselves.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if (!showFirstTime && interstitialAd.isLoaded())
                {
                    showFirstTime=true;
                    interstitialAd.show();
                }
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                interstitialAd.loadAd(adRequest);
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                interstitialAd.loadAd(adRequest);
            }
        });

    }

    /**
     * Binds the layout views and wires their listeners; it stores the screen metrics again, giving
     * the same values onCreate stored.
     */
    private void initLayouts() {

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        set_Scrheight(displaymetrics.heightPixels);
        set_Scrwidth(displaymetrics.widthPixels);

        _Photo = (ImageView) findViewById(R.id.imageView_photo);
        _SaveButton = (ImageView) findViewById(R.id.button_savePicture);
        _FlipButton = (ImageView) findViewById(R.id.button_flip);
        _DeleteItemButton = (ImageView) findViewById(R.id.button_deletePicture);
        _ContainerLayout = (RelativeLayout) findViewById(R.id.relative_layout_for_stickersAndPhoto);
        // A touch on the container reaches onTouch as a RelativeLayout, which clears the
        // selection.
        _ContainerLayout.setOnTouchListener(this);
        _SaveButton.setOnClickListener(this);
        _DeleteItemButton.setOnClickListener(this);
        _FlipButton.setOnClickListener(this);

        _shareButton = (ImageView) findViewById(R.id.button_share);
        _shareButton.setOnClickListener(this);

        _backButton = (ImageView) findViewById(R.id.back_button);
        _backButton.setOnClickListener(this);

        stickerListView = (RecyclerView) findViewById(R.id.recycler_view);

        // The adapter gets this activity both as context and as the receiver of
        // recyclerViewListClicked.
        stickerAdapter = new StickerAdapter(this,this);

        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);

        stickerListView.setAdapter(stickerAdapter);
        stickerListView.setHasFixedSize(true);
        stickerListView.setLayoutManager(llm);
        stickerListView.setItemAnimator(new DefaultItemAnimator());

    }


    /**
     * Decodes the photo from the file path, turns it upright by its EXIF angle, picks a size case,
     * scales it and records the resulting canvas size and orientation.
     */
    public void displayPhoto(){
        int rotationAngle = 0;

        try {
            ExifInterface exif = new ExifInterface(_SelectedImagePath);
            String orientString = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
            // A missing tag counts as normal, so no rotation.
            int orientation = orientString != null ? Integer.parseInt(orientString) :  ExifInterface.ORIENTATION_NORMAL;

            // Only the three pure rotations give an angle; any other tag value, or an IOException,
            // leaves 0.
            if(orientation == ExifInterface.ORIENTATION_ROTATE_90) rotationAngle = 90;
            if(orientation == ExifInterface.ORIENTATION_ROTATE_180) rotationAngle = 180;
            if(orientation == ExifInterface.ORIENTATION_ROTATE_270) rotationAngle = 270;

        } catch (IOException e) {
            e.printStackTrace();
        }

        Bitmap bmp = returnScaledResource(Uri.fromFile(new File(_SelectedImagePath)));
        // An unreadable file ends the editor through readFailed.
        if (bmp == null) {
            readFailed();
            return;
        }
        // Starts from the identity because the shared matrix may still hold an earlier transform.
        matrix.set(resetMatrix);
        float W = get_Scrwidth();
        float H = get_Scrheight();
        float h = bmp.getHeight();
        float w = bmp.getWidth();
        // With w at most W the pivot is w/2 (W=1080, w=540: 540-270=270); with w above W it is
        // W-w/2 (w=2000: 540-460=80); the same holds for the height.
        float centarW = ((W / 2) - (Math.abs((W - w) / 2)));
        float centarH = ((H / 2) - (Math.abs((H - h) / 2)));
        if(rotationAngle != 0){
            matrix.postRotate(rotationAngle,centarW,centarH);
        }


        // createBitmap sizes the result from the rotated bounds, so a 90 or 270 degree turn swaps
        // width and height.
        Bitmap newbmp = Bitmap.createBitmap(bmp,0,0, bmp.getWidth(), bmp.getHeight(), matrix,true);

        // The tests run in order and a later match overrides an earlier one: with W=1080 and
        // H=1536 a 1080x1080 bitmap first sets case 1, then also matches case 5 and ends with
        // factor 1.
        if(newbmp.getWidth() == newbmp.getHeight())
        {
            _Case = 1;
        }
        // Cases 2 to 5 need one side exactly equal to the available width or height; other bitmaps
        // leave _Case unchanged.
        if(newbmp.getWidth() > get_Scrwidth() && newbmp.getHeight() == get_Scrheight())
        {
            _Case = 2;
        }
        if(newbmp.getWidth() <= get_Scrwidth() && newbmp.getHeight() == get_Scrheight())
        {
            _Case = 3;
        }
        if(newbmp.getWidth() == get_Scrwidth() && newbmp.getHeight() > get_Scrheight())
        {
            _Case = 4;
        }
        if(newbmp.getWidth() == get_Scrwidth() && newbmp.getHeight() <= get_Scrheight())
        {
            _Case = 5;
        }

        // The factor applies equally to both axes, so the aspect ratio is kept.
        float scaleFactor = calculateFactor(_Case, newbmp);
        matrix.reset();
        matrix.postScale(scaleFactor, scaleFactor);
        scaledPhoto = Bitmap.createBitmap(newbmp,0,0, newbmp.getWidth(), newbmp.getHeight(), matrix,true);


        canvasWidth = scaledPhoto.getWidth();
        canvasHeight = scaledPhoto.getHeight();

        // A square result counts as 0.
        if(canvasWidth > canvasHeight ) {
            set_Orientation(1);
            Log.v("ORIENTATION", String.valueOf(get_Orientation()));
        }else{
            set_Orientation(0);
        }

        matrix.reset();

    }


    /**
     * Same pipeline as displayPhoto, except that pixels are decoded from the content Uri and the
     * angle comes from checkRotationAngle on the file path.
     */
    void readImageFromGalleryOrCamera(Uri uri){

        Bitmap bmp = returnScaledResource(uri);
        if (bmp == null) {
            readFailed();
            return;
        }
        // Rotation is read only after a successful decode, so a failed read returns before any
        // EXIF access.
        int rotationAngle = checkRotationAngle(_SelectedImagePath);

        matrix.set(resetMatrix);
        float h = bmp.getHeight();
        float w = bmp.getWidth();
        float W = get_Scrwidth();
        float H = get_Scrheight();
        float centarW = ((W / 2) - (Math.abs((W - w) / 2)));
        float centarH = ((H / 2) - (Math.abs((H - h) / 2)));
        if(rotationAngle != 0){
            matrix.postRotate(rotationAngle,centarW,centarH);
        }

        Bitmap newbmp = Bitmap.createBitmap(bmp,0,0, bmp.getWidth(), bmp.getHeight(), matrix,true);

        if(newbmp.getWidth() == newbmp.getHeight())
        {
            _Case = 1;
        }
        if(newbmp.getWidth() > get_Scrwidth() && newbmp.getHeight() == get_Scrheight())
        {
            _Case = 2;
        }
        if(newbmp.getWidth() <= get_Scrwidth() && newbmp.getHeight() == get_Scrheight())
        {
            _Case = 3;
        }
        if(newbmp.getWidth() == get_Scrwidth() && newbmp.getHeight() > get_Scrheight())
        {
            _Case = 4;
        }
        if(newbmp.getWidth() == get_Scrwidth() && newbmp.getHeight() <= get_Scrheight())
        {
            _Case = 5;
        }

        float scaleFactor = calculateFactor(_Case, newbmp);
        matrix.reset();
        matrix.postScale(scaleFactor, scaleFactor);
        scaledPhoto = Bitmap.createBitmap(newbmp,0,0, newbmp.getWidth(), newbmp.getHeight(), matrix,true);


        canvasWidth = scaledPhoto.getWidth();
        canvasHeight = scaledPhoto.getHeight();

        if(canvasWidth > canvasHeight ) {
            set_Orientation(1);
            Log.v("ORIENTATION", String.valueOf(get_Orientation()));
        }else{
            set_Orientation(0);
        }

        matrix.reset();
    }


    /** A photo that can't be opened or decoded closes the editor with the failure toast. */
    private void readFailed() {
        Toast.makeText(this, getString(R.string.read_from_gallery_failed), Toast.LENGTH_LONG).show();
        finish();
    }

    /**
     * Reads only the stored pixel bounds (inJustDecodeBounds) and the EXIF orientation to decide
     * _IsPortrait.
     */
    void IsPortrait(Uri uri){

        BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
        bmpFactoryOptions.inJustDecodeBounds = true;

        ExifInterface exif;
        try {
            exif = new ExifInterface(_SelectedImagePath);
            String orientString = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
            int orientation = orientString != null ? Integer.parseInt(orientString) :  ExifInterface.ORIENTATION_NORMAL;

            try {

                InputStream in = getContentResolver().openInputStream(uri);
                // With inJustDecodeBounds no pixels are allocated; only outWidth and outHeight are
                // filled.
                BitmapFactory.decodeStream(in, null, bmpFactoryOptions);
                in.close();

            } catch (FileNotFoundException e) {
                // If the stream cannot be opened only a trace is printed, and the test below runs
                // on unfilled bounds.
                e.printStackTrace();
            }

            // A stored 4000x3000 image tagged as rotated 90 or 270 degrees stands upright, so it
            // gives 0; untagged it gives 1 by the width test below.
            if(bmpFactoryOptions.outHeight <= bmpFactoryOptions.outWidth && (orientation == ExifInterface.ORIENTATION_ROTATE_90 || orientation == ExifInterface.ORIENTATION_ROTATE_270)) {
                _IsPortrait = 0;
            }else{
                if (bmpFactoryOptions.outHeight >= bmpFactoryOptions.outWidth) {
                    _IsPortrait = 0;
                } else {
                    _IsPortrait = 1;
                }
            }

        } catch (IOException e1) {
            e1.printStackTrace();
        }

    }

    /**
     * Maps the EXIF orientation tag of the given file to 0, 90, 180 or 270 degrees; missing tags,
     * other tag values and read errors all give 0.
     */
    protected int checkRotationAngle(String pathPic){

        int rotationAngle = 0;
        try {
            ExifInterface exif = new ExifInterface(pathPic);
            String orientString = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
            int orientation = orientString != null ? Integer.parseInt(orientString) :  ExifInterface.ORIENTATION_NORMAL;

            if(orientation == ExifInterface.ORIENTATION_ROTATE_90) rotationAngle = 90;
            if(orientation == ExifInterface.ORIENTATION_ROTATE_180) rotationAngle = 180;
            if(orientation == ExifInterface.ORIENTATION_ROTATE_270) rotationAngle = 270;

        } catch (IOException e) {
            e.printStackTrace();
        }

        return rotationAngle;

    }


    /**
     * Decodes in two passes: the first reads only the bounds to pick a sample size, the second
     * decodes with it; the stream is opened twice because the first pass consumes it.
     */
    private Bitmap returnScaledResource(Uri uri){Bitmap b = null;try {
        BitmapFactory.Options options = new BitmapFactory.Options();options.inJustDecodeBounds = true;
        // RGB_565 uses two bytes per pixel instead of four.
        options.inPreferredConfig = Bitmap.Config.RGB_565;

        InputStream in = getContentResolver().openInputStream(uri);
        BitmapFactory.decodeStream(in, null, options);in.close();
        // The rounding below applies only when the image reaches the available area in some
        // dimension: pow=3 becomes 2 to the power ceil(1.58), which is 4.
        int pow = SaveShareClass.calculateInSampleSize(options, get_Scrwidth(),get_Scrheight());
        // Round the sample size up to the next power of two
        if ((options.outHeight >= get_Scrheight() || options.outWidth >= get_Scrwidth()) && !(SaveShareClass.isPowerOfTwo(pow))) {pow = (int) Math.pow(2d, Math.ceil(Math.log(pow) / Math.log(2d)));}
        options.inSampleSize = pow;options.inJustDecodeBounds = false;
        in = getContentResolver().openInputStream(uri);
        // Any exception in either pass returns null, which both callers treat as a failed read.
        b = BitmapFactory.decodeStream(in, null, options);in.close();
    } catch (Exception e) {}return b;}


    /**
     * Turns the size case into a uniform scale factor against the available width and height.
     */
    private float calculateFactor(int caseNumber,Bitmap newbmp){
        float scaleFactor = 1f;
        switch (caseNumber){
            // Fits the whole bitmap: 1200x1200 in 1080x1536 gives min(0.9, 1.28) = 0.9, which is
            // 1080x1080.
            case 1: scaleFactor = Math.min(get_Scrwidth()/(float)newbmp.getWidth(), get_Scrheight()/(float)newbmp.getHeight()); break;
            // Case 2 already matches the height, so only the width is brought down: width 1500
            // with W=1080 gives 0.72.
            case 2: scaleFactor = get_Scrwidth()/(float)newbmp.getWidth(); break;
            case 3: scaleFactor = 1.0f; break;
            case 4: scaleFactor = get_Scrheight()/(float)newbmp.getHeight();break;
            case 5: scaleFactor = 1.0f; break;
            // A non-square bitmap fits inside the area and may be enlarged: 3000x2000 in 1080x1536
            // gives 0.36, 500x400 gives 2.16; a square one keeps 1.
            default:
            {
                if(newbmp.getWidth() > newbmp.getHeight()) {
                    scaleFactor = Math.min(get_Scrwidth()/(float)newbmp.getWidth(), get_Scrheight()/(float)newbmp.getHeight());
                }
                else {
                    if(newbmp.getWidth() < newbmp.getHeight()) {
                        scaleFactor = Math.min(get_Scrwidth()/(float)newbmp.getWidth(), get_Scrheight()/(float)newbmp.getHeight());
                    }
                }
            }
        }
        return scaleFactor;

    }


    /**
     * Static, so the value is shared by every instance and readable without one.
     */
    public static int get_Orientation() {
        return _Orientation;
    }

    public static void set_Orientation(int _Orientation) {
        Editor._Orientation = _Orientation;
    }



    public int get_Scrheight() {
        return _Scrheight;
    }

    public void set_Scrheight(int _Scrheight) {

        // A reported height of 1920 is stored as 1536.
        this._Scrheight = (int)Math.floor(_Scrheight*0.8f);
    }

    public int get_Scrwidth() {
        return _Scrwidth;
    }

    public void set_Scrwidth(int _Scrwidth) {
        this._Scrwidth = _Scrwidth;
    }

    /**
     * Stores the selection that flip and delete act on; -1 means none.
     */
    public void setmCurrentView(int mCurrentView) {
        _CurrentView = mCurrentView;
    }

    /**
     * A null bitmap gives a null Uri, which stops the share.
     */
    public static Uri getImageUri(Context inContext, Bitmap inImage) {
        if (inImage == null) {
            return null;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        // The image is inserted into the shared media store with an empty title and description.
        // The returned string becomes the share Uri; a failed insert gives null.
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "", "");
        return path == null ? null : Uri.parse(path);
    }

    /**
     * Captures the view as drawn, through its drawing cache, and restores the cache settings it
     * changed before returning.
     */
    private Bitmap getViewBitmap(View v){
        // Clearing focus and pressed state keeps those highlights out of the capture.
        v.clearFocus();
        v.setPressed(false);

        // Saved so it can be restored on both return paths.
        boolean willNotCache = v.willNotCacheDrawing();
        v.setWillNotCacheDrawing(false);

        // Reset the drawing cache background color to fully transparent
        // for the duration of this operation
        int color =  v.getDrawingCacheBackgroundColor();
        v.setDrawingCacheBackgroundColor(0);

        // A cache built over a non-transparent background must be thrown away and rebuilt.
        if (color != 0) {
            v.destroyDrawingCache();
        }
        v.buildDrawingCache();
        Bitmap cacheBitmap = v.getDrawingCache();
        // When no cache can be built, the saved settings are restored and null is returned.
        if (cacheBitmap == null) {
            v.setWillNotCacheDrawing(willNotCache);
            v.setDrawingCacheBackgroundColor(color);
            return null;
        }

        // The cache bitmap is copied because destroyDrawingCache below discards it.
        Bitmap bitmap = Bitmap.createBitmap(cacheBitmap);

        // Restore the view
        v.destroyDrawingCache();
        v.setWillNotCacheDrawing(willNotCache);
        v.setDrawingCacheBackgroundColor(color);

        return bitmap;
    }

    @Override
    public void onClick(View v) {

        File path;
        // Saves go to the public Pictures folder on API level 8 and above, otherwise to DCIM.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
        {
            path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        }
        else
        {
            path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        }
        switch (v.getId())
        {
            case R.id.button_savePicture:

                _ContainerLayout.invalidate();
                Home._Counter++;
                // The composition is saved from the container, which holds the photo and the
                // sticker layer, into a folder named after the app; the toast follows without
                // checking any result.
                SaveShareClass.SavePic(path.getAbsolutePath() + "/" + getString(R.string.app_name), _ContainerLayout,Editor.this);
                Toast.makeText(Editor.this, getString(R.string.messageSaved),  Toast.LENGTH_SHORT).show();
                _DecorationsSaved = true;
                break;

            case R.id.button_deletePicture:

                // Marked unsaved even when nothing is selected to delete.
                _DecorationsSaved = false;
                if(_ViewsCount != 0 && _CurrentView != -1)
                {
                    deleteSticker();

                }
                break;

            case R.id.button_flip:

                _DecorationsSaved = false;
                // Only a selected StickerImage can flip; the redraw shows its new state.
                if(_ViewsCount != 0 && !(_CurrentView == -1) && _ViewsArray.get(_CurrentView) instanceof StickerImage)
                {
                    if(((StickerImage) _ViewsArray.get(_CurrentView)).getFlipped())
                    {
                        ((StickerImage) _ViewsArray.get(_CurrentView)).setFlipped(false);
                    }
                    else {
                        ((StickerImage) _ViewsArray.get(_CurrentView)).setFlipped(true);
                    }
                    _ViewsArray.get(_CurrentView).invalidate();

                }
                break;
            case R.id.button_share:

                Intent targetedShare = new Intent(Intent.ACTION_SEND);
                // The chooser is started with this code, and onResume sets it back to 0.
                requestCode = 3;
                targetedShare.setType("image/*");

                // The container is rendered and put into the shared media store to get a Uri
                // another app can read.
                Uri sharedUri = getImageUri(this, getViewBitmap(_ContainerLayout));
                // Without a picture in the media store there is nothing to share.
                if (sharedUri == null) {
                    break;
                }
                targetedShare.putExtra(Intent.EXTRA_STREAM, sharedUri);
                startActivityForResult(Intent.createChooser(targetedShare, getString(R.string.select_app_to_share)), requestCode);

                break;

            case R.id.back_button:
                onBackPressed();
                break;

        }
    }

    /**
     * Consumes every event; the container only clears the selection, while any other view is cast
     * to ImageView and handled as a tap or drag.
     */
    @Override
    public boolean onTouch(View v, MotionEvent e) {

        if (v instanceof RelativeLayout) {
            _CurrentView = -1;
        }
        else
        {
            _DecorationsSaved = false;
            ImageView view = (ImageView) v;

            switch (e.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    // Ids 1 to 100 start a possible tap that adds a sticker; any other id starts a
                    // drag.
                    if(view.getId() > 0 && view.getId() <= 100)
                    {
                        mode = FRAME;
                    }
                    else
                    {
                        mode = DRAG;
                    }
                    start.set((int) e.getX(), (int) e.getY());
                    break;

                case MotionEvent.ACTION_UP:
                    if(mode == FRAME)
                    {
                        int idSticker = view.getId();
                        // The tapped view's id picks the sticker name, and the current count is
                        // its index in _ViewsArray.
                        StickerImage img = new StickerImage(this,"sticker_"+idSticker,_ViewsCount,_Editor,0,0);
                        StickersLayout.addView(img);
                        _ViewsArray.add(img);
                        _ViewsCount++;
                        img.invalidate();
                    }
                    mode = NONE;
                    break;

                case MotionEvent.ACTION_MOVE:
                    // Only moves more than 10 px right and 5 px down count: down at (20,30), move
                    // to (35,40) gives 15 and 10, so SCROLL, and the release adds nothing.
                    if (mode == FRAME && ((e.getX() - start.x) > 10f && (e.getY() - start.y) > 5f)) {
                        mode = SCROLL;
                    }
                    break;
            }
        }

        return true;
    }


    /**
     * List position 0 adds "sticker_1", and the new sticker's index is the list size before the
     * add.
     */
    @Override
    public void recyclerViewListClicked(View v, int position) {
        _DecorationsSaved = false;
        StickerImage img = new StickerImage(this,"sticker_"+(position+1),_ViewsCount,_Editor,0,0);
        StickersLayout.addView(img);
        _ViewsArray.add(img);
        _ViewsCount++;
        img.invalidate();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Called when the share chooser returns as well, so the share code is cleared there.
        if(requestCode == 3)
        {
            requestCode = 0;
        }

    }

    /**
     * Deselects and redraws every StickerImage at an index below the given one; those above are
     * left as they are, and the id must not exceed the list size.
     */
    public static void invalidateOtherStickers(int currentStickerId){
        for(int i = currentStickerId - 1; i >=0; i--){
            if(_ViewsArray.get(i) instanceof StickerImage) {
                ((StickerImage) _ViewsArray.get(i)).set_Selected(false);
                _ViewsArray.get(i).invalidate();
            }
        }
    }

    /**
     * Removes the selected sticker from the screen and the list, then renumbers the rest; with
     * stickers 0, 1 and 2, deleting 1 gives the old 2 the number 1.
     */
    public void deleteSticker()
    {
        if(_ViewsArray.size() > 0 && _CurrentView !=-1)
        {
            StickersLayout.removeView(_ViewsArray.get(_CurrentView));
            _ViewsArray.remove(_CurrentView);
            shiftAllElements(_CurrentView);
            // The count and the list size stay equal, so the next sticker gets the next free
            // index.
            _ViewsCount--;
            _CurrentView = -1;
        }

    }

    /**
     * Always marks the work unsaved; views and counters are reset only when the list has entries,
     * otherwise _CurrentView keeps its value.
     */
    public static void deleteAllStickers()
    {
        _DecorationsSaved = false;
        if(_ViewsArray.size() > 0)
        {
            StickersLayout.removeAllViews();
            _ViewsArray.clear();
            _ViewsCount = 0;
            _CurrentView = -1;
        }

    }

    /**
     * Gives each StickerImage from the removed index onward its new list position.
     */
    public void shiftAllElements(int idRemovedSticker)
    {

        for(int i = idRemovedSticker; i < _ViewsArray.size(); i++)
        {
            if(_ViewsArray.get(i) instanceof StickerImage)
            {
                ((StickerImage)_ViewsArray.get(i)).set_NumberView(i);
            }
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        _DecorationsSaved = false;
        StickerImage img = new StickerImage(this,"sticker_"+(position+1),_ViewsCount,_Editor,0,0);
        StickersLayout.addView(img);
        _ViewsArray.add(img);
        _ViewsCount++;
        img.invalidate();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

}
