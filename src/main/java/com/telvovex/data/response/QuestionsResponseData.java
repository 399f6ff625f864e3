/*
 * Holds a batch of questions with total, start and new_count; setContent replaces this list and
 * total from another instance, or empties them for null, but leaves start and new_count unchanged.
 */
package com.telvovex.data.response;

import com.telvovex.data.QuestionInfoData;

import java.util.ArrayList;
import java.util.List;

public class QuestionsResponseData {
    public int total = 0;
    public int start;
    public int new_count;
    public List<QuestionInfoData> questions = new ArrayList<QuestionInfoData>();
    
    public void setContent(QuestionsResponseData responseData) {
        if (responseData == null) {
            total = 0;
            questions.clear();
        }
        else {
            questions.clear();
            if (responseData.questions != null) {
                questions.addAll(responseData.questions);
            }
            total = responseData.total;
        }
    }
}
