/*
 * Fields are private and have getters only, with no constructor or setter that sets them.
 */
package com.telvovex.data;

import java.io.Serializable;

/**
 * An SMS receiver of a question: the contact's mobile id and the link for the SMS text.
 */
public class SendQuestionBySms implements Serializable {
  private static final long serialVersionUID = 1L;
  private String mobile_id;
  private String url;

  public String getMobile_id() {
    return mobile_id;
  }

  public String getUrl() {
    return url;
  }
}
