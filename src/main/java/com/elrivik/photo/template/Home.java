/*
 * Runs the start screen of the photo app. It shows a banner ad and preloads an interstitial ad,
 * then offers a camera button and a gallery button. Each button starts another activity for a
 * result: request code 0 for the camera and 1 for the gallery picker. onActivityResult turns the
 * outcome into a local file path in _SelectedImagePath and opens Editor with that path, the image
 * Uri and the request code. The path is written in onClick for the camera, read back in
 * onActivityResult, and kept in the saved instance state between the two calls.
 */
package com.elrivik.photo.template;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.io.File;

public class Home extends Activity implements View.OnClickListener {

    private ImageView _CameraButton;
    private ImageView _GalleryButton;
    
    /**
     * Holds either the file the camera was told to write to or the path read from the MediaStore
     * DATA column for a gallery pick, and is passed to Editor in both cases.
     */
    private String _SelectedImagePath;
    /**
     * Set only by a gallery result, so the camera branch passes whatever value remains from an
     * earlier pick in this instance, or null if there was none.
     */
    private Uri _ChosenImageUri;
    
    public static int _Counter = 0;
    
    AdView adView;
    InterstitialAd interstitialAd;
    
    /**
     * Container around the banner, made visible only once an ad has loaded and hidden again
     * whenever loading fails.
     */
    private RelativeLayout BannerLayout;

	@Override 
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		// The camera's file path outlives this activity if it is recreated while the camera is open.
		if (savedInstanceState != null) _SelectedImagePath = savedInstanceState.getString("selectedImagePath");
		
		MobileAds.initialize(getApplicationContext(), getString(R.string.app_id));
		
		BannerLayout =(RelativeLayout) findViewById(R.id.adsdkContent);
		adView = (AdView) findViewById(R.id.adView);
		// One request object serves the banner, the interstitial and every retry after a failed
		// load.
		final AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				BannerLayout.setVisibility(View.VISIBLE);
			}
			@Override
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
				// A failed banner load is retried at once with the same request, and the container
				// stays hidden until onAdLoaded fires.
				adView.loadAd(adRequest);
				BannerLayout.setVisibility(View.GONE);
			}
		});
		
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
		interstitialAd.loadAd(adRequest);
		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				super.onAdClosed();
				// Closing the interstitial also closes this screen.
				finish();
			}
			@Override
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
				interstitialAd.loadAd(adRequest);
			}
		});
	    
	    init();                        
	}
	
	private void init()
	{		
		_CameraButton = (ImageView) findViewById(R.id.button_camera);
		_GalleryButton = (ImageView) findViewById(R.id.button_gallery);
		
		_CameraButton.setOnClickListener(this);
		_GalleryButton.setOnClickListener(this);	
	}

	@Override
	public void onClick(View v) 
	{
		// Read for both buttons but only the gallery branch checks it.
		String state = Environment.getExternalStorageState();
	    
	    switch (v.getId()) 
	    {
	    case R.id.button_camera:
	        if(hasCamera(this))
	    	{
	        	Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	            // The file exists before the camera starts, so the camera writes its full-size
	            // picture there, and the path is recorded for the result handler to reuse.
	            File f = SaveShareClass.createImageFile();
	            _SelectedImagePath = f.getAbsolutePath();
	            Log.v("FILE_TEST",_SelectedImagePath);
	            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
	            startActivityForResult(cameraIntent, 0);
	    	}
	        
	        else
	    	{
	    		Toast.makeText(this, getString(R.string.noCamera), Toast.LENGTH_SHORT).show();
	    	}

	        break;
	      
	      case R.id.button_gallery:
	    	  if(state.equals(Environment.MEDIA_MOUNTED))
	    	  {
	    		  openGallery(this); 
	    	  }
	    	  
	    	  else{
	    		  new AlertDialog.Builder(this)
	    		    .setMessage(getString(R.string.external_storage_message) + state)
	    		    .setCancelable(true)
	    		    .create()
	    		    .show();
	    	    }

	        break;	      
	    }
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putString("selectedImagePath", _SelectedImagePath);
	}
	
	public void openGallery(Context c)
	{
		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		photoPickerIntent.setType("image/*");
		startActivityForResult(photoPickerIntent, 1);
	}
	  
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// Cancelled or failed results fall through, so nothing is saved, scanned or opened.
		if (resultCode == RESULT_OK) 
		{
			switch(requestCode)
			{
	    		case 0: 
				{
					Toast.makeText(getApplicationContext(),getResources().getString(R.string.messageSaved),Toast.LENGTH_LONG).show();
					
		            // Asks the media scanner to index the new file so that gallery apps can list
		            // the photo.
		            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		            Log.v("FILE_TEST",_SelectedImagePath);
		            File f = new File(_SelectedImagePath);
		            Uri contentUri = Uri.fromFile(f);
		            mediaScanIntent.setData(contentUri);
		            this.sendBroadcast(mediaScanIntent);
		           	
					Intent i = new Intent(this,Editor.class);
					i.putExtra("selectedImagePath", _SelectedImagePath);
					i.putExtra("imageUri", _ChosenImageUri);
					i.putExtra("requestCode", requestCode);
		   			startActivity(i);
					break;
				}		
				
				// The picker's result Uri is resolved to a file path through the media content
				// provider before Editor is opened.
				case 1:	
				{
					_ChosenImageUri = data.getData();
					
					// A null result, a missing DATA column or an empty cursor throws here; the
					// stack trace is printed, the failure toast shown and Editor is not opened.
					try 
					{
						_SelectedImagePath = getPath(_ChosenImageUri);
						// A path starting with "http" is taken as a remote image and rejected with a
						// toast.
						if(!checkIfImageIsURL(_SelectedImagePath))
						{
							Intent i = new Intent(this,Editor.class);
							i.putExtra("selectedImagePath", _SelectedImagePath);
							i.putExtra("requestCode", requestCode);
							i.putExtra("imageUri", _ChosenImageUri);
				   			startActivity(i);
						}
						
						else{
							Toast.makeText(this, getString(R.string.read_from_gallery_failed), Toast.LENGTH_LONG).show();
						}
						
					} catch (Exception e1) {
						e1.printStackTrace();
						Toast.makeText(this, getString(R.string.read_from_gallery_failed), Toast.LENGTH_LONG).show();
					}
					
					break;
				}	
			}	
		}   
	}
	
	public String getPath(Uri uri) 
	{		
		String[] projection = { MediaStore.Images.Media.DATA };
		// managedQuery ties the cursor's lifetime to this activity, so the method never closes it.
		Cursor cursor = managedQuery(uri, projection, null, null, null);
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		// Only the first row is read, which for a single picked image is that image's DATA value.
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}
	
	protected boolean checkIfImageIsURL(String imagePath)
	{
		// Only a path that starts with the scheme counts, so "/sdcard/http_pics/a.jpg" does not.
		if(imagePath.startsWith("http"))
		{
			return true;
		}
		
		return false;
	}
	
	public static boolean hasCamera(Context context) {
    	// FEATURE_CAMERA reports a back-facing camera, so a device with only a front camera shows
    	// the noCamera toast.
    	return context.getPackageManager().hasSystemFeature(
    		PackageManager.FEATURE_CAMERA);
    }
	
	@Override
	public void onBackPressed() {
		// Leaves without any back-stack handling.
		finish();
	}
}
