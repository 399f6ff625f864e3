/*
 * Keeps one shared queue of questions fetched from the server and hands them out one at a time,
 * but only once a question's large image is in the image cache and decodes. popQuestion serves
 * from the queue. When the queue has shrunk to minRemainingQuestions and no fetch is running,
 * popQuestion triggers getNewQuestions, which requests batchSize questions for cid and skips qids
 * recorded in cachedQuestionsSet. Each accepted question starts a background download through
 * getQuestionImage, whose Handler stores the bytes and, if a caller is waiting as the registered
 * listener, retries popQuestion and unregisters it. Fetch and download failures reach the
 * registered listener only when the queue is empty, and each such report unregisters it.
 */
package com.telvovex.data.entity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.github.droidfu.cachefu.ImageCache;
import com.github.droidfu.http.BetterHttp;
import com.github.droidfu.http.BetterHttpRequest;
import com.github.droidfu.http.BetterHttpResponse;
import com.telvovex.common.BitmapFactoryHelper;
import com.telvovex.common.ImageUtils;
import com.telvovex.common.QuestionListener;
import com.telvovex.data.QuestionInfoData;
import com.telvovex.data.response.QuestionsResponseData;
import com.telvovex.http.AsyncDataCallback;
import com.telvovex.http.ConnectionManager;
import com.telvovex.http.DataRequestor;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

public class QuestionCache {
	/**
	 * Created lazily by getInstance with the first Context passed; Contexts passed later are
	 * ignored.
	 */
	private static QuestionCache instance;
	
	protected Context context;
	protected QuestionListener listener;
	/**
	 * popQuestion starts a new fetch when the queue holds this many questions or fewer; with 1, a
	 * fetch starts when popping from a queue of one or zero.
	 */
	public int minRemainingQuestions = 1;
	/**
	 * Number of questions asked for per fetch, sent as the count parameter.
	 */
	public int batchSize = 2;
	/**
	 * Category used by popQuestion's refills; "friend" selects the friend-question request and
	 * omits the cid parameter.
	 */
	public String cid = "all";
	
	/**
	 * Questions waiting to be served, in arrival order; popQuestion, startNewVote and the download
	 * callbacks lock on this list while changing it.
	 */
	protected List<QuestionInfoData> questionList = new ArrayList<QuestionInfoData>();
	/**
	 * qids to skip when a fetch returns, rebuilt before each refill from the queue plus the
	 * question just served, so repeats from the server are not queued twice.
	 */
	protected Set<Long> cachedQuestionsSet = new HashSet<Long>();
	/**
	 * Set before a request is sent and cleared in both request callbacks, so popQuestion does not
	 * stack fetches.
	 */
	protected boolean isRequestingQuestions = false;
	
	/**
	 * Holds downloaded image bytes keyed by the name derived from the image URL; popQuestion
	 * serves only questions whose name is present here.
	 */
	protected ImageCache imageCache;
	
	protected QuestionCache(Context context) {
		this.context = context;
		
		if (imageCache == null) {
			imageCache = new ImageCache(3, 2 * 60, 1);
			imageCache.enableDiskCache(context, 1);
		}
	}
	
	public static QuestionCache getInstance(Context context) {
		if (instance == null) {
			instance = new QuestionCache(context);
		}
		return instance;
	}
	
	public int getCacheSize() {
	    return questionList == null ? 0 : questionList.size();
	}
	
	public void clear() {
		if (questionList != null) {
			questionList.clear();
		}
		if (cachedQuestionsSet != null) {
			cachedQuestionsSet.clear();
		}
	}

