/*
 * Maps each string to a shared lock object: the string's hash is reduced to a small Integer key,
 * and the first Integer stored for a key is handed out for every later request, so equal strings
 * always get the same object and different strings may share one.
 */
package chat.utils;

import java.util.HashMap;

/**
 * use the String (static) create lock object 
 */
@Deprecated 
public class StringLock {
	private static HashMap<Object, Object> locks = new HashMap<>();
	
	public static Object getLockObject(String strKey) {
		if(strKey == null) return null;
		
		Integer key = StringToInteger(strKey);
		Object value;
		// The read and createValue both lock on StringLock.class; createValue checks again so two
		// threads that both missed store only one object.
		synchronized (StringLock.class) {
			value = locks.get(key);
		}
		if(value == null) {
			value = createValue(key);
		}
		return value;
	}
	
	private synchronized static Object createValue(Object key) {
		Object value = locks.get(key);
		if(value == null) {
			locks.put(key, key);
			value = key;
		}
		return value;
	}
	
	private static Integer StringToInteger(String key) {
		// Java's % keeps the sign, so hashCode % 256 falls in -255..255 and the key in -383..127,
		// at most 511 distinct locks. e.g. "1" hashes to 49, giving -79.
		return key.hashCode() % 256 - 128;
	}

	public static void main(String[] args) {
		for (int i = -500; i < 500; i++) {
			System.out.println(getLockObject(""+i));
			System.out.println("locks.size():"+locks.size());
		}
	}
}
