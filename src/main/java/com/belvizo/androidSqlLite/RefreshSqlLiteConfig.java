/*
 * Run as a standalone main to write ormlite_config.txt, describing the GroupChatData and
 * PersonalChatData tables, through OrmLite's config utility.
 */
package com.belvizo.androidSqlLite;

import chat.data.GroupChatData;
import chat.data.PersonalChatData;

import com.j256.ormlite.android.apptools.OrmLiteConfigUtil;

public class RefreshSqlLiteConfig extends OrmLiteConfigUtil {
	private static final Class<?>[] classes= new Class[] {
		GroupChatData.class, PersonalChatData.class 
	};
	public static void main(String[] args) throws Exception {
	    writeConfigFile("ormlite_config.txt",classes);
	}
}
