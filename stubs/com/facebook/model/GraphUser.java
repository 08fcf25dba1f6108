// Stand-in for the Facebook SDK 3 (a sign-in service is not rebuilt): a user's graph object.
package com.facebook.model;

public interface GraphUser extends GraphObject {

	String getId();

	String getName();
}
