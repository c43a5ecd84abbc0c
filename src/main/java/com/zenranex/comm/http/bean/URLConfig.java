/*
 * Wraps the list of per-game configurations as a plain holder.
 */
package com.zenranex.comm.http.bean;

import java.util.List;

/**
 * URL配置信息
 * 
 */

public class URLConfig{

	public List<GameConfigInfo> gameConfigInfos;
}
