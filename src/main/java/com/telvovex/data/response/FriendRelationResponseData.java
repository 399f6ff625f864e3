/*
 * Wraps a friend-relation status and tests it against FriendRelationStatus constants.
 */
package com.telvovex.data.response;

import com.telvovex.data.common.FriendRelationStatus;

/**
 * status holds a FriendRelationStatus ordinal.
 */
public class FriendRelationResponseData {
    /**
     * Compared against ordinals, so the meaning of a stored value shifts if the enum constants are
     * reordered.
     */
    public int status;

    public boolean isFriend() {
        return status == FriendRelationStatus.FRIEND.ordinal();
    }

    public boolean isNotFriend() {
        return status == FriendRelationStatus.NOT_FRIEND.ordinal();
    }

    public boolean isWaittingConfirm() {
        return status == FriendRelationStatus.WAITINGCONFIRM.ordinal();
    }
}
