/*
 * Receives the game id and the props claimed for that game.
 */
package com.welsatix.yxdr;

import com.welsatix.gmsdk.entity.Prop;

import java.util.List;

/**
 * 商城兑换的道具由客户端领取时, 通知正在运行的游戏
 */
public interface OnDrawPropsListener {
	void onDrawProps(String gameId, List<Prop> propList);
}
