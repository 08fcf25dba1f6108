// Stand-in for the Facebook SDK 3 (a sign-in service is not rebuilt): the states of a Session.
package com.facebook;

public enum SessionState {
	CREATED, OPENING, OPENED, OPENED_TOKEN_UPDATED, CLOSED_LOGIN_FAILED, CLOSED
}
