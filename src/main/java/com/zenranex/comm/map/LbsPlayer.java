package com.zenranex.comm.map;

/**
 * 附近的玩家
 */
public class LbsPlayer {
}
