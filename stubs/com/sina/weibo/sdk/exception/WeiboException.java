// Stand-in for the Weibo SDK's exception (com.sina.weibo.sdk.exception; a sign-in service, not served).
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public WeiboException(String message) {
		super(message);
	}
}
