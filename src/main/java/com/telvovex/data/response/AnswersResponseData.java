/*
 * Answer list together with an int total; the list starts null until assigned.
 */
package com.telvovex.data.response;

import com.telvovex.data.AnswerInfoData;

import java.util.List;

public class AnswersResponseData {
    public int total;
    public List<AnswerInfoData> answers;
}
