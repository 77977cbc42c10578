/*
 * Shows one post, either a news item or a blog entry, with its author header, rich content with
 * clickable mention and topic spans, a paged comment list, and a comment box with an emoji grid.
 * init reads the post id and type from the intent. Each onResume requests page 1 through
 * getDetail, and the callback hands the model to setData on the UI thread. On page 1, setData
 * stores it and builds the header through setHeader, then creates or extends the comment adapter.
 * Scrolling to the end asks for the next page, with isRequesting and isLastPage limiting the
 * requests, and every successful comment or reply reloads page 1.
 */
package com.welsatix.yxdr.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.welsatix.ofhttp.OFHttpProxy;
import com.welsatix.ofhttp.internal.OpenFeintInternal;
import com.welsatix.ofhttp.resource.CurrentUser;
import com.welsatix.utils.DialogCreator;
import com.welsatix.utils.Encoding;
import com.welsatix.utils.ImageUtils;
import com.welsatix.utils.SoftInputUtils;
import com.welsatix.utils.UserLogs;
import com.welsatix.utils.UserLogs.Act;
import com.welsatix.yxdr.Log;
import com.welsatix.yxdr.R;
import com.welsatix.yxdr.control.BaseCallback;
import com.welsatix.yxdr.control.BaseCallback.Status;
import com.welsatix.yxdr.control.DashboardControl;
import com.welsatix.yxdr.control.ImageLoader;
import com.welsatix.yxdr.control.ImageLoader.DownloadCallback;
import com.welsatix.yxdr.control.ModelCallback;
import com.welsatix.yxdr.control.NewthingControl;
import com.welsatix.yxdr.dialog.RegistDialog;
import com.welsatix.yxdr.dialog.RegistDialog.LoginListener;
import com.welsatix.yxdr.model.At;
import com.welsatix.yxdr.model.Newthing;
import com.welsatix.yxdr.tools.FaceAdapter;
import com.welsatix.yxdr.view.HeaderAdapter;
import com.welsatix.yxdr.view.NetableSimpleAdapter;
import com.welsatix.yxdr.view.NetableSimpleAdapter.ItemOnClickListener;
import com.welsatix.yxdr.view.NetableSimpleAdapter.ItemSetters;

import java.util.List;
import java.util.Map;

/**
 * Acts as the click listener for its own buttons and avatar, the scroll listener for the comment
 * list and the item listener for the emoji grid, so each callback below dispatches on the view or
 * list involved.
 */
