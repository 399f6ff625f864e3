/*
 * Three friend states; their declared order fixes the ordinals and must stay as it is.
 */
package com.telvovex.data.common;

/**
 * The server's friend status travels as this ordinal.
 */
public enum FriendRelationStatus {
	NOT_FRIEND, FRIEND, WAITINGCONFIRM
}
