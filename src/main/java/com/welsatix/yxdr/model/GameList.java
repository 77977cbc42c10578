/*
 * Serializable holder of a byte type fixed at construction, a user id that defaults to 0, and two
 * lists of GameInfo.
 */
package com.welsatix.yxdr.model;

import java.util.ArrayList;

public class GameList extends BaseSerializable {

	private static final long serialVersionUID = 1L;
	
	private byte type;
	
	private long uerId;
	
	private ArrayList<GameInfo> recommendGame = new ArrayList<GameInfo>();
	
	private ArrayList<GameInfo> gameInfoList = new ArrayList<GameInfo>();
	
	/**
	 * This is the only constructor, so every instance needs a type. Writing the object out
	 * requires the GameInfo elements to be serializable.
	 */
	public GameList(byte type)
	{
		setType(type);
	}
	
	public byte getType() {
		return type;
	}

	public void setType(byte mType) {
		this.type = mType;
	}

	public long getUerId() {
		return uerId;
	}

	public void setUerId(long mUerId) {
		this.uerId = mUerId;
	}

	public ArrayList<GameInfo> getRecommendGame() {
		return recommendGame;
	}

	public void setRecommendGame(ArrayList<GameInfo> recommendGame) {
		this.recommendGame = recommendGame;
	}

	public ArrayList<GameInfo> getGameInfoList() {
		return gameInfoList;
	}

	public void setGameInfoList(ArrayList<GameInfo> gameInfoList) {
		this.gameInfoList = gameInfoList;
	}
	
}
