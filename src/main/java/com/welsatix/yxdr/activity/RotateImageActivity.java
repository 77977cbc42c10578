/*
 * Loads an image file, lets the user turn it in 90-degree steps, and returns the result as a newly
 * saved file. onCreate decodes the file named in the launching intent at a bounded size. Each
 * rotate press replaces imageBitmap with a rotated copy, so the steps add up. The OK button runs
 * saveResourceTask, which compresses the current bitmap to JPEG off the UI thread, stores it under
 * a fresh cache name and sends that name back through the intent as the activity result.
 */
package com.welsatix.yxdr.activity;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.welsatix.utils.ImageUtils;
import com.welsatix.utils.storage.ResourceStorage;
import com.welsatix.yxdr.Const;
import com.welsatix.yxdr.R;
import com.welsatix.yxdr.tools.LoadingDialog;

import java.io.ByteArrayOutputStream;

/**
 * 旋转图片
 */
public class RotateImageActivity extends BaseActivity implements View.OnClickListener{
	
	public static final String EXTRA_FILE_NAME = "fileName";

	private String fileName;
	private Matrix matrix;
	private Bitmap imageBitmap;
	
	private ImageButton okBtn;
	private ImageButton reverseRotateBtn, rotateBtn;
	private ImageView previewIV;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rotate_image);
		matrix = new Matrix();
		findViews();
		fileName = getIntent().getStringExtra(EXTRA_FILE_NAME);
		if(fileName != null){
			// A leading "/mnt" is cut off, e.g. "/mnt/sdcard/a.jpg" becomes "/sdcard/a.jpg".
			if(fileName.startsWith("/mnt")){
				fileName = fileName.substring(4);
			}
			//need to recyle
			imageBitmap = ImageUtils.getBitmap(720, 720, fileName);
			previewIV.setImageBitmap(imageBitmap);
		}
	}
	
	private byte[] Bitmap2Bytes(Bitmap bm){
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Encodes as JPEG at quality 60 into memory; the bytes are what ResourceStorage saves.
		bm.compress(Bitmap.CompressFormat.JPEG, 60, baos);
		return baos.toByteArray();
	}
	
	private void findViews(){
		findHeaderViews();
		titleTV.setText("九城游戏中心");
		
		previewIV = (ImageView) findViewById(R.id.preview_iv);
		reverseRotateBtn = (ImageButton) findViewById(R.id.reverse_rotate_btn);
		rotateBtn = (ImageButton) findViewById(R.id.rotate_btn);
		okBtn = (ImageButton) findViewById(R.id.ok_btn);
		reverseRotateBtn.setOnClickListener(this);
		rotateBtn.setOnClickListener(this);
		okBtn.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// If no bitmap was decoded, any button press shows an error and closes the screen.
		if(imageBitmap == null){
			showToast("图片异常！");
			finish();
			return;
		}
		switch (v.getId()) {
		case R.id.reverse_rotate_btn:
			// The matrix is reset so that each press adds exactly one step to the bitmap already
			// rotated; two presses of the rotate button give 180 degrees.
			matrix.reset();
			matrix.postRotate(-90);
			// createBitmap with a 90-degree matrix swaps width and height, e.g. 720x480 becomes
			// 480x720.
			imageBitmap = Bitmap.createBitmap(imageBitmap, 0, 0, imageBitmap.getWidth(), imageBitmap.getHeight(), matrix, true);
			previewIV.setImageBitmap(imageBitmap);
			break;
		case R.id.rotate_btn:
			matrix.reset();
			matrix.postRotate(90);
			imageBitmap = Bitmap.createBitmap(imageBitmap, 0, 0, imageBitmap.getWidth(), imageBitmap.getHeight(), matrix, true);
			previewIV.setImageBitmap(imageBitmap);
			break;
		case R.id.ok_btn:
			progressBar.setVisibility(View.VISIBLE);
			new saveResourceTask().execute();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Saves the rotated bitmap in the background. fileName doubles as the outcome: doInBackground
	 * sets it to the new cache name, or to null on failure, and onPostExecute reads it.
	 */
	class saveResourceTask extends AsyncTask<Void, Void, Void>{
		
		Dialog dialog;

		@Override
		protected void onPreExecute() {
			dialog = LoadingDialog.showDialog(RotateImageActivity.this, "请稍候...", true);
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The source path is replaced by a new cache name, so the original file is not written
			// over.
			fileName = Const.getPhotoCacheName();
			try {
				ResourceStorage.saveResource(fileName, Bitmap2Bytes(imageBitmap));
			} catch (Exception e) {
				e.printStackTrace();
				fileName = null;
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			dialog.dismiss();
			// On failure the caller gets RESULT_CANCELED and no file name.
			if(fileName == null){
				showToast("保存失败！");
				setResult(RESULT_CANCELED);
				finish();
				return;
			}
			// The launching intent is returned as the result once saving succeeded.
			getIntent().putExtra(EXTRA_FILE_NAME, fileName);
			setResult(RESULT_OK, getIntent());
			finish();
		}
	}

}
