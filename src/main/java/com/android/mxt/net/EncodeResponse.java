/*
 * Response type whose generic payload is Object; it adds no members of its own.
 */
package com.android.mxt.net;

public class EncodeResponse extends BaseResponse<Object> {

}
