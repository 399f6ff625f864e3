/*
 * Reply list; it starts null until assigned.
 */
package com.telvovex.data.response;

import com.telvovex.data.ReplyData;

import java.util.List;

public class RepliesResponseData {
    public List<ReplyData> replies;
}
