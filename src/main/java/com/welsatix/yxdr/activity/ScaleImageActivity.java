/*
 * Shows one image full-screen with zoom in five steps, from original size up to 1.6 times. The
 * name in the intent may be a local path or an http URL; a URL is mapped to its local copy through
 * ImageLoader. Each zoom press changes scale and redraws through perfectDisplay, which builds a
 * new scaled copy from the decoded bitmap. Tapping the image shows the zoom controls, and a
 * Handler hides them again four seconds after the last tap.
 */
package com.welsatix.yxdr.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ZoomControls;

import com.welsatix.utils.ImageUtils;
import com.welsatix.yxdr.R;
import com.welsatix.yxdr.control.ImageLoader;

public class ScaleImageActivity extends BaseActivity implements View.OnClickListener{
	
	public static final String FILE_NAME = "fileName";
	
	private String fileName;
	private Bitmap bitmap;
	private Bitmap changedBitmap;
	private Handler handler;
	private Runnable hideZoomControls;
	
	/**
	 * Zoom step, kept between 0 and 3 by the zoom buttons.
	 */
	private int scale = 0;
	private ImageView imageIV;
	private ZoomControls zoomControls;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.big_image_scale_dialog);
		handler = new Handler();
		hideZoomControls = new Runnable() {
			public void run() {
				zoomControls.setVisibility(View.GONE);			
			}
		};
		
		findViews();
		this.fileName = getIntent().getStringExtra(FILE_NAME);
		
		if(fileName != null){
			if(fileName.contains("http://")){
				fileName = ImageLoader.getLocalPath(fileName);
			}
			
			// If decoding fails, bitmap stays null and perfectDisplay draws nothing.
			bitmap = BitmapFactory.decodeFile(fileName);
			perfectDisplay();
			
			zoomControls.setOnZoomInClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					scale++;
					// Zoom in is disabled at step 3 and zoom out at step 0, which keeps scale in
					// its range.
					if(scale >= 3){
						zoomControls.setIsZoomInEnabled(false);
					}
					zoomControls.setIsZoomOutEnabled(true);
					perfectDisplay();
				}
			});
			
			zoomControls.setOnZoomOutClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					scale--;
					if(scale <= 0){
						zoomControls.setIsZoomOutEnabled(false);
					}
					zoomControls.setIsZoomInEnabled(true);
					perfectDisplay();
				}
			});
		}
	}
	
	private void perfectDisplay(){
		if(bitmap != null){
			// The view lets go of the old scaled copy before that copy is recycled, so it never
			// draws a recycled bitmap.
			imageIV.setImageBitmap(null);
			ImageUtils.recycleBitmap(changedBitmap);
			// The factor is 1 + 0.2 × scale, e.g. step 3 turns a 500-pixel-wide image into 800
			// pixels; the copy is always made from the unscaled bitmap.
			changedBitmap = ImageUtils.createScaledBitmap(bitmap, (int)(bitmap.getWidth()*(0.2f*scale+1)), 
					(int)(bitmap.getHeight()*(0.2f*scale+1)), Bitmap.Config.ARGB_4444);
			ImageUtils.centerImage(this, imageIV, changedBitmap);
			imageIV.setImageBitmap(changedBitmap);
			// The simulated click shows the zoom controls and restarts their hide timer after
			// every redraw.
			imageIV.performClick();
		}
	}
	
	private void findViews(){
		imageIV = (ImageView) findViewById(R.id.image_iv);
		zoomControls = (ZoomControls) findViewById(R.id.zoom_controls_btn);
		
		imageIV.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.image_iv:
			zoomControls.setVisibility(View.VISIBLE);
			// Dropping the pending hide first means each tap starts a fresh four-second wait.
			handler.removeCallbacks(hideZoomControls);
			handler.postDelayed(hideZoomControls, 4000);
			break;
		default:
			break;
		}
	}

}
