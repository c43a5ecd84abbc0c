package com.zenranex.comm.http.bean;

/**
 * 游戏服务器信息
 */

 class GameServerInfo {
}