public class NewThingDetailsActivity extends BaseActivity implements OnClickListener, OnScrollListener,
        OnItemClickListener {

    /**
     * The type picks the page title, whether the delete button can appear, and which service
     * receives a new top-level comment.
     */
    public final static int TYPE_NEWTHING = 0;
    public final static int TYPE_BLOG = 1;

    /**
     * The id is read in init under the literal key "id" as a String extra and parsed with
     * Long.parseLong, so it must hold a decimal long or parsing throws NumberFormatException.
     */
    public final static String EXTRA_TYPE = "type";
    public final static String EXTRA_NEWTHING_ID = "id";

    /**
     * Dialog id handled by onCreateDialog.
     */
    private final int BIG_IMAGE_DIALOG = 0;

    private long id;
    private int type;
    /**
     * Assigned only when page 1 arrives, so it stays null until the first successful load and
     * handlers that read it must run after that.
     */
    private Newthing newthing;
    /**
     * Taken from OpenFeintInternal in init; onResume loads nothing while it is null.
     */
    private CurrentUser currentUser;

    private ListView listView;
    private EditText commentET;
    private TextView emptyTV;

    private GridView faceGrid;
    private Button okBtn, faceBtn;
    private TextView levelTV, nameTV, timeTV, contentTV, commentCountTV;
    private ImageView avatarIV, uploadIV, levelIconIV;

	/**
	 * FROM and TO are parallel: the map value under FROM[i] is bound to the view TO[i], e.g.
	 * "username" goes into name_tv and "body" into content_tv.
	 */
	private final String[] FROM = { "profile_picture_url", "username", "body", "time" };
	private final int[] TO = { R.id.avatar_iv, R.id.name_tv, R.id.content_tv, R.id.time_tv };
	private NetableSimpleAdapter<Map<String, String>> adapter;
	private FaceAdapter faceAdapter;

    private Handler handler;

    /**
     * Comments requested per page.
     */
    private final int PAGE_SIZE = 6;
    /**
     * Holds the last page that loaded successfully; it starts at 0, so the first request for
     * currentPage + 1 would be page 1.
     */
    private int currentPage;
    /**
     * Set once a page comes back with no comments, which stops further paging until a later page 1
     * load returns comments again.
     */
    private boolean isLastPage = false;
    /**
     * True while a detail request is in flight; getDetail ignores calls made meanwhile rather than
     * queueing them.
     */
    private boolean isRequesting = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// Keeps the soft keyboard hidden when the screen first opens, even though the comment box
    	// is on screen.
    	getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_thing_details);
        handler = new Handler();
        findViews();
        // init must follow findViews because it wires listeners onto the views found there.
        init();
        UserLogs.writeToCsv(Act.浏览新鲜事详细页);
        //新鲜事修改账号密码提醒
    	updateAccount();
    }
    
    /**
     * 新鲜事修改账号密码提醒
     */
    private void updateAccount() {
    	// When the current user has not set a password, a registration dialog opens; if the user
    	// cancels it, the activity closes.
    	if(!OFHttpProxy.getInstance().getCurrentUser().hasSetPassWord()){
    		RegistDialog rd = new RegistDialog(this, new LoginListener() {
			
				public void onSuccess() {
					
				}
			
				public void onFailed() {
					//注册取消，返回新鲜事主页面
					finish();
				}
			});
			rd.show();
    	}
	}

    /**
     * Runs after onCreate and again whenever the screen comes back to the foreground, so returning
     * from a profile or game page reloads the post and its first page of comments.
     */
    protected void onResume() {
        super.onResume();
        if (currentUser != null)
            getDetail(id, 1);
    };

    private void findViews() {
        findHeaderViews();
        faceGrid = (GridView) findViewById(R.id.face_grid);
        listView = (ListView) findViewById(android.R.id.list);
        // The header is added before any adapter is set on the list; the author fields looked up
        // below are found through the activity after this call.
        listView.addHeaderView(View.inflate(this, R.layout.new_thing_details_header, null));
        avatarIV = (ImageView) findViewById(R.id.avatar_iv);
        nameTV = (TextView) findViewById(R.id.name_tv);
        levelTV = (TextView) findViewById(R.id.level_tv);
        levelIconIV = (ImageView) findViewById(R.id.level_icon_iv);
        timeTV = (TextView) findViewById(R.id.time_tv);
        contentTV = (TextView) findViewById(R.id.content_tv);
        uploadIV = (ImageView) findViewById(R.id.upload_iv);
        commentET = (EditText) findViewById(R.id.comment_et);
        okBtn = (Button) findViewById(R.id.ok_btn);
        faceBtn = (Button) findViewById(R.id.face_btn);
        commentCountTV = (TextView) findViewById(R.id.comment_count_tv);
        emptyTV = (TextView) findViewById(R.id.empty_tv);
    }

    private void init() {
    	
        // Hidden until setHeader finds a picture URL on the post.
        uploadIV.setVisibility(View.GONE);
        listView.setOnScrollListener(this);
        okBtn.setOnClickListener(this);
        faceBtn.setOnClickListener(this);
        avatarIV.setOnClickListener(this);
        uploadIV.setOnClickListener(this);
        
	    faceAdapter = new FaceAdapter(this);
	    faceGrid.setAdapter(faceAdapter);
	    faceGrid.setOnItemClickListener(this);
	    faceGrid.setVisibility(View.GONE);
        commentET.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
                // Deleting the excess re-enters this callback with exactly 70 characters, which
                // passes the check, so it does not loop. An inserted face becomes a single
                // replacement character and so counts as one.
                if (s.toString().length() > 70) {
                    s.delete(70, s.length());
                    commentET.setSelection(70);
                }
            }
        });
        // Touching the comment box closes the emoji grid and brings up the keyboard; returning
        // false lets the EditText still handle the touch for focus and cursor placement.
        commentET.setOnTouchListener(new View.OnTouchListener() {
			
			public boolean onTouch(View v, MotionEvent event) {
				faceGrid.setVisibility(View.GONE);
				SoftInputUtils.showKeyboard(NewThingDetailsActivity.this, true);
				return false;
			}
		});

        id = Long.parseLong(getIntent().getStringExtra("id"));
        type = getIntent().getIntExtra(EXTRA_TYPE, TYPE_NEWTHING);
        currentUser = OpenFeintInternal.getInstance().getCurrentUser();
    }

    @Override
	public void onBackPressed() {
    	// Back closes an open emoji grid first; only a second press leaves the screen.
    	if(faceGrid.getVisibility() == View.VISIBLE){
    		faceGrid.setVisibility(View.GONE);
    	}else {
			super.onBackPressed();
		}
	}
    
    /**
     * Fetches the post with one page of comments; page 1 also refreshes the header.
     */
    private void getDetail(long id, final int page) {
        // A call made while a request is pending is dropped, so a fast scroll cannot send the same
        // page twice.
        if (!isRequesting) {
            progressBar.setVisibility(View.VISIBLE);
            isRequesting = true;
            Log.d("zqt", "getNewThingDetail:" + page);
            NewthingControl.getInstance().reqDetails(id, page, PAGE_SIZE, new ModelCallback() {
                
                public void onSuccess(Object model) {
                    Log.d("zqt", "model:" + model);
                    progressBar.setVisibility(View.GONE);
                    if (model != null)
                        setData(page, model);
                    isRequesting = false;
                    // currentPage moves only on success, even when the model is null. After page 2
                    // succeeds, currentPage is 2 and the next bottom scroll asks for page 3; after
                    // a failure it stays put, so the next scroll retries the same page.
                    currentPage = page;
                }
                
                public void onFailed(Status status, String message) {
                    Log.d("zqt", message);
                    progressBar.setVisibility(View.GONE);
                    isRequesting = false;
                    showServerToast(status, message);
                }
                
                // Cached results are ignored; the screen waits for the live response.
                public void cacheCall(Object cacheModel) {
                }
            });
        }
    }

    /**
     * Fills the header from newthing, so it must run only after page 1 has stored it.
     */
    private void setHeader() {
        nameTV.setText(newthing.getUserName());
        ImageUtils.setImageView(avatarIV, newthing.getUserIcon(), this);
        ImageUtils.setImageView(levelIconIV, newthing.getUserLevelIcon(), this);
        
        if (!TextUtils.isEmpty(newthing.getPictureUrl())) {
            uploadIV.setVisibility(View.VISIBLE);
            ImageUtils.setImageView(uploadIV, newthing.getPictureUrl(), this);
        }
        timeTV.setText(newthing.getTime());
        // The content is HTML whose face tags become images via the image getter; wrapping it in a
        // SpannableString allows click spans to be attached to it.
        SpannableString contentSpannableString = new SpannableString(Html.fromHtml(newthing.getContent(), FaceAdapter
                .getImageGetter(), null));
        
        // Each mention span covers the first place its source text appears in the rendered text.
        // For example, source "@Tom" found at index 5 gives a span from 5 to 9. A name mentioned
        // twice gets both spans on the first occurrence.
        for (At at: newthing.getAts()) {
            int start = contentSpannableString.toString().indexOf(at.getSource());
            contentSpannableString.setSpan(new AtClickSpan(at.getUserId()), start, start + at.getSource().length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        for (At at: newthing.getShijian()) {
            // Topic spans are matched case-insensitively by upper-casing both the content and the
            // source. The span length comes from the source, and the span passes the id from
            // getUserId together with the source text.
            int start = contentSpannableString.toString().toUpperCase().indexOf(at.getSource().toUpperCase());
            Log.e("cxs", "at.getSource()="+at.getSource());
            Log.e("cxs", "text="+contentSpannableString.toString());
            Log.e("cxs", "start"+start);
            Log.e("cxs", "end"+at.getSource().length());
            contentSpannableString.setSpan(new ShijianClickSpan(at.getUserId(),at.getSource()), start, at.getSource().length()+start,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        
        contentTV.setText(contentSpannableString);
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpans.
        contentTV.setMovementMethod(LinkMovementMethod.getInstance());
        commentCountTV.setText(newthing.getReviewCount() + "条评论");
        levelTV.setText("Lv." + newthing.getUserLevel());
        // A header-only adapter is set so the header shows even when there are no comments;
        // setData replaces it with the comment adapter when page 1 has rows.
        listView.setAdapter(new HeaderAdapter());
        
        if (type == TYPE_BLOG) {
            // Only the author of a blog sees the right button, which deletes the blog after a
            // confirmation dialog.
            if (newthing.getUserId().equals(currentUser.userID())) {
                titleTV.setText("我的日志");
                rightBtn.setVisibility(View.VISIBLE);
                rightBtn.setOnClickListener(this);
            } else {
                titleTV.setText("Ta的日志");
            }
        } else {
            titleTV.setText("新鲜事");
        }
        // The empty-state text depends only on this page 1 list.
        if (newthing.getCommentsList().size() == 0) {
            emptyTV.setVisibility(View.VISIBLE);
        } else {
            emptyTV.setVisibility(View.GONE);
        }
        LinearLayout app_ln = (LinearLayout) findViewById(R.id.app_ln);
        // The app block appears only when the post's map carries an app_id. Tapping it opens the
        // game detail screen with that id, and its icon, name and category come from the same map.
        if(newthing.getmap().get("app_id")!=null){
        	Log.e("cxs","aaaaaa");
        	 app_ln.setVisibility(View.VISIBLE);
             final ImageView app_icon = (ImageView) findViewById(R.id.app_icon);
             TextView app_name = (TextView) findViewById(R.id.app_name);
             TextView app_type = (TextView) findViewById(R.id.app_type);
             app_ln.setOnClickListener(new OnClickListener() {
 				
 				@Override
 				public void onClick(View v) {
 					MobclickAgent.onEvent(NewThingDetailsActivity.this, "newthing_gamedetail");
 					String id=newthing.getmap().get("app_id");
 					Intent intent=new Intent();
 					intent.setClass(NewThingDetailsActivity.this, GameDetailActivity.class);
 					intent.putExtra("game_id", id);
 					startActivity(intent);
 				}
 			});
             ImageLoader.downLoad(newthing.getmap().get("app_icon"), new DownloadCallback() {
 				
 				@Override
 				public void onSuccess(final String filePath) {
 					// The handler was created on the main thread in onCreate, so posting through
 					// it updates the icon on the main thread, whatever thread reports the finished
 					// download.
 					handler.post(new Runnable() {
 						
 						@Override
 						public void run() {
 							app_icon.setImageURI(Uri.parse(filePath));
 						}
 					});
 				}
 				
 				@Override
 				public void onFailed(int responseCode, String errorMessage) {
 					
 				}
 			});
             app_name.setText((CharSequence) newthing.getmap().get("app_name"));
             app_type.setText((CharSequence) newthing.getmap().get("category"));
        }else{
        	app_ln.setVisibility(View.GONE);
        }
    }

    /**
     * Applies a loaded page on the UI thread. For example, page 1 with 6 comments builds a new
     * adapter, page 2 with 3 comments appends them, and page 3 with none sets isLastPage, which
     * stops further requests.
     */
    private void setData(final int page, final Object model) {
        runOnUiThread(new Runnable() {
            
            public void run() {
                // Only page 1 replaces newthing and rebuilds the header; later pages contribute
                // their comments alone.
                if (page == 1) {
                    newthing = (Newthing) model;
                    setHeader();
                }
                List<Map<String, String>> comments = ((Newthing) model).getCommentsList();
                // An empty page ends paging before any adapter work, so an empty page 1 leaves the
                // header-only adapter in place.
                if (comments == null || comments.size() == 0) {
                    isLastPage = true;
                    return;
                }
                isLastPage = false;
                Log.d("zqt", "page: " + page);
                // Pages start at 1, so this matches the page == 1 case above and builds a fresh
                // adapter, dropping the rows of any earlier load.
                if (page <= 1) {
                    adapter = new NetableSimpleAdapter<Map<String, String>>(NewThingDetailsActivity.this, comments, R.layout.new_thing_details__listitem, FROM, TO);
                    adapter.setOnClickListener(new ItemOnClickListener() {
                        
                        public void onClick(View v, int position) {
                            switch (v.getId()) {
                            case R.id.avatar_iv:
                                Intent intent = new Intent(NewThingDetailsActivity.this,
                                        TaSpaceActivity.class);
                                // The commenter's user_id from the row map opens their profile.
                                intent.putExtra("id", (String) ((Map) adapter.getItem(position)).get("user_id"));
                                startActivity(intent);
                                break;
                            case R.id.comment_btn:
                                showCommentDialog(position);
                                break;
                            }
                        }
                    }, R.id.avatar_iv, R.id.comment_btn);
                    adapter.setItemSettings(new ItemSetters() {
                        
                        public void setting(View v, int position) {
                            TextView contentTV = (TextView) v.findViewById(R.id.content_tv);
                            // Takes the text already in the row's content view and re-renders it
                            // as HTML, so face tags in a comment show as images.
                            contentTV.setText(Html.fromHtml(contentTV.getText().toString(), FaceAdapter.getImageGetter(), null));
                        }
                    });
                    // The adapter is given the list's header count, since positions in the list
                    // include the header row.
                    adapter.setHeaderViewCount(listView.getHeaderViewsCount());
                    listView.setAdapter(adapter);
                } else {
                    // Later pages are added to the existing adapter.
                    adapter.addItems(comments);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Opens a reply dialog for the comment at the given position. The dialog's own EditText and
     * emoji grid shadow the activity fields inside this method, which is why the cancel handler
     * names the activity field explicitly.
     */
    private void showCommentDialog(int position) {
        final Map<String, String> map = (Map<String, String>) adapter.getItem(position);
        final Dialog dialog = new Dialog(this, R.style.dialog);
        dialog.setContentView(R.layout.newthing_comment_dialog);
        DialogCreator.setDimAmount(dialog, 0.5f);
        final EditText commentET = (EditText) dialog.findViewById(R.id.comment_et);
        final GridView faceGrid = (GridView) dialog.findViewById(R.id.face_grid);
        final FaceAdapter faceAdapter = new FaceAdapter(this);
        
        commentET.setOnTouchListener(new View.OnTouchListener() {
			
			public boolean onTouch(View v, MotionEvent event) {
				faceGrid.setVisibility(View.GONE);
				return false;
			}
		});
        
        faceGrid.setAdapter(faceAdapter);
        faceGrid.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Appends the selected face at the end of the reply as an image span built from
                // its img tag.
                commentET.append(Html.fromHtml(Encoding.getImgTag((int) faceAdapter.getItemId(position)), FaceAdapter.getImageGetter(), null));
            }
        });
        dialog.findViewById(R.id.face_btn).setOnClickListener(new View.OnClickListener() {
            
            public void onClick(View v) {
                if (faceGrid.getVisibility() == View.VISIBLE) {
                    faceGrid.setVisibility(View.GONE);
                } else {
                	// When the grid opens, the keyboard call is delayed 100 ms through the
                	// handler, while the grid becomes visible at once.
                	handler.postDelayed(new Runnable() {
						
						public void run() {
							SoftInputUtils.showKeyboard(NewThingDetailsActivity.this, commentET, false);
						}
					}, 100);
                	faceGrid.setVisibility(View.VISIBLE);
                }
            }
        });
        dialog.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            
            public void onClick(View v) {
                dialog.dismiss();
                handler.postDelayed(new Runnable() {
					
					public void run() {
						SoftInputUtils.showKeyboard(NewThingDetailsActivity.this, NewThingDetailsActivity.this.commentET, false);
					}
				}, 100);
            }
        });
        ((TextView) dialog.findViewById(R.id.name_tv)).setText("回复" + map.get("username"));
        commentET.addTextChangedListener(new TextWatcher() {
            
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            
            public void afterTextChanged(Editable s) {
                // Same 70-character cap as the main comment box; trimming to exactly 70 passes the
                // check on re-entry.
                if (s.toString().length() > 70) {
                    s.delete(70, s.length());
                    commentET.setSelection(70);
                }
            }
        });
        dialog.findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
            
            public void onClick(View v) {
                String content = commentET.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                	showToast("写点什么吧");
                } else if (type == TYPE_NEWTHING) {
                    progressBar.setVisibility(View.VISIBLE);
                    // The typed text, face spans included, is turned back into HTML with
                    // Html.toHtml and then filtered. The replied comment's id goes as the third
                    // argument, and success reloads page 1 and closes the dialog.
                    NewthingControl.getInstance().publishedNewThingComment(id, Encoding.filterHtml(Html.toHtml(commentET.getText())), map.get("id"), new BaseCallback() {

                        public void onSuccess(Object model) {
                            progressBar.setVisibility(View.GONE);
                            getDetail(id, 1);
                            SoftInputUtils.showKeyboard(NewThingDetailsActivity.this, commentET, false);
                            showToast("回复成功！");
                            dialog.dismiss();
                        }
                        
                        public void onFailed(Status status, String message) {
                            progressBar.setVisibility(View.GONE);
                            showServerToast(status, message);
                        }
                    });
                }
            }
        });
        dialog.show();
        // The keyboard request waits 100 ms after show so that it reaches the dialog's EditText.
        handler.postDelayed(new Runnable() {
			
			public void run() {
				SoftInputUtils.showKeyboard(NewThingDetailsActivity.this, commentET, true);
			}
		}, 100);
    }

    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.avatar_iv:
            // The avatar does nothing until page 1 has loaded the post.
            if (newthing == null)
                break;
            Intent intent = new Intent(this, TaSpaceActivity.class);
            intent.putExtra("id", newthing.getUserId());
            startActivity(intent);
            break;
        case R.id.ok_btn:
            String content = commentET.getText().toString().trim();
            if (TextUtils.isEmpty(content)) {
            	showToast("写点什么吧");
            } else {
                progressBar.setVisibility(View.VISIBLE);
                if (type == TYPE_NEWTHING) {
                    // A null third argument sends a top-level comment rather than a reply.
                    NewthingControl.getInstance().publishedNewThingComment(id, Encoding.filterHtml(Html.toHtml(commentET.getText())), null, new BaseCallback() {

                        public void onSuccess(Object model) {
                            progressBar.setVisibility(View.GONE);
                            getDetail(id, 1);
                            SoftInputUtils.hideSoftInput(NewThingDetailsActivity.this);
                            faceGrid.setVisibility(View.GONE);
                    		// The success model is read as a String of points earned: "0" gives
                    		// the plain message, and any other value, e.g. "5", is shown in the
                    		// toast as points gained.
                    		String str_ex=(String)model;
                    		 if(!str_ex.equals("0"))
             	            {
 				                showToast("评论成功，获得" + str_ex+"积分");
 				            }else{
 				            	showToast("评论成功！");
 				            }
                            commentET.setText("");
                        }
                        
                        public void onFailed(Status status, String message) {
                            progressBar.setVisibility(View.GONE);
                            showServerToast(status, message);
                        }
                    });
                } else {
                    // Blog comments go through a different service, which takes the id as a String
                    // and takes no parent comment.
                    DashboardControl.getInstance().publishedBlogComment(id + "", Encoding.filterHtml(Html.toHtml(commentET.getText())), new BaseCallback() {
                        
                        public void onSuccess(Object model) {
                            progressBar.setVisibility(View.GONE);
                            getDetail(id, 1);
                            SoftInputUtils.hideSoftInput(NewThingDetailsActivity.this);
                            faceGrid.setVisibility(View.GONE);
                            showToast("评论成功！");
                            commentET.setText("");
                        }
                        
                        public void onFailed(Status status, String message) {
                            progressBar.setVisibility(View.GONE);
                            showServerToast(status, message);
                        }
                    });
                }
            }
            break;
        case R.id.right_btn:
            DialogCreator.createAlertDialog(this, "删除日志", "亲，确认删除这篇日记了?", new DialogInterface.OnClickListener() {
                
                public void onClick(DialogInterface dialog, int which) {
                    // The deletion request is sent only after the confirmation is accepted;
                    // success closes the screen.
                    DashboardControl.getInstance().reqDeleteBlog(id + "", new BaseCallback() {
                        
                        public void onSuccess(Object model) {
                            showToast("删除成功");
                            finish();
                        }
                        
                        public void onFailed(Status status, String message) {
                            showServerToast(status, message);
                        }
                    });
                }
            }).show();
            break;
        case R.id.face_btn:
        	if(faceGrid.getVisibility() == View.VISIBLE){
        		faceGrid.setVisibility(View.GONE);
        	}else {
				// The grid becomes visible 100 ms after the keyboard call, through the handler.
				SoftInputUtils.showKeyboard(this, false);
				handler.postDelayed(new Runnable() {
	        		
	        		public void run() {
	        			faceGrid.setVisibility(View.VISIBLE);
	        		}
	        	}, 100);
			}
        	break;
        case R.id.upload_iv:
        	Intent i = new Intent(this, ScaleImageActivity.class);
        	// The picture view is shown only after setHeader found a picture URL, so newthing is
        	// set by the time this runs.
        	i.putExtra("fileName", newthing.getPictureUrl());
            startActivity(i); 
            break;
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
        case BIG_IMAGE_DIALOG:
            String fileName = newthing.getPictureUrl();
            if (fileName.contains("http://")) {
                fileName = ImageLoader.getLocalPath(fileName);
            }
            dialog = DialogCreator.createScalePicDialog(this, fileName);
            break;
        }
        return dialog;
    }
    
    // 点击自定义表情的添加
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Appends the face at the end of the text, not at the cursor.
		commentET.append(Html.fromHtml(Encoding.getImgTag((int) faceAdapter.getItemId(position)), FaceAdapter
				.getImageGetter(), null));
	}

    /**
     * Scroll events go to the comment adapter first, then drive paging.
     */
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (adapter != null) {
            adapter.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        // The next page is requested when the last item is visible. For example, with 1 header and
        // 6 comments totalItemCount is 7, so firstVisibleItem 2 plus 5 visible items reaches it.
        // Before any adapter is set totalItemCount is 0, so nothing is requested.
        if (totalItemCount > 0 && (firstVisibleItem + visibleItemCount == totalItemCount) && !isRequesting) {
            if (!isLastPage) {
                getDetail(id, currentPage + 1);
            }
        }
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (adapter != null) {
            adapter.onScrollStateChanged(view, scrollState);
        }
    }
    
    /**
     * Click span for a topic: it opens ShijianActivity with the id as a String and the matched
     * source text under both "name" and "pub_name".
     */
    private class ShijianClickSpan extends ClickableSpan {
    	
    	private String name;

        private long id;

        public ShijianClickSpan(long id, String name) {
            this.id = id;
            this.name=name;
        }

        @Override
        public void onClick(View widget) {
        	Log.e("cxs", "事件id="+id);
        	Intent intent=new Intent();
        	intent.setClass(NewThingDetailsActivity.this, ShijianActivity.class);
        	intent.putExtra("id", String.valueOf(id));
        	intent.putExtra("name", name);
        	intent.putExtra("pub_name", name);
        	startActivity(intent);
        }
    }
    
    /**
     * Click span for a mention: it opens the same profile screen as the avatar, passing the user
     * id as a String under "id".
     */
    private class AtClickSpan extends ClickableSpan {

        long userId;

        public AtClickSpan(long userId) {
            this.userId = userId;
        }

        @Override
        public void onClick(View widget) {
            Intent intent = new Intent(NewThingDetailsActivity.this, TaSpaceActivity.class);
            intent.putExtra("id", userId + "");
            startActivity(intent);
        }
    }
}
