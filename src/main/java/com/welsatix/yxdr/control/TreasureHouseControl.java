/*
 * Sends GET requests for the daily treasure game: draw the award, fetch the board and player
 * state, and open one card. Each reply's JSON becomes a small read-only model that is handed to a
 * RequestCallback. Each public method reads the current user from the OFHttpProxy singleton and
 * fails at once with status 0 if there is none; otherwise it adds user_id to the arguments and
 * executes the request. Its HttpCallback sends 2xx replies to the matching overloaded parseJson,
 * 4xx replies to the server's own message, and any other status to a fixed network message. The
 * models have private constructors and fields, so only the parseJson overloads here fill them.
 */
package com.welsatix.yxdr.control;

import com.welsatix.ofhttp.DefaultHttpRequest;
import com.welsatix.ofhttp.HttpCallback;
import com.welsatix.ofhttp.OFHttpProxy;
import com.welsatix.ofhttp.internal.request.OrderedArgList;
import com.welsatix.ofhttp.resource.CurrentUser;
import com.welsatix.yxdr.activity.treasurehouse.PokerView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TreasureHouseControl {

	/**
	 * A parse error is reported here with status -1, while the other two requests report theirs
	 * with 0.
	 */
	public static void requestAward(final RequestCallback<DrawInfo> callback) {
		CurrentUser cu = OFHttpProxy.getInstance().getCurrentUser();
		if (cu == null) {
			callback.onFailed(0, "用户状态丢失，请重新登录。");
			return;
		}
		OrderedArgList args = new OrderedArgList();
		args.put("user_id", cu.userID());
		DefaultHttpRequest request = OFHttpProxy.getInstance().makeDefaultRequest("/c9/daily_missions/draw_award",
				OFHttpProxy.Method.Get, args, new HttpCallback() {

					@Override
					public void onResponse(int responseCode, byte[] responseBody) {
						// Only 2xx bodies are parsed; 3xx and 5xx replies both fall to the last
						// branch, so callers get the raw status with a fixed message.
						if (responseCode >= 200 && responseCode < 300) {
							DrawInfo captureInfo = new DrawInfo();
							try {
								parseJson(responseBody, captureInfo);
								callback.onSuccess(captureInfo);
							} catch (JSONException e) {
								e.printStackTrace();
								callback.onFailed(-1, "数据解析出错");
							}
						} else if (responseCode >= 400 && responseCode < 500) {
							callback.onFailed(responseCode, BaseControl.getServerExceptionMessage(responseBody));
						} else {
							callback.onFailed(responseCode, "服务器或网络出现异常");
						}
					}
				});
		OFHttpProxy.getInstance().executeRequest(request);
	}

	/**
	 * A missing "message" key throws JSONException, which requestAward turns into onFailed(-1,
	 * ...).
	 */
	private static void parseJson(byte[] body, DrawInfo drawInfo) throws JSONException {
		JSONObject root = new JSONObject(new String(body));
		drawInfo.message = "成功领取积分！";
		drawInfo.message = root.getString("message");
	}

	/**
	 * Fetches the board state: treasure, latest winner, already opened cards, award and game-over
	 * flag.
	 */
	public static void requestPlayerInfo(final RequestCallback<PlayerInfo> callback) {
		CurrentUser cu = OFHttpProxy.getInstance().getCurrentUser();
		if (cu == null) {
			callback.onFailed(0, "用户状态丢失，请重新登录。");
		} else {
			OrderedArgList args = new OrderedArgList();
			args.put("user_id", cu.userID());
			DefaultHttpRequest request = OFHttpProxy.getInstance().makeDefaultRequest("/c9/daily_missions/capture_treasure",
					OFHttpProxy.Method.Get, args, new HttpCallback() {

						@Override
						public void onResponse(int responseCode, byte[] responseBody) {
							if (responseCode >= 200 && responseCode < 300) {
								PlayerInfo pi = new PlayerInfo();
								try {
									parseJson(responseBody, pi);
									callback.onSuccess(pi);
								} catch (JSONException e) {
									e.printStackTrace();
									callback.onFailed(0, "数据解析出错");
								}
							} else if (responseCode >= 400 && responseCode < 500) {
								callback.onFailed(responseCode, BaseControl.getServerExceptionMessage(responseBody));
							} else {
								callback.onFailed(responseCode, "服务器或网络出现异常");
							}
						}
					});
			OFHttpProxy.getInstance().executeRequest(request);
		}
	}

	/**
	 * Every key read here, apart from each card's value, is required: any missing one throws
	 * JSONException, and the callback gets onFailed(0, ...) instead of a partly filled model.
	 */
	private static void parseJson(byte[] body, PlayerInfo pi) throws JSONException {
		JSONObject root = new JSONObject(new String(body));
		JSONObject treasure = root.getJSONObject("treasure");
		JSONObject winner = root.getJSONObject("winner");
		JSONArray openedCards = root.getJSONArray("opened_cards");

		pi.treasure.icon = treasure.getString("icon");
		pi.treasure.name = treasure.getString("name");
		pi.winner.desc = winner.getString("desc");
		pi.winner.id = winner.getLong("id");
		pi.winner.name = winner.getString("name");
		pi.winner.profile_picture_url = winner.getString("profile_picture_url");
		pi.winner.sex = winner.getInt("sex");

		// The array is sized from the JSON array, so an empty opened_cards list yields a
		// zero-length array rather than null.
		pi.openedCards = new PlayerInfo.OpenedCard[openedCards.length()];
		for (int i = 0; i < openedCards.length(); i++) {
			JSONObject openedCard = openedCards.getJSONObject(i);
			// OpenedCard is an inner, non-static class, so each instance must be created through
			// its owning PlayerInfo.
			pi.openedCards[i] = pi.new OpenedCard();
			pi.openedCards[i].result = openedCard.getString("result");
			// The server's type number is shifted by one to index PokerView.Type.values(): type -1
			// selects the first constant, type 0 the second.
			pi.openedCards[i].type = PokerView.Type.values()[Integer.valueOf(openedCard.getInt("type")) + 1];
			pi.openedCards[i].x = openedCard.getInt("x");
			pi.openedCards[i].y = openedCard.getInt("y");
			try {
				// value is the absolute integer before the first '%' in result, so "-30%" gives
				// 30; if that part is not a plain integer, the exception is ignored and value
				// stays 0.
				pi.openedCards[i].value = Math.abs(Integer.valueOf(pi.openedCards[i].result.split("%")[0]));
			} catch (Exception e) {
			}
		}
		pi.award = root.getLong("award");
		pi.isGameOver = root.getBoolean("is_game_over");
	}

	/**
	 * The parameters arrive as y then x, while the query sends x before y.
	 */
	public static void selectPoker(int y, int x, final RequestCallback<Poker> callback) {
		CurrentUser cu = OFHttpProxy.getInstance().getCurrentUser();
		if (cu == null) {
			callback.onFailed(0, "用户状态丢失，请重新登录。");
			return;
		}
		OrderedArgList args = new OrderedArgList();
		args.put("user_id", cu.userID());
		args.put("x", String.valueOf(x));
		args.put("y", String.valueOf(y));
		DefaultHttpRequest request = OFHttpProxy.getInstance().makeDefaultRequest("/c9/daily_missions/open_card",
				OFHttpProxy.Method.Get, args, new HttpCallback() {

					@Override
					public void onResponse(int responseCode, byte[] responseBody) {
						if (responseCode >= 200 && responseCode < 300) {
							Poker poker = new Poker();
							try {
								parseJson(responseBody, poker);
								callback.onSuccess(poker);
							} catch (JSONException e) {
								e.printStackTrace();
								callback.onFailed(0, "数据解析出错");
							}
						} else if (responseCode >= 400 && responseCode < 500) {
							callback.onFailed(responseCode, BaseControl.getServerExceptionMessage(responseBody));
						} else {
							callback.onFailed(responseCode, "服务器或网络出现异常");
						}
					}
				});
		OFHttpProxy.getInstance().executeRequest(request);
	}

	/**
	 * Uses the same +1 type shift and '%'-prefix value rule as the opened cards in the PlayerInfo
	 * parser, so both views of a card agree.
	 */
	private static void parseJson(byte[] body, Poker poker) throws JSONException {
		JSONObject root = new JSONObject(new String(body));
		poker.message = root.getString("message");
		int typeIndex = root.getInt("type");
		poker.type = PokerView.Type.values()[typeIndex + 1];
		poker.result = root.getString("result");
		poker.award = root.getLong("award");
		try {
			poker.value = Math.abs(Integer.valueOf(poker.result.split("%")[0]));
		} catch (Exception e) {
		}
	}

	/**
	 * Treasure and Winner are created along with the model so parseJson can assign their fields
	 * directly; openedCards stays null until parsing sets it.
	 */
	public static class PlayerInfo {
		private OpenedCard[] openedCards;
		private long award;
		private boolean isGameOver;
		private Treasure treasure = new Treasure();
		private Winner winner = new Winner();

		private PlayerInfo() {
		}

		public OpenedCard[] getOpenedCards() {
			return openedCards;
		}

		public long getAward() {
			return award;
		}

		public boolean isGameOver() {
			return isGameOver;
		}

		public Treasure getTreasure() {
			return treasure;
		}

		public Winner getWinner() {
			return winner;
		}

		public class Treasure {
			private String name;
			private String icon;

			private Treasure() {
			}

			public String getIcon() {
				return icon;
			}

			public String getName() {
				return name;
			}
		}

		public class Winner {
			private String desc;
			private long id;
			private int sex;
			private String profile_picture_url;
			private String name;

			private Winner() {
			}

			public long getId() {
				return id;
			}

			public int getSex() {
				return sex;
			}

			public String getDesc() {
				return desc;
			}

			public String getProfile_picture_url() {
				return profile_picture_url;
			}

			public String getName() {
				return name;
			}

		}

		public class OpenedCard {
			private String result;
			private PokerView.Type type;
			private int x;
			private int y;
			private int value;

			private OpenedCard() {
			}

			public PokerView.Type getType() {
				return type;
			}

			public String getResult() {
				return result;
			}

			public int getX() {
				return x;
			}

			public int getY() {
				return y;
			}

			public int getValue() {
				return value;
			}
		}
	}

	/**
	 * Result of opening one card; value is 0 whenever result has no integer before its first '%'.
	 */
	public static class Poker {
		private String message;
		private PokerView.Type type;
		private String result;
		private long award;
		private int value;

		private Poker() {
		}

		public String getMessage() {
			return message;
		}

		public PokerView.Type getType() {
			return type;
		}

		public String getResult() {
			return result;
		}

		public long getAward() {
			return award;
		}

		public int getValue() {
			return value;
		}
	}

	public static class DrawInfo {
		private String message;

		private DrawInfo() {
		}

		public String getMessage() {
			return message;
		}
	}

	/**
	 * httpStatus is a real status only for non-2xx replies; 0 means no current user or a parse
	 * error, and -1 means a parse error in requestAward.
	 */
	public interface RequestCallback<T> {
		void onSuccess(T model);

		void onFailed(int httpStatus, String msg);
	}
}
