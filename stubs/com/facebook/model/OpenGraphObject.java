// Stand-in for the Facebook SDK 3 (a sign-in service is not rebuilt): an Open Graph object.
package com.facebook.model;

public interface OpenGraphObject extends GraphObject {

	final class Factory {
		/** An object of the type, to be created when the action is posted. */
		public static OpenGraphObject createForPost(String type) {
			OpenGraphObject object = GraphObject.Factory.create(OpenGraphObject.class);
			object.setProperty("type", type);
			return object;
		}
	}
}
