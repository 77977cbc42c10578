/*
 * Shows the detail page of one game, picked by the game id in the launching intent. The page has a
 * header, small and big screenshots, a description, a list of players, a props grid, and a single
 * button that downloads, installs or launches the game. onCreate wires the views in init, and then
 * netrequest fetches one response map that fills the top, middle and bottom sections in that
 * order. onResume fetches the same data again, rebuilds only the player panel and refreshes the
 * button. The button state comes from OriginGameDB when the package is installed, and otherwise
 * from SharedPreferences keyed by the static DOWNLOAD_URL. The DownloadManager callbacks
 * onDownloadOver and progress move that state forward on the UI thread. Screenshot downloads
 * report back per index, and each adapter is built only once every download in its list has
 * reported success or failure.
 */
package com.welsatix.yxdr.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.weltalin.asxhl2007.utils.resumingdownload.DownloadManager;
import cn.weltalin.asxhl2007.utils.resumingdownload.DownloadState;
import cn.weltalin.asxhl2007.utils.resumingdownload.DownloadStateListener;

import com.mobclick.android.MobclickAgent;
import com.welsatix.database.OriginGameDB;
import com.welsatix.utils.LauncherUtil;
import com.welsatix.utils.UserLogs;
import com.welsatix.utils.storage.AppStorage;
import com.welsatix.yxdr.Const;
import com.welsatix.yxdr.Log;
import com.welsatix.yxdr.R;
import com.welsatix.yxdr.control.BaseCallback;
import com.welsatix.yxdr.control.GameInfoControl;
import com.welsatix.yxdr.control.ImageLoader;
import com.welsatix.yxdr.control.ModelCallback;
import com.welsatix.yxdr.control.PlayControl;
import com.welsatix.yxdr.control.SearchFriendControl;
import com.welsatix.yxdr.tools.MovieLayout;
import com.welsatix.yxdr.view.NetableSimpleAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registers itself as the download listener so the manager's progress and completion callbacks
 * land here. It also acts as the click listener for the buttons and collapsible rows, with onClick
 * dispatching on the view id.
 */
public class OriginalGameActivity extends Activity implements DownloadStateListener, View.OnClickListener {

