/*
 * A plain holder of a response; the constructor keeps code, message and its last argument as data.
 */
package com.telvovex.data;

/**
 * The response envelope: code, message and the data part as JSON text.
 */
public class BaseData {
  public int code;
  public String message;
  public String data;

  public BaseData(int code, String message, String unused, String data) {
    this.code = code;
    this.message = message;
    this.data = data;
  }
}
