/*
 * Uploads one image, named by the path in the "fileName" extra, with a title and an optional post
 * to the shared feed. onCreate shows the image and looks up the header views. A click on the
 * header's right button is handled in onClick, which builds the title, the share flag and the
 * share text and passes them to PhotoControl. The callback either closes the screen and reports
 * the points earned, or shows the server's message. While the request runs, the header progress
 * bar takes the right button's place.
 */
package com.welsatix.yxdr.activity;

import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.mobclick.android.MobclickAgent;
import com.welsatix.yxdr.Log;
import com.welsatix.yxdr.R;
import com.welsatix.yxdr.control.BaseCallback;
import com.welsatix.yxdr.control.PhotoControl;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AlbumUploadActivity extends BaseActivity implements View.OnKeyListener, View.OnClickListener
{
	private EditText						titleET;
	private ImageView						imageIV;
	private Button							addBtn;

	/**
	 * Titles are cut to this many characters by the text watcher set up in findViews.
	 */
	private final int						CONETNT_MAX_LENGTH	= 16;
	private String							fileName;
	private EditText						editText;
	private CheckBox						checkBox;

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		// Set before the content view is built so the keyboard opens with the screen, ready for
		// the title.
		this.getWindow( ).setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE );
		super.onCreate( savedInstanceState );
		setContentView( R.layout.album_upload );

		findViews( );
		
		// The extra is parsed as a Uri for the preview, and the same string is later sent
		// unchanged as the file to upload.
		fileName = getIntent( ).getStringExtra( "fileName" );
		imageIV.setImageURI( Uri.parse( fileName ) );
	}
	
	private void findViews( )
	{
		// Must run first: titleTV and rightBtn stay null until BaseActivity looks them up here.
		findHeaderViews( );
		titleET = (EditText)this.findViewById( R.id.title_et );
		imageIV = (ImageView)this.findViewById( R.id.image_iv );
		addBtn = (Button)this.findViewById( R.id.add_btn );
		
		titleTV.setText( "我的相册" );
		rightBtn.setVisibility( View.VISIBLE );
		
		titleET.setOnKeyListener( this );
		// rightBtn is the submit action; addBtn also reports clicks here, but onClick has no case
		// for its id, so a tap on it does nothing.
		rightBtn.setOnClickListener( this );
		addBtn.setOnClickListener( this );
		
		// 标题字数控制
		titleET.addTextChangedListener( new TextWatcher( )
		{
			
			@Override
			public void onTextChanged( CharSequence s, int start, int before, int count ){}
			
			@Override
			public void beforeTextChanged( CharSequence s, int start, int count, int after ){}
			
			@Override
			public void afterTextChanged( Editable s )
			{
				String content = s.toString( );
				int length = content.length( );
				// Long input is trimmed, not rejected: pasting 20 characters keeps the first 16
				// and puts the cursor at the end. setText calls this watcher again, but that pass
				// sees a length of 16 and stops.
				if ( length > CONETNT_MAX_LENGTH )
				{
					titleET.setText( content.substring( 0, CONETNT_MAX_LENGTH ) );
					titleET.setSelection( CONETNT_MAX_LENGTH );
				}
			}
		} );
		checkBox = (CheckBox) findViewById( R.id.checkbox_square );
		// Sharing to the feed starts switched on.
		checkBox.setChecked( true );
		editText = (EditText) findViewById( R.id.et_square );
	}

	@Override
	public boolean onKey( View v, int keyCode, KeyEvent event )
	{
		// Returning false lets the EditText handle every key as usual.
		return false;
	}

	@Override
	public void onClick( View v )
	{
	    switch ( v.getId( ) )
        {
            case R.id.right_btn:
                String content = titleET.getText( ).toString( );
                content = content.trim( );
                // A blank or whitespace-only title is replaced by today's date as eight digits:
                // year, month, then day.
                if ( TextUtils.isEmpty( content ) )
                {
                    SimpleDateFormat sdf = new SimpleDateFormat( "yyyyMMdd" );
                    content = sdf.format( new Date( ) );
                }
                showProgress( true );
                String type;
                String content_t;
                // The flag is sent as the string "true" or "false". When sharing with empty text a
                // default caption is sent; when not sharing, the text is sent empty.
                if (checkBox.isChecked()) {
                    type = "true";
                    content_t = editText.getText().toString().trim();
                    if (content_t.equals("") || content_t == null) {
                        content_t = "分享一张照片给大家看看！";
                    }
                } else {
                    type = "false";
                    content_t = "";
                }
                Log.e("cxs", "上传照片＝"+fileName);
                PhotoControl.getInstance().reqUploadPhoto(content, fileName, type, content_t, new BaseCallback()
				{

                    @Override
                    public void onSuccess(Object model) {
                        // On success the model is a string count of points awarded; "0" gets the
                        // plain message without points.
                        String str_ex = (String)model;
                        // finish only schedules the close, so the toast and the progress reset
                        // below still run.
                        finish( );
                        MobclickAgent.onEvent( AlbumUploadActivity.this, "photo_upload" );
                        if (!str_ex.equals("0")) {
                            showToast("成功上传相片，获得" + str_ex + "积分");
                        } else {
                            showToast("成功上传相片");
                        }
                        showProgress( false );
                    }

                    @Override
                    public void onFailed(BaseCallback.Status status, String message)
                    {
                        // Only server-exception failures show their message; for any other status
                        // the button simply comes back.
                        showServerToast( status , message);
                        showProgress( false );
                    }
                } );
                break;

            default:
                break;
        }
	}
	
}