	/**
	 * Serves the first queued question whose image is cached and decodes to a Bitmap, passing both
	 * to the given listener synchronously and returning the question. Questions with no large
	 * image URL, or whose image is not cached yet, stay queued. If nothing is served, the returned
	 * value is null. The refill decision uses the queue size at entry, before anything is removed.
	 */
	public QuestionInfoData popQuestion(final QuestionListener listener) {
		boolean isRequestNewQuestions = false;
		QuestionInfoData returnQuestion = null;
		// Example: minRemainingQuestions 1, one question queued at entry, no fetch running: a
		// refill is requested after this call even if the pop succeeds.
		if (questionList.size() <= minRemainingQuestions && !isRequestingQuestions) {
			isRequestNewQuestions = true;
		}

		synchronized (questionList) {
			Iterator<QuestionInfoData> questionIter = questionList.iterator();
			while (questionIter.hasNext()) {
				QuestionInfoData questionInfoData = questionIter.next();
				if (questionInfoData.images != null && questionInfoData.images.large != null) {
					String imageName = ImageUtils.getImageNameFromUrl(questionInfoData.images.large);
					if (imageName == null || !imageCache.containsKey(imageName)) {
						continue;
					}
					// Removed before decoding, so a question whose cached bytes are missing or
					// fail to decode is dropped rather than retried.
					questionIter.remove();
					
					try {
					    byte[] imageBytes = null;
					    if (imageName != null) {
					        imageBytes = imageCache.getImageData(imageName);
					    }
					    
						Bitmap bitmap = null;
						if (imageBytes != null) {
							bitmap = BitmapFactoryHelper.getInstance().decodeByteArray(imageBytes, 0, imageBytes.length);
						}
						else {
						    continue;
						}
						
						if (bitmap == null) {
						    continue;
						}
						
						returnQuestion = questionInfoData;
						
						if (listener != null) {
							listener.onGetQuestion(returnQuestion, bitmap);
						}
						break;
					} 
					catch (Exception e) {
						// there is something wrong with this image
						listener.onError(QuestionListener.GetQuestionErrorCode.GET_QUESTION_IMAGE_ERROR, "Error decoding image!");
					}
				}
			}
		}
		
		if (returnQuestion == null) {
			if (this.listener != null) {
				listener.onError(QuestionListener.GetQuestionErrorCode.UNKNOWN_ERROR, "Cannot get question currently, please wait");
			}
			else {  
				// Registering lets getQuestionImage's handler call popQuestion again once an image
				// arrives.
				registerListener(listener);
				listener.onStartWaiting();
			}
		}
		
		// The exclusion set is rebuilt from what remains queued plus the question being returned,
		// so the new batch cannot repeat any of them.
		if (isRequestNewQuestions) {
			cachedQuestionsSet.clear();
			for (QuestionInfoData data : questionList) {
				cachedQuestionsSet.add(data.qid);
			}
			if (returnQuestion != null) {
				cachedQuestionsSet.add(returnQuestion.qid);
			}
			
			getNewQuestions(cid);
		}

		return returnQuestion;
	}
	
	/**
	 * Discards the queue and exclusion set and fetches a fresh batch for the given cid; the cid
	 * field is not updated, so later refills from popQuestion still use the field.
	 */
	public void startNewVote(String cid) {
		synchronized (questionList) {
			questionList.clear();
		}
		
		cachedQuestionsSet.clear();
		getNewQuestions(cid);
	}
	
