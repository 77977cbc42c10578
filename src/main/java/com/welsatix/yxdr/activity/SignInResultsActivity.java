/*
 * Shows the result of a sign-in for one game, with that game's top players listed below. The
 * caller passes the game id, display name and a SignInResult in the Intent extras. networkReques
 * first fills the header text from these, hiding any reward row whose value is zero, and then asks
 * GameInfoControl for the first ten players. The list has a single header view, so row positions
 * are offset by one in both the click handler and the adapter. Tapping a player opens
 * TaSpaceActivity with that player's user_id.
 */
package com.welsatix.yxdr.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welsatix.yxdr.R;
import com.welsatix.yxdr.control.BaseCallback;
import com.welsatix.yxdr.control.GameInfoControl;
import com.welsatix.yxdr.control.ModelCallback;
import com.welsatix.yxdr.model.MyArrayList;
import com.welsatix.yxdr.model.SignInResult;
import com.welsatix.yxdr.view.NetableSimpleAdapter;

import java.util.ArrayList;
import java.util.Map;

/**
 * 签到结果
 */
public class SignInResultsActivity extends BaseActivity {

	/**
	 * Extra key the caller uses for the game id; the name and result use the literal keys "name"
	 * and "obj".
	 */
	public static final String EXTRA_GAME_ID = "signin_game_id";
	private TextView tx_sigIn_results_content1;
	private TextView tx_sigIn_results_content2;
	private TextView tx_sigIn_results0;
	private TextView tx_sigIn_results1;
	private TextView tx_sigIn_results2;
	private TextView tx_sigIn_results3;
	private TextView tx_sigIn_goodgame;
	private SignInResult signInResult;
	/**
	 * Four rows, in order: upboss experience, first experience, per experience, and sign-ins still
	 * needed.
	 */
	private LinearLayout[] linearLayout;
	private ListView listView;
	/**
	 * Set only when the player request succeeds; until then the list has no player rows to tap.
	 */
	private ArrayList<Map<String, String>> list;
	private Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signin_results);
		context = this;
		linearLayout = new LinearLayout[4];
		init();
		networkReques();
	}

	public void init() {

		listView = (ListView) findViewById(R.id.signin_results_listview);
		// The header is added before any adapter is set, so it is in place when the player list
		// arrives.
		listView.addHeaderView(View.inflate(this,
				R.layout.signin_results_header, null));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is the header and is ignored; position 3, for example, opens the
				// player at list index 2.
				if (position > 0) {
					Intent intent = new Intent();
					intent.setClass(context, TaSpaceActivity.class);
					intent.putExtra("id",
							list.get(position - 1).get("user_id"));
					startActivity(intent);
				}
			}
		});

		tx_sigIn_results_content1 = (TextView) findViewById(R.id.tx_signin_results_content1);
		tx_sigIn_results_content2 = (TextView) findViewById(R.id.tx_signin_results_content2);
		tx_sigIn_results0 = (TextView) findViewById(R.id.tx_sigIn_results0);
		tx_sigIn_results1 = (TextView) findViewById(R.id.tx_sigIn_results1);
		tx_sigIn_results2 = (TextView) findViewById(R.id.tx_sigIn_results2);
		tx_sigIn_results3 = (TextView) findViewById(R.id.tx_sigIn_results3);
		tx_sigIn_goodgame = (TextView) findViewById(R.id.tx_sigin_goodgame);

		linearLayout[0] = (LinearLayout) findViewById(R.id.sign_info1);
		linearLayout[1] = (LinearLayout) findViewById(R.id.sign_info2);
		linearLayout[2] = (LinearLayout) findViewById(R.id.sign_info3);
		linearLayout[3] = (LinearLayout) findViewById(R.id.sign_info4);
	}

	public void networkReques() {

		// Expects the extras bundle and the "obj" SignInResult to be present; all header text
		// comes from these before any network call.
		String game_id = (String) getIntent().getExtras().get(EXTRA_GAME_ID);
		signInResult = (SignInResult) getIntent().getExtras().get("obj");
		tx_sigIn_results_content1.setText("你在玩："
				+ (String) getIntent().getExtras().get("name"));
		tx_sigIn_results_content2.setText("你已签到："
				+ signInResult.getSign_in_count() + "次");
		// A value of 0 hides the whole row rather than showing "+0".
		if (signInResult.getUpbossExperience() != 0) {
			tx_sigIn_results0.setText("+"
					+ String.valueOf(signInResult.getUpbossExperience()));
		} else {
			linearLayout[0].setVisibility(View.GONE);
		}

		if (signInResult.getFirstExperience() != 0) {
			tx_sigIn_results1.setText("+"
					+ String.valueOf(signInResult.getFirstExperience()));
		} else {
			linearLayout[1].setVisibility(View.GONE);
		}
		if (signInResult.getPerExperience() != 0) {
			tx_sigIn_results2.setText("+"
					+ String.valueOf(signInResult.getPerExperience()));
		} else {
			linearLayout[2].setVisibility(View.GONE);
		}

		// When no more sign-ins are needed, the hint row is hidden.
		if (signInResult.getNeed_sign_in_count() != 0) {
			tx_sigIn_results3.setText("你还需要签到"
					+ signInResult.getNeed_sign_in_count()
					+ "次就能成为该游戏的达人\n提示：最近14天成功签到次数最多，就能成为游戏达人");
		} else {
			linearLayout[3].setVisibility(View.GONE);
		}
		tx_sigIn_goodgame.setText(((String) getIntent().getExtras().get("name"))
				+ "的达人");
		// Only the first page of ten players is requested; this screen adds no further paging.
		GameInfoControl.getInstance().reqGameBosses(game_id, 1, 10,
				new ModelCallback() {

					@Override
					public void onSuccess(Object model) {
						MyArrayList mylist = (MyArrayList) model;
						list = mylist.getList();
						NetableSimpleAdapter netableSimpleAdapter = new NetableSimpleAdapter<>(
								context,
								list,
								R.layout.game_boy_item,
								new String[] { "profile_picture_url",
										"username", "obtain_at" }, new int[] {
										R.id.itemImage, R.id.tx_gameboy_item1,
										R.id.tx_gameboy_item2 });
						// Passes the header count (1 here) so the adapter can account for the
						// header row.
						netableSimpleAdapter.setHeaderViewCount(listView
								.getHeaderViewsCount());
						listView.setAdapter(netableSimpleAdapter);
						// The adapter itself receives the list's scroll events.
						listView.setOnScrollListener(netableSimpleAdapter);
					}

					@Override
					public void cacheCall(Object cacheModel) {
					}

					@Override
					public void onFailed(BaseCallback.Status status, String ex) {
						// On failure only a toast is shown; the header text filled above stays as
						// it is.
						Toast.makeText(context, ex, Toast.LENGTH_SHORT).show();
					}
				});

	}

}
