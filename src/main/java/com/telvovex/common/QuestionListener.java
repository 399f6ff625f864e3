/*
 * Callbacks for loading a question: a question with its bitmap, an error with one of the codes
 * below and a message, or the start of waiting.
 */
package com.telvovex.common;

import android.graphics.Bitmap;

import com.telvovex.data.QuestionInfoData;

public interface QuestionListener {
	enum GetQuestionErrorCode {
		GET_QUESTION_IMAGE_ERROR, UNKNOWN_ERROR, NO_MORE_QUESTIONS, GET_QUESTION_LIST_ERROR
	}

	void onGetQuestion(QuestionInfoData question, Bitmap bitmap);

	void onError(GetQuestionErrorCode code, String message);

	void onStartWaiting();
}