	public void registerListener(QuestionListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Returns the listener that was registered, or null, and clears it.
	 */
	public QuestionListener unRegisterListener() {
		QuestionListener returnListener = this.listener;
		this.listener = null;
		
		return returnListener;
	}
	
	/**
	 * Sends one asynchronous request for batchSize questions; a null cid sends nothing and leaves
	 * isRequestingQuestions unchanged. Example: cid "all" with batchSize 2 gives
	 * "cid=all&count=2", while cid "friend" gives "count=2".
	 */
	protected void getNewQuestions(final String cid) {
		if (cid == null) {
			return;
		}
		
		isRequestingQuestions = true;
		
	    StringBuffer paramSb = new StringBuffer();
	    boolean friendQuestion = "friend".equalsIgnoreCase(cid);
	    if (!friendQuestion) {
	        paramSb.append("cid=").append(cid);
	        paramSb.append("&");
	    }
	    paramSb.append("count=" + batchSize);
	    
	    // 33: friend questions request, 100: questions request
	    DataRequestor.getInstance(context).getJsonObject(friendQuestion ? DataRequestor.REQUEST_GET_QUESTION_FRIEND : DataRequestor.REQUEST_GET_PUBLIC_QUESTIONINFO, paramSb.toString(),
	            new AsyncDataCallback() {
	        
	        @Override
	        public void execute(Object responseData) {
	            if (responseData != null && responseData instanceof QuestionsResponseData) {
	                QuestionsResponseData questionResponseData = (QuestionsResponseData)responseData;
	                if (questionResponseData.questions != null && questionResponseData.questions.size() > 0) {
	                    synchronized (questionList) {
	                        
	                        // New questions are appended and their image download is started at
	                        // once; qids already in cachedQuestionsSet are only logged.
	                        for (QuestionInfoData questionInfoData : questionResponseData.questions) {
	                            if (!cachedQuestionsSet.contains(questionInfoData.qid)) {
	                                questionList.add(questionInfoData);  
	                                getQuestionImage(questionInfoData);
	                            }
	                            else {
	                                Log.d("Test", "un add qid="+questionInfoData.qid);
	                            }
	                        }
	                    }
	                }
	                else {
	                    // there is no questions!
	                    if (questionList.size() == 0 && QuestionCache.this.listener != null) {
	                        // Reported only when nothing is left queued, and the listener is then
	                        // dropped so it is not told twice.
	                        QuestionCache.this.listener.onError(QuestionListener.GetQuestionErrorCode.NO_MORE_QUESTIONS, "There are no more questions, change your categories and try again!");
	                        unRegisterListener();
	                    }
	                }
	            }
	            else {
	                // something wrong with the responseData!
	                if (questionList.size() == 0 && QuestionCache.this.listener != null) {
	                    QuestionCache.this.listener.onError(QuestionListener.GetQuestionErrorCode.NO_MORE_QUESTIONS, "There are no more questions, change your categories and try again!");
	                    unRegisterListener();
	                }
	            }
	            
	            // Cleared on every path through execute, letting the next low-queue pop request
	            // again.
	            isRequestingQuestions = false;
	        }
	        
	        @Override
	        public void error(String message) {
	            if (questionList.size() == 0 && QuestionCache.this.listener != null) {
	                QuestionCache.this.listener.onError(QuestionListener.GetQuestionErrorCode.GET_QUESTION_LIST_ERROR, message);
	                unRegisterListener();
	            }
	            
	            isRequestingQuestions = false;
	        }
	    });
	}

	/**
	 * Downloads the question's large image on ConnectionManager's queue and reports back through a
	 * Handler, so cache updates and listener calls run on the thread whose Looper created the
	 * Handler, not on the download thread.
	 */
	protected void getQuestionImage(final QuestionInfoData questionInfoData) {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				super.handleMessage(message);
				
				// 2: image downloaded, 1: image error
				if (DataRequestor.DID_SUCCEED == message.what && message.obj != null) {
					if (message.obj instanceof byte[]) {
						byte[] bytes = (byte[])message.obj;
						synchronized (questionList) {
							// Bytes are cached only if the question is still queued; a question
							// removed in the meantime by startNewVote or clear is not cached.
							if (questionList.contains(questionInfoData)) {
								String imageName = ImageUtils.getImageNameFromUrl(questionInfoData.images.large);
								if (imageName != null && bytes != null) {
									imageCache.put(imageName, bytes);
								}
							}
						}

						// A waiting caller is retried even when this image was not stored, since
						// another queued question may already be servable.
						if (QuestionCache.this.listener != null) {
							popQuestion(listener);
							unRegisterListener();
						}
					}
					else {
						// A non-byte payload counts as failure: the question is dropped, and the
						// waiting listener hears of it only if the queue is now empty.
						synchronized (questionList) {
							questionList.remove(questionInfoData);
							
							if (questionList.size() == 0 && QuestionCache.this.listener != null) {
								QuestionCache.this.listener.onError(QuestionListener.GetQuestionErrorCode.GET_QUESTION_IMAGE_ERROR, "Error when getting image!");
								unRegisterListener();
							}
						}
					}
				}
				else {
					synchronized (questionList) {
						questionList.remove(questionInfoData);
						
						if (questionList.size() == 0 && QuestionCache.this.listener != null) {
							QuestionCache.this.listener.onError(QuestionListener.GetQuestionErrorCode.GET_QUESTION_IMAGE_ERROR, "Error when getting image!");
							unRegisterListener();
						}
					}
				}
			}
		};
		
		ConnectionManager.getInstance().push(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				try {
					// Fetches the URL directly with a 60-second timeout; any exception, including
					// a null images field, becomes a DID_ERROR message.
					BetterHttpRequest getRequest = BetterHttp.get(questionInfoData.images.large, false);
					getRequest.withTimeout(60 * 1000);
					BetterHttpResponse response = getRequest.send();
					byte[] responseBytes = response.getResponseBodyAsBytes();
					// A null body is sent as DID_ERROR, which the handler treats the same as a
					// failed download.
					if (responseBytes != null) {
						handler.sendMessage(Message.obtain(handler, DataRequestor.DID_SUCCEED,  responseBytes));
					}
					else {
						handler.sendMessage(Message.obtain(handler, DataRequestor.DID_ERROR,  "Error decoding bitmap, image is null"));
					}
				}
				catch(Exception e) {
					handler.sendMessage(Message.obtain(handler, DataRequestor.DID_ERROR,  e.toString()));
					return false;
				}
				
				return true;
			}
		});
	}

}
