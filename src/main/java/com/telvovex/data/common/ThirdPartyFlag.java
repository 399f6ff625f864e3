/*
 * The three services have ordinals 0, 1 and 2, so the declared order must not change.
 */
package com.telvovex.data.common;

/**
 * third_party, third_parties and sync_with send this ordinal.
 */
public enum ThirdPartyFlag {
	SINA_WEIBO, QQ, TAOBAO
}
