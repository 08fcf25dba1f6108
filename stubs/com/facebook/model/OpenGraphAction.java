// Stand-in for the Facebook SDK 3 (a sign-in service is not rebuilt): an Open Graph action.
package com.facebook.model;

public interface OpenGraphAction extends GraphObject {
}
