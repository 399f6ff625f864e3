/*
 * Declares an empty class with no fields or methods of its own.
 */
package com.telvovex.data.response;

public class MarkerReasonResponseData {
}
