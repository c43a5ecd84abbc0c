/*
 * Holds one game's configuration: its name and id, URL list, server entries and an ad status
 * string.
 */
package com.zenranex.comm.http.bean;

import java.util.List;

/**
 * 游戏配置信息
 * 
 */

class GameConfigInfo {

	public String GameName;

	public String GameId;
	
	public List<String> gameUrls;

	public List<GameServerInfo> gameServerInfos;

	// 例如 "Started"
	public String AdStatus;
}
