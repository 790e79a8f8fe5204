/*
 * Stand-in for the Baidu mobstat SDK, which no registry serves: the log sending strategy that
 * StatService.setSendLogStrategy takes.
 */
package com.baidu.mobstat;

public enum SendStrategyEnum {
	SET_TIME_INTERVAL
}
