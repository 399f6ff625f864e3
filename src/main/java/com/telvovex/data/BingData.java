/*
 * Field names mirror the keys of the answer, capitals included, and each nested class is one level
 * of it.
 */
package com.telvovex.data;

import java.util.List;

/**
 * The image search answer: SearchResponse.Image.Results, each with MediaUrl and Thumbnail.Url.
 */
public class BingData {
  public Response SearchResponse;

  public static class Response {
    public Images Image;
  }

  public static class Images {
    public List<Result> Results;
  }

  public static class Result {
    public String MediaUrl;
    public Thumbnail Thumbnail;
  }

  public static class Thumbnail {
    public String Url;
  }
}