    /**
     * Download states 0 to 3, stored as ints in the preferences. STATE_UNDOWNLOAD is also the
     * default when nothing has been stored for the current URL.
     */
    public static final int STATE_UNDOWNLOAD = 0;
    private final int STATE_DOWNLOADED = 1;
    private final int STATE_INSTALLED = 2;
    private final int STATE_DOWNLOADING = 3;
    /**
     * Static, so it is shared by every instance of this activity. It is first filled from
     * OriginGameDB in netrequest and then replaced by the response's package_identifier in
     * setTopDate. It names both the downloaded file under DOWNLOADED_PATH and the app that
     * LauncherUtil starts.
     */
    public static String packageName;
    private DownloadManager downloadManager;
    private LinearLayout downloadLL;
    private Button downloadBtn, cancelBtn;
    private TextView progressTV;
    private ProgressBar progressBar;
    private final boolean isRequesting = false;
    private final boolean isLastPage = false;
    private int currentPage;
    private ImageView top_img_back, top_img_icon, game_arrow, heplay_arrow;
    private RatingBar top_rb;
    private MovieLayout movieLayout;
    private TextView top_tx_name, top_tx_play, middle_game_info;
    private LinearLayout origin_game_ln, origin_heplay_ln, ln_bos;
    /**
     * Local file paths of the big screenshots, in the same order as list_big. A slot stays null
     * when its download failed. The array is allocated on the first expansion of the details
     * panel.
     */
    private String[] str;
    /**
     * Local file paths of the small screenshots, in the same order as list_small, with null for a
     * failed download. The array is allocated in setMiddleDate.
     */
    private String[] str_small;
    /**
     * Grows by one for each small screenshot callback, success or failure. Its size is compared
     * with list_small to tell when every download has reported.
     */
    List<String> img_small = new ArrayList<String>();
    /**
     * Counts big screenshot callbacks in the same way, against list_big.
     */
    List<String> img_big = new ArrayList<String>();
    private LinearLayout origin_game_ln_img, origin_game_ln_info, origin_heplay_ln_img, origin_heplay_ln_info;
    private GridView gd_props, gd_heplay;
    LinearLayout ln_porops;
    private Context context;
    /**
     * Set once the big screenshot downloads have been started, so that later expansions of the
     * details panel only toggle visibility instead of downloading again.
     */
    private boolean origin_game_ln_ispress = false;
    /**
     * Set once the player panel has been built on expansion. netrequest_onresume rebuilds that
     * panel without checking this flag.
     */
    private boolean origin_heplay_ln_ispress = false;
    MovieAdapter adapter;
    private Gallery gallery;
    private Matrix matrix;
    private Handler handler;
    HashMap<String, String> map_top;
    /**
     * Directory prefix for the downloaded package. The full path is this value with packageName
     * appended directly, and no separator is added here.
     */
    public static final String DOWNLOADED_PATH = Const.sdFileRoot;
    /**
     * Static URL of the current game's package. It is the key for the stored download state and
     * for the manager's per-URL state and progress maps. It is set in setTopDate and put back from
     * this instance's downloadUrl in onResume.
     */
    public static String DOWNLOAD_URL = "";
    private String downloadUrl = "";
    private String game_id;
    List<Map<String, String>> wordlist = new ArrayList<Map<String, String>>();
    List<Map<String, String>> wordlist1 = new ArrayList<Map<String, String>>();
    private Button bt_checkin;
    /**
     * Intent extra that carries the game id. netrequest and netrequest_onresume both read it.
     */
    public static final String EXTRA_GAME_ID = "game_id";
    List<HashMap<String, String>> list_small = new ArrayList<HashMap<String, String>>();
    List<HashMap<String, String>> list_big = new ArrayList<HashMap<String, String>>();
    List<Map<String, String>> list_heplay = new ArrayList<Map<String, String>>();
    /**
     * Replaced by the response's boss map in setMiddleDate. Its id is what the boss row passes to
     * TaSpaceActivity.
     */
    HashMap<String, String> map_boss = new HashMap<String, String>();
    List<HashMap<String, String>> list_props = new ArrayList<HashMap<String, String>>();
    public SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.original_game);
        matrix = new Matrix();
        context = this;
        handler = new Handler();
        // The preferences must exist before netrequest, because the response callback calls
        // getGameState, which reads them.
        preferences = getSharedPreferences("OriginalGameActivity", MODE_PRIVATE);
        // init has to run first: the response and download callbacks write into the views it
        // finds, and they post through the handler created above.
        init();
        netrequest();
        // Logs one page view to the CSV log for every creation of the activity.
        UserLogs.writeToCsv(UserLogs.Act.浏览原创游戏页);

    }

    private void init() {
        // Gets the shared DownloadManager and registers this activity for its callbacks. Without
        // the listener, the state would never advance past downloading.
        downloadManager = DownloadManager.getInstance(this, null);
        downloadManager.setDownloadListener(this);

        downloadLL = (LinearLayout) findViewById(R.id.download_ll);
        progressTV = (TextView) findViewById(R.id.progress_tv);
        progressBar = (ProgressBar) findViewById(R.id.progress_horizontal);

        downloadBtn = (Button) findViewById(R.id.download_btn);
        cancelBtn = (Button) findViewById(R.id.cancel_btn);
        bt_checkin = (Button) findViewById(R.id.bt_top_signin);

        downloadBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
        bt_checkin.setOnClickListener(this);
        gallery = (Gallery) findViewById(R.id.origin_gallery);

        // Tapping any big screenshot collapses the details panel back to the thumbnail strip and
        // points the arrow down.
        gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                origin_game_ln_info.setVisibility(View.GONE);
                origin_game_ln_img.setVisibility(View.VISIBLE);
                game_arrow.setBackgroundResource(R.drawable.original_cross_down);
            }
        });

        /*******
         * 顶部
         *******/
        top_img_back = (ImageView) findViewById(R.id.original_top_back);
        top_img_icon = (ImageView) findViewById(R.id.original_top_icon);
        top_tx_name = (TextView) findViewById(R.id.original_top_name);
        top_rb = (RatingBar) findViewById(R.id.original_top_rb);
        top_tx_play = (TextView) findViewById(R.id.original_top_tx_1);
        /*******
         * 游戏介绍
         *******/
        middle_game_info = (TextView) findViewById(R.id.original_game_middleinfo);
        /*******
         * 详情
         *******/
        game_arrow = (ImageView) findViewById(R.id.origin_game_arrow);
        heplay_arrow = (ImageView) findViewById(R.id.original_heplay_arrow);
        origin_game_ln = (LinearLayout) findViewById(R.id.original_game_ln);
        origin_game_ln_img = (LinearLayout) findViewById(R.id.origin_game_ln_img);
        origin_game_ln_info = (LinearLayout) findViewById(R.id.origin_game_ln_info);
        origin_game_ln.setOnClickListener(this);
        middle_game_info.setOnClickListener(this);
        origin_heplay_ln = (LinearLayout) findViewById(R.id.original_heplay_fm);
        origin_heplay_ln_img = (LinearLayout) findViewById(R.id.original_heplay_ln_img);
        origin_heplay_ln_info = (LinearLayout) findViewById(R.id.original_heplay_ln_info);
        origin_heplay_ln.setOnClickListener(this);
        ln_bos = (LinearLayout) findViewById(R.id.original_boos_ln);
        ln_bos.setOnClickListener(this);
        movieLayout = (MovieLayout) findViewById(R.id.movieLayout);
        // Selecting a thumbnail toggles the details panel in the same way as the details row in
        // onClick, but records no analytics event.
        movieLayout.setOnSelectOnclickListener(new MovieLayout.OnSelectOnclickListener() {

            @Override
            public void OnSelectOnclic(View v, int position) {

                if (origin_game_ln_info.getVisibility() == View.GONE) {

                    origin_game_ln_info.setVisibility(View.VISIBLE);
                    origin_game_ln_img.setVisibility(View.GONE);
                    game_arrow.setBackgroundResource(R.drawable.original_cross_up);
                    if (origin_game_ln_ispress == false) {
                        // The array is sized from list_big. Each callback posts to the handler, so
                        // bigScreenshotFinished runs on the main thread. A failure reports null,
                        // so the count can still reach the total.
                        str = new String[list_big.size()];
                        for (int i = 0; i < list_big.size(); i++) {
                            final int index = i;
                            ImageLoader.downLoad(list_big.get(i).get("icon"), new ImageLoader.DownloadCallback() {

                                @Override
                                public void onSuccess(final String filePath) {
                                    handler.post(new Runnable() {

                                        @Override
                                        public void run() {
                                            bigScreenshotFinished(index, filePath);
                                        }
                                    });
                                }

                                @Override
                                public void onFailed(int responseCode, String errorMessage) {
                                    handler.post(new Runnable() {

                                        @Override
                                        public void run() {
                                            bigScreenshotFinished(index, null);
                                        }
                                    });
                                }
                            });
                        }
                        // Set right after the downloads are queued, not when they finish, so a
                        // quick second tap does not start them again.
                        origin_game_ln_ispress = true;
                    }

                } else {
                    origin_game_ln_info.setVisibility(View.GONE);
                    origin_game_ln_img.setVisibility(View.VISIBLE);
                    game_arrow.setBackgroundResource(R.drawable.original_cross_down);
                }
            }
        });
        /*******
         * 小伙伴一起玩
         *******/
        gd_heplay = (GridView) findViewById(R.id.original_gd_heplay);
        // Tapping a player avatar expands or collapses the player panel. The first expansion
        // replaces the panel's contents with a Mylayout built from list_heplay.
        gd_heplay.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (origin_heplay_ln_info.getVisibility() == View.GONE) {
                    origin_heplay_ln_info.setVisibility(View.VISIBLE);
                    origin_heplay_ln_img.setVisibility(View.GONE);
                    heplay_arrow.setBackgroundResource(R.drawable.original_cross_up);
                    if (origin_heplay_ln_ispress == false) {
                        Mylayout mylayout = new Mylayout(context, list_heplay);
                        // Clearing first keeps exactly one Mylayout in the panel, even if
                        // netrequest_onresume has already added one.
                        origin_heplay_ln_info.removeAllViews();
                        origin_heplay_ln_info.addView(mylayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                        origin_heplay_ln_ispress = true;
                    }

                } else {

                    origin_heplay_ln_info.setVisibility(View.GONE);
                    origin_heplay_ln_img.setVisibility(View.VISIBLE);
                    heplay_arrow.setBackgroundResource(R.drawable.original_cross_down);

                }
            }
        });
        /*******
         * 道具
         *******/
        gd_props = (GridView) findViewById(R.id.original_gd_props);
        // Any prop in the grid opens the mall with this game's id, exactly like tapping the props
        // row.
        gd_props.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MobclickAgent.onEvent(OriginalGameActivity.this, "original_game_prop_exchange");
                Intent intent = new Intent();
                intent.setClass(context, MallActivity.class);
                intent.putExtra("game_id", game_id);
                intent.putExtra("game_type", "type");
                startActivity(intent);
            }
        });

        ln_porops = (LinearLayout) findViewById(R.id.original_props_ln);
        ln_porops.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Points the shared static back at this instance's URL before the state lookup below uses
        // it as the preferences key.
        DOWNLOAD_URL = downloadUrl;
        // Fetches the game again, which in the shown code only refreshes the player panel. The
        // button update below does not wait for it.
        netrequest_onresume();
        int gameState = getGameState();
        Log.e("cxs", "onResume_gameState=" + gameState);
        // Maps the state to the button and progress row. While downloading, the progress row
        // replaces the button. Unlike setTopDate, the installed state here shows the plain launch
        // label.
        switch (gameState) {
        case STATE_UNDOWNLOAD:
            downloadBtn.setText("下载");
            downloadLL.setVisibility(View.GONE);
            downloadBtn.setVisibility(View.VISIBLE);
            break;
        case STATE_DOWNLOADED:
            downloadBtn.setText("安装");
            downloadLL.setVisibility(View.GONE);
            downloadBtn.setVisibility(View.VISIBLE);
            break;
        case STATE_INSTALLED:
            downloadBtn.setText("启动");
            downloadLL.setVisibility(View.GONE);
            downloadBtn.setVisibility(View.VISIBLE);
            break;
        case STATE_DOWNLOADING:
            downloadLL.setVisibility(View.VISIBLE);
            downloadBtn.setVisibility(View.GONE);
            break;
        }

    }

    /**
     * Returns STATE_INSTALLED whenever OriginGameDB reports packageName as present, whatever value
     * is stored. Otherwise it returns the stored int for DOWNLOAD_URL, or 0 if nothing is stored.
     * For example, after a successful download the stored 1 gives the install label, and once the
     * package appears in the database the result becomes 2.
     */
    public int getGameState() {
        int state = 0;
        if (OriginGameDB.checkExist(packageName)) {
            state = STATE_INSTALLED;
        } else {
            state = preferences.getInt(DOWNLOAD_URL, STATE_UNDOWNLOAD);
        }
        Log.e("cxs", "现在的状态＝" + state);
        return state;
    }

    public void setGameState(int state) {
        // commit writes synchronously, so the value is already stored when a later getGameState
        // reads it.
        preferences.edit().putInt(DOWNLOAD_URL, state).commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.download_btn:
            // The state is read fresh on each click, so a package installed outside this screen
            // shows up as installed here.
            int gameState = getGameState();
            if (gameState == STATE_UNDOWNLOAD) {
                // The progress row is shown and the downloading state stored before the download
                // starts, so a resumed activity also shows progress. An IOException puts both
                // back.
                downloadLL.setVisibility(View.VISIBLE);
                downloadBtn.setVisibility(View.GONE);
                setGameState(STATE_DOWNLOADING);
                Log.d("zqt", "download url: " + DOWNLOAD_URL);
                Log.d("zqt", "download path: " + DOWNLOADED_PATH + packageName);
                try {
                    downloadManager.download(DOWNLOAD_URL, DOWNLOADED_PATH + packageName, 1, true);
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.d("zqt", "" + e);
                    setGameState(STATE_UNDOWNLOAD);
                    downloadLL.setVisibility(View.GONE);
                    downloadBtn.setVisibility(View.VISIBLE);
                }

                // Records the target file path under the package name in AppStorage.
                AppStorage.getInstance().putValue(packageName, DOWNLOADED_PATH + packageName);
            } else if (gameState == STATE_DOWNLOADED) {
                // Opens the package installer for the downloaded file through ACTION_VIEW with the
                // Android package MIME type. The state is then reset to 0, so the next resume
                // shows the download label unless the database by then reports the game installed.
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse("file://" + DOWNLOADED_PATH + packageName), "application/vnd.android.package-archive");
                startActivity(intent);
                setGameState(STATE_UNDOWNLOAD);
            } else if (gameState == STATE_INSTALLED) {
                // Reports the launch to PlayControl with callbacks that ignore the result, then
                // starts the game's package and logs the launch with the game id.
                PlayControl.getInstance().reqGame(game_id, "launch", new ModelCallback() {

                    @Override
                    public void onSuccess(Object model) {

                    }

                    @Override
                    public void onFailed(BaseCallback.Status status, String message) {

                    }

                    @Override
                    public void cacheCall(Object cacheModel) {

                    }
                });
                LauncherUtil.launchApp(context, packageName);
                UserLogs.writeToCsv(UserLogs.Act.启动游戏, game_id);
            }
            break;
        case R.id.cancel_btn:
            // Drops the manager's task for the current URL and returns both the button and the
            // stored state to undownloaded.
            downloadManager.remove(DOWNLOAD_URL);
            downloadLL.setVisibility(View.GONE);
            downloadBtn.setVisibility(View.VISIBLE);
            downloadBtn.setText("下载");
            setGameState(0);
            break;
        case R.id.bt_top_signin:
            Intent intent = new Intent();
            intent.setClass(context, SignInActivity.class);
            context.startActivity(intent);
            break;
        case R.id.original_game_ln:
        // The details row and the description text share one toggle. Expanding it records an
        // analytics event, and the first expansion starts the big screenshot downloads described
        // in the select listener above.
        case R.id.original_game_middleinfo:
            if (origin_game_ln_info.getVisibility() == View.GONE) {
                MobclickAgent.onEvent(this, "original_game_detail");
                origin_game_ln_info.setVisibility(View.VISIBLE);
                origin_game_ln_img.setVisibility(View.GONE);
                game_arrow.setBackgroundResource(R.drawable.original_cross_up);
                if (origin_game_ln_ispress == false) {
                    // Same per-index download scheme as in the thumbnail listener. Either path
                    // sets origin_game_ln_ispress, so only one of them ever starts the downloads.
                    str = new String[list_big.size()];
                    for (int i = 0; i < list_big.size(); i++) {
                        final int index = i;
                        ImageLoader.downLoad(list_big.get(i).get("icon"), new ImageLoader.DownloadCallback() {

                            @Override
                            public void onSuccess(final String filePath) {
                                handler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        bigScreenshotFinished(index, filePath);
                                    }
                                });
                            }

                            @Override
                            public void onFailed(int responseCode, String errorMessage) {
                                handler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        bigScreenshotFinished(index, null);
                                    }
                                });
                            }
                        });
                    }
                    origin_game_ln_ispress = true;
                }

            } else {
                origin_game_ln_info.setVisibility(View.GONE);
                origin_game_ln_img.setVisibility(View.VISIBLE);
                game_arrow.setBackgroundResource(R.drawable.original_cross_down);
            }
            break;
        case R.id.original_heplay_fm:
            // Toggles the player panel, recording an analytics event when it opens. The panel is
            // built only if the flag is still false.
            if (origin_heplay_ln_info.getVisibility() == View.GONE) {
                MobclickAgent.onEvent(this, "original_game_other_play");
                origin_heplay_ln_info.setVisibility(View.VISIBLE);
                origin_heplay_ln_img.setVisibility(View.GONE);
                heplay_arrow.setBackgroundResource(R.drawable.original_cross_up);
                if (origin_heplay_ln_ispress == false) {
                    Mylayout mylayout = new Mylayout(context, list_heplay);
                    origin_heplay_ln_info.removeAllViews();
                    origin_heplay_ln_info.addView(mylayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    origin_heplay_ln_ispress = true;
                }

            } else {

                origin_heplay_ln_info.setVisibility(View.GONE);
                origin_heplay_ln_img.setVisibility(View.VISIBLE);
                heplay_arrow.setBackgroundResource(R.drawable.original_cross_down);

            }
            break;
        case R.id.original_boos_ln:
            // Opens the boss's profile page. Before the response arrives, map_boss is the empty
            // initial map and the id extra is null.
            Intent intent1 = new Intent(context, TaSpaceActivity.class);
            intent1.putExtra("id", map_boss.get("id"));

            startActivity(intent1);
            break;

        case R.id.original_props_ln:
            // Same mall intent as the props grid item click, preceded by the exchange analytics
            // event.
            MobclickAgent.onEvent(this, "original_game_prop_exchange");
            Intent intent2 = new Intent();
            intent2.setClass(context, MallActivity.class);
            intent2.putExtra("game_id", game_id);
            intent2.putExtra("game_type", "type");
            startActivity(intent2);
            break;

        default:
            break;
        }

    }

    /**
     * Fills one big screenshot's slot, null when its download failed. The gallery is built once
     * every download has finished.
     */
    private void bigScreenshotFinished(int index, String filePath) {
        // Stores the path at its original index, so the gallery order matches list_big no matter
        // which download finishes first.
        str[index] = filePath;
        // Counts each callback, success or failure. With three screenshots where the second fails,
        // str becomes path, null, path and the third callback builds the adapter.
        img_big.add(filePath);
        if (img_big.size() == list_big.size()) {
            GalleryAdapter galleryAdapter = new GalleryAdapter(context);
            gallery.setAdapter(galleryAdapter);
            // Starts the gallery at index length / 2, for example 1 of 3, so there are items on
            // both sides of the first selection.
            gallery.setSelection(str.length / 2);
        }
    }

    /** The same for one small screenshot and the strip of small screenshots. */
    private void smallScreenshotFinished(int index, String filePath) {
        // Same scheme as bigScreenshotFinished, filling str_small at the callback's index.
        str_small[index] = filePath;
        img_small.add(filePath);
        if (img_small.size() == list_small.size()) {
            adapter = new MovieAdapter(context);
            // Clears the strip before attaching the new adapter so that no earlier children
            // remain.
            movieLayout.removeAllViews();

            movieLayout.setAdapter(adapter);
        }
    }

    private void netrequest() {
        // The game id comes from the intent each time. The package name from the database is only
        // a first value, because setTopDate replaces it.
        game_id = getIntent().getStringExtra(EXTRA_GAME_ID);
        packageName = OriginGameDB.query_gameId(game_id);
        GameInfoControl.getInstance().reqGameOriginal(game_id, new ModelCallback() {

            @Override
            public void onSuccess(Object model) {
                // The model is a map keyed by section. Top goes first because setTopDate sets
                // DOWNLOAD_URL and packageName before the button state is computed. Failures and
                // cached results are ignored.
                HashMap<String, Object> hashMap = (HashMap<String, Object>) model;
                HashMap<String, String> map_top = (HashMap<String, String>) hashMap.get("game_original_top");
                setTopDate(map_top);
                setMiddleDate(hashMap);
                setDownDate(hashMap);
            }

            @Override
            public void onFailed(BaseCallback.Status status, String message) {
            }

            @Override
            public void cacheCall(Object cacheModel) {
            }
        });

    }

    private void netrequest_onresume() {
        // Repeats the same request on every resume. On success it replaces list_heplay and
        // rebuilds the player panel with fresh data, even while the panel is collapsed.
        game_id = getIntent().getStringExtra(EXTRA_GAME_ID);
        packageName = OriginGameDB.query_gameId(game_id);
        GameInfoControl.getInstance().reqGameOriginal(game_id, new ModelCallback() {

            @Override
            public void onSuccess(Object model) {
                HashMap<String, Object> hashMap = (HashMap<String, Object>) model;
                HashMap<String, String> map_top = (HashMap<String, String>) hashMap.get("game_original_top");
                list_heplay = (List<Map<String, String>>) hashMap.get("game_original_heplay");
                Mylayout mylayout = new Mylayout(context, list_heplay);
                origin_heplay_ln_info.removeAllViews();
                origin_heplay_ln_info.addView(mylayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            }

            @Override
            public void onFailed(BaseCallback.Status status, String message) {
            }

            @Override
            public void cacheCall(Object cacheModel) {
            }
        });

    }

    public void setTopDate(HashMap<String, String> map_top) {
        // Looks the header views up again instead of relying on the fields assigned in init.
        top_img_back = (ImageView) findViewById(R.id.original_top_back);
        top_img_icon = (ImageView) findViewById(R.id.original_top_icon);
        top_tx_name = (TextView) findViewById(R.id.original_top_name);
        top_rb = (RatingBar) findViewById(R.id.original_top_rb);
        top_tx_play = (TextView) findViewById(R.id.original_top_tx_1);
        // The instance copy lets onResume restore the shared static later.
        downloadUrl = map_top.get("download_url");
        DOWNLOAD_URL = downloadUrl;
        Log.e("cxs", "net_gameid =" + game_id);
        // Loads the background and the icon asynchronously and posts the result to the main
        // thread. When a download fails, the view keeps whatever the layout gave it.
        ImageLoader.downLoad(map_top.get("backgroup_img"), new ImageLoader.DownloadCallback() {

            @Override
            public void onSuccess(final String filePath) {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        top_img_back.setImageURI(Uri.parse(filePath));
                    }
                });
            }

            @Override
            public void onFailed(int responseCode, String errorMessage) {

            }
        });
        ImageLoader.downLoad(map_top.get("icon"), new ImageLoader.DownloadCallback() {

            @Override
            public void onSuccess(final String filePath) {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        Log.e("cxs", "原创详细页  加载icon");
                        top_img_icon.setImageURI(Uri.parse(filePath));
                    }
                });
            }

            @Override
            public void onFailed(int responseCode, String errorMessage) {

            }
        });
        top_tx_name.setText(map_top.get("title"));
        // The rate arrives as a string and is parsed with Float.valueOf before it goes to the
        // rating bar.
        top_rb.setRating(Float.valueOf(map_top.get("rate")));
        top_tx_play.setText("已有" + map_top.get("users_count") + "人在玩");
        // The package name from the response replaces the database lookup, since getGameState
        // checks installation by this name.
        packageName = map_top.get("package_identifier");
        int gameState = getGameState();
        Log.e("cxs", "gameState=" + gameState);
        // Same mapping as in onResume, except that the installed state shows the
        // sign-in-and-launch label.
        switch (gameState) {
        case STATE_UNDOWNLOAD:
            downloadBtn.setText("下载");
            downloadLL.setVisibility(View.GONE);
            downloadBtn.setVisibility(View.VISIBLE);
            break;
        case STATE_DOWNLOADED:
            downloadBtn.setText("安装");
            downloadLL.setVisibility(View.GONE);
            downloadBtn.setVisibility(View.VISIBLE);
            break;
        case STATE_INSTALLED:
            downloadBtn.setText("签到并启动");
            downloadLL.setVisibility(View.GONE);
            downloadBtn.setVisibility(View.VISIBLE);
            break;
        case STATE_DOWNLOADING:
            downloadLL.setVisibility(View.VISIBLE);
            downloadBtn.setVisibility(View.GONE);
            break;
        }
    }

    public void setMiddleDate(HashMap<String, Object> hashMap) {

        // Both screenshot lists come from the response. Only the small ones are downloaded here,
        // and the big ones wait for the details panel to open.
        list_small = (List<HashMap<String, String>>) hashMap.get("game_original_game_small");
        list_big = (List<HashMap<String, String>>) hashMap.get("game_original_game_big");
        str_small = new String[list_small.size()];
        // The final copy of i lets each callback write to the right slot of str_small. Callbacks
        // are posted to the handler, so the slots and the counter change only on the main thread.
        for (int i = 0; i < list_small.size(); i++) {
            final int index = i;
            ImageLoader.downLoad(list_small.get(i).get("icon"), new ImageLoader.DownloadCallback() {

                @Override
                public void onSuccess(final String filePath) {
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            smallScreenshotFinished(index, filePath);
                        }
                    });

                }

                @Override
                public void onFailed(int responseCode, String errorMessage) {
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            smallScreenshotFinished(index, null);
                        }
                    });
                }
            });
        }

        // Concatenating with an empty string turns the Object value into a String for the
        // TextView.
        middle_game_info.setText(hashMap.get("description") + "");

        list_heplay = (List<Map<String, String>>) hashMap.get("game_original_heplay");
        // Binds each player's profile_picture_url to the item image. The adapter is also
        // registered as the grid's scroll listener.
        NetableSimpleAdapter adapter2 = new NetableSimpleAdapter(context, list_heplay, R.layout.original_gridview_item, new String[] { "profile_picture_url" },
                new int[] { R.id.activity_gallery_img });
        gd_heplay.setAdapter(adapter2);
        gd_heplay.setOnScrollListener(adapter2);

        // The response's boss map replaces the empty initial one.
        map_boss = (HashMap<String, String>) hashMap.get("boss");
        map_boss.size();
    }

    /**
     * Adapter for the small screenshot strip. Every item uses the orientation of the first
     * screenshot, and getCount follows str_small rather than the list passed to setList.
     */
    public class MovieAdapter extends BaseAdapter {
        boolean isshu;

        public MovieAdapter(Context context) {
            this.context = context;
            BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds, decodeFile only fills outWidth and outHeight and loads no
            // pixels. A 480 by 800 image gives isshu true and the vertical item layout, and a
            // square image also counts as vertical.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(str_small[0], options);
            int width = options.outWidth;
            int height = options.outHeight;
            Log.e("cxs", "宽＝" + width + "高＝" + height);

            if (width > height) {
                isshu = false;
            } else {
                isshu = true;
            }

        }

        @Override
        public int getCount() {
            // One item per small screenshot, including the ones whose download failed.
            return str_small.length;
        }

        @Override
        public Map<String, String> getItem(int location) {
            return list.get(location);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Replaces the backing list for getItem and asks the strip to refresh.
         */
        public void setList(List<HashMap<String, String>> list) {
            this.list = list;
            this.notifyDataSetChanged();
        }

        /**
         * This field hides the activity's context field inside the adapter and is set from the
         * constructor argument.
         */
        private final Context context;
        private List<HashMap<String, String>> list;

        @Override
        public View getView(int location, View convertView, ViewGroup parent) {
            View view;
            if (isshu == true) {
                view = LayoutInflater.from(context).inflate(R.layout.original_gridview_game_item_vertical, null);
            } else {
                view = LayoutInflater.from(context).inflate(R.layout.original_gridview_game_item_horizontal, null);
            }
            ImageView image = (ImageView) view.findViewById(R.id.activity_gallery_img);
            // A failed download leaves its slot null, and that item then keeps the layout's
            // default image.
            if (str_small[location] != null) {
                image.setImageURI(Uri.parse(str_small[location]));
                Log.e("cxs", "location=" + location);
            }

            return view;
        }
    }

    /**
     * Vertical list of player rows. Each row has an avatar, a name, a level and a friend button,
     * and the rows are built from the map list at construction.
     */
    public class Mylayout extends LinearLayout {
        List<Map<String, String>> list;
        private LayoutInflater lInflater;
        View[] views;
        Context context;

        public Mylayout(Context context, List<Map<String, String>> gameList) {
            super(context);
            this.context = context;
            this.list = gameList;
            init();
            initview();
        }

        public void init() {
            this.setOrientation(LinearLayout.VERTICAL);
            this.lInflater = LayoutInflater.from(context);
        }

        public void initview() {
            // Clears the children first, so calling initview again replaces the rows instead of
            // adding to them.
            this.removeAllViews();

            // The per-row views are kept in arrays so that the asynchronous callbacks can reach
            // their own row through the final index.
            views = new View[list.size()];
            TextView textView0[] = new TextView[list.size()];
            TextView textView1[] = new TextView[list.size()];
            ImageView imageView1[] = new ImageView[list.size()];
            Button button[] = new Button[list.size()];

            for (int i = 0; i < list.size(); i++) {
                final int index = i;
                View view = lInflater.inflate(R.layout.original_heplay_item, null);
                views[i] = view;
                this.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                textView0[i] = (TextView) view.findViewById(R.id.tx_original_name);
                textView1[i] = (TextView) view.findViewById(R.id.tx_original_lv);
                imageView1[i] = (ImageView) view.findViewById(R.id.img_original_icon);
                button[i] = (Button) view.findViewById(R.id.bt_original_add);
                final Map<String, String> map = list.get(i);
                final String uri_path = map.get("profile_picture_url");
                // Avatars with an http prefix are downloaded and set on the main thread. Any other
                // value is parsed directly as a URI.
                if (uri_path.startsWith("http://")) {
                    ImageLoader.downLoad(map.get("profile_picture_url"), new ImageLoader.DownloadCallback() {

                        @Override
                        public void onSuccess(final String filePath) {
                            handler.post(new Runnable() {

                                @Override
                                public void run() {
                                    imageView1[index].setImageURI(Uri.parse(filePath));
                                }
                            });
                        }

                        @Override
                        public void onFailed(int responseCode, String errorMessage) {

                        }
                    });
                } else {
                    imageView1[index].setImageURI(Uri.parse(uri_path));
                }
                // Tapping the avatar opens that player's profile, and so does tapping the row
                // further down.
                imageView1[i].setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent(context, TaSpaceActivity.class);
                        intent.putExtra("id", map.get("id"));
                        startActivity(intent);
                    }
                });
                textView0[i].setText(map.get("name"));
                textView1[i].setText("Lv " + map.get("experience_level"));
                // Players already marked as friends get the friend icon and no click handler. All
                // other players get an add button.
                if (map.get("friendship_status").equals("friends")) {
                    button[i].setBackgroundResource(R.drawable.original_icon_friend);
                } else {
                    button[i].setBackgroundResource(R.drawable.original_icon_addfriend);
                    button[i].setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The button is disabled while the request is pending. On failure it
                            // is re-enabled with the server message shown, and on success it stays
                            // disabled with the friend icon.
                            button[index].setFocusable(false);
                            button[index].setClickable(false);
                            SearchFriendControl.getInstance().reqAddFriend(map.get("id"), map.get("name"), new BaseCallback() {

                                @Override
                                public void onSuccess(Object model) {
                                    MobclickAgent.onEvent(context, "friend_add");
                                    String str_ex = (String) model;
                                    // The model is the points earned as a string. Any value except
                                    // 0 is shown in the success toast.
                                    if (!str_ex.equals("0")) {
                                        Toast.makeText(context, "添加好友成功，获得" + str_ex + "积分", Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(context, "添加好友成功", Toast.LENGTH_SHORT).show();
                                    }
                                    button[index].setBackgroundResource(R.drawable.original_icon_friend);
                                }

                                @Override
                                public void onFailed(BaseCallback.Status status, String message) {
                                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                                    button[index].setFocusable(true);
                                    button[index].setClickable(true);
                                }
                            });
                        }
                    });

                }
                views[i].setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent(context, TaSpaceActivity.class);
                        intent.putExtra("id", map.get("id"));
                        startActivity(intent);
                    }
                });

            }
            // Hides the divider of the last row. An empty list is skipped because views would then
            // have no last element.
            if (list.size() != 0) {
                FrameLayout frameLayout = (FrameLayout) views[list.size() - 1].findViewById(R.id.original_view_line);
                frameLayout.setVisibility(View.GONE);
            }

        }
    }

    public void setDownDate(HashMap<String, Object> hashMap) {
        // Fills the props grid with each prop's icon. The grid's item click opens the mall.
        list_props = (List<HashMap<String, String>>) hashMap.get("game_original_props");
        NetableSimpleAdapter adapter3 = new NetableSimpleAdapter(context, list_props, R.layout.original_gridview_props_item, new String[] { "icon" },
                new int[] { R.id.activity_gallery_img });
        gd_props.setAdapter(adapter3);
        gd_props.setOnScrollListener(adapter3);

    }

    @Override
    public void onDownloadOver(final Map<String, DownloadState> stateMap) {

        // The state map can hold several URLs, and only the entry for this game's URL is acted on.
        // Everything else here runs on the UI thread.
        final DownloadState state = stateMap.get(DOWNLOAD_URL);
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (state == DownloadState.Success) {
                    Log.d("zqt", "success");
                    // On success the state becomes downloaded, the button offers install, and the
                    // finished task is removed from the manager. The game id is logged, and the
                    // download is reported to PlayControl.
                    setGameState(STATE_DOWNLOADED);
                    downloadBtn.setText("安装");
                    downloadLL.setVisibility(View.GONE);
                    downloadBtn.setVisibility(View.VISIBLE);
                    downloadManager.remove(DOWNLOAD_URL);
                    UserLogs.writeToCsv(UserLogs.Act.下载游戏, game_id);
                    PlayControl.getInstance().reqGame(game_id, "download", new ModelCallback() {

                        @Override
                        public void onSuccess(Object model) {
                            // The model is the points awarded as a string. A value of 0 shows the
                            // plain completion toast.
                            String str_ex = (String) model;
                            if (!str_ex.equals("0")) {
                                Log.e("cxs", "下载完成，获得" + str_ex + "积分");
                                Toast.makeText(context, "下载完成，获得" + str_ex + "积分", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(context, "下载完成", Toast.LENGTH_SHORT).show();
                            }

                        }

                        @Override
                        public void onFailed(BaseCallback.Status status, String message) {

                        }

                        @Override
                        public void cacheCall(Object cacheModel) {

                        }
                    });

                    // Asks only for the single topmost task and opens the installer only when that
                    // task's base activity belongs to this app's package.
                    ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                    List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
                    if (list != null && list.size() > 0) {
                        if ("com.welsatix.yxdr".equals(list.get(0).baseActivity.getPackageName())) { // 本应用在最顶部才出安装提示
                            Intent intent = new Intent();
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setDataAndType(Uri.parse("file://" + DOWNLOADED_PATH + packageName), "application/vnd.android.package-archive");
                            startActivity(intent);
                        }
                    }
                } else if (state == DownloadState.ServerError || state == DownloadState.IOError || state == DownloadState.FileVerifyFailed) {
                    setGameState(STATE_UNDOWNLOAD);
                    downloadBtn.setText("下载");
                    downloadLL.setVisibility(View.GONE);
                    downloadBtn.setVisibility(View.VISIBLE);
                    downloadManager.remove(DOWNLOAD_URL);
                    Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void progress(Map<String, Float> map) {
        Float progress;
        // Progress is a fraction per URL, and other games' entries are ignored. A missing entry
        // skips the update.
        progress = map.get(DOWNLOAD_URL);
        if (progress != null) {
            // The cast truncates: 0.456 becomes 45 and is shown as 45%.
            final int p = (int) (progress * 100);
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    progressBar.setProgress(p);
                    progressTV.setText(String.valueOf(p) + "%");
                }
            });
        }
    }

    /**
     * Adapter for the big screenshot gallery. It takes its orientation from the first big
     * screenshot, the same way MovieAdapter does.
     */
    public class GalleryAdapter extends BaseAdapter {
        boolean isshu;
        List<Object> list_acActivsLists;

        public GalleryAdapter(Context c) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(str[0], options);
            int width = options.outWidth;
            int height = options.outHeight;
            Log.e("cxs", "宽高 ＝" + width + "  " + height);

            if (width > height) {
                isshu = false;
            } else {
                isshu = true;
            }
        }

        public void setList(List<Object> list) {
            this.list_acActivsLists = list;
        }

        @Override
        public int getCount() {
            // Reports a huge count and wraps positions with the modulo below, so the gallery can
            // scroll on in both directions through the screenshots.
            return Integer.MAX_VALUE;
        }

        @Override
        public Object getItem(int position) {
            // Returns the raw position as the item rather than a screenshot.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Uses the activity's context field, because this adapter keeps no context of its own.
            LayoutInflater li = LayoutInflater.from(context);
            LinearLayout linearLayout;
            if (isshu == true) {
                linearLayout = (LinearLayout) li.inflate(R.layout.original_gallery_item_vertical, null);
            } else {
                linearLayout = (LinearLayout) li.inflate(R.layout.original_gallery_item_horizontal, null);
            }
            linearLayout.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.WRAP_CONTENT, Gallery.LayoutParams.WRAP_CONTENT));
            ImageView imageView = (ImageView) linearLayout.findViewById(R.id.activity_gallery_img);

            Log.e("cxs", " 大图的 position = " + position % str.length);
            // With 3 screenshots, position 7 maps to index 1. A null slot from a failed download
            // leaves that item's image at the layout default.
            if (str[position % str.length] != null) {
                imageView.setImageURI(Uri.parse(str[position % str.length]));
            }

            return linearLayout;
        }
    }
}
