/*
 * Exercises key-value storage. main and testKVPersistence both read and change the entry "key" in
 * the user Preferences node for this package, so each run prints what an earlier run left.
 * KVPersistence is an abstract store for string, long and boolean values with an explicit flush;
 * PCKVPersistence implements it on that Preferences node. testArrayListSave turns a list of Data
 * objects into a string with SerialUtils.json, decodes it and prints the class and value of each
 * nested element.
 */
package chat.utils;

import chat.utils.serial.SerialUtils;

import java.util.ArrayList;
import java.util.Random;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

public class KVPersistences {
	public final static String TAG = "KVPersistences";

	public static void main(String[] args) {
		Preferences pref = Preferences.userNodeForPackage(KVPersistences.class);
		// Prints null when no earlier run has stored the key.
		System.out.println(pref.get("key", null));
		Random rand = new Random();
		int nextInt = rand.nextInt(1000);
		String value = ""+nextInt;
		// Stores the value for 501 to 999 (499 of the 1000 outcomes) and removes the key
		// otherwise.
		if(nextInt>500) {
			pref.put("key", value);
		} else {
			pref.remove("key");
		}
		System.out.println(pref.get("key", null));
		try {
			// Writes the change to the backing store; any failure is ignored.
			pref.flush();
		} catch (Exception e) {
		}
	}
	
	
	public static void testKVPersistence() {
		PCKVPersistence pc = new PCKVPersistence();
		String key = "key";
		
		// Shares "key" with main; a number main stored as text reads back as that long, and 0
		// comes back when the key is absent or not a valid long.
		long savedValue = pc.getLong(key, 0);
		System.out.println("savedValue is "+savedValue);
		int newValue = new Random().nextInt(1000);
		pc.putLong(key, newValue);
		pc.flush();
		System.out.println("setValue is "+newValue);
	}

	public static void testArrayListSave() {
		ArrayList<Data> arrayData = new ArrayList<>();
		arrayData.add(new Data());
		arrayData.add(new Data());
		arrayData.add(new Data());
		arrayData.add(new Data());
		arrayData.add(new Data());
		String str = SerialUtils.json.toString(arrayData);
		System.out.println(str);
		// Decoded with no target class given and cast to ArrayList<Data>.
		@SuppressWarnings("unchecked")
		ArrayList<Data> decodeData = (ArrayList<Data>) SerialUtils.json.toObject(str);
		for (int i = 0; i < decodeData.size(); i++) {
			Data data = decodeData.get(i);
			NestData nestData = data.datas.get(0);
			// The printed class name shows which type decoding produced for the nested element.
			System.out.println(nestData.getClass().getSimpleName());
			System.out.println(nestData.i);
		}
	}

	public static class PCKVPersistence extends KVPersistence{
		Preferences pref = Preferences.userNodeForPackage(KVPersistences.class);
		@Override
		public String getString(String key, String defaultValue) {
			return pref.get(key, defaultValue);
		}

		@Override
		public void putString(String key, String value) {
			// A null value removes the key, since Preferences.put does not accept null.
			if(value==null) {
				pref.remove(key);
			} else {
				pref.put(key, value);				
			}
		}

		@Override
		public long getLong(String key, long defaultValue) {
			// Preferences keeps values as strings and returns defaultValue when the key is absent
			// or its text is not a valid long.
			return pref.getLong(key, defaultValue);
		}

		@Override
		public void putLong(String key, long value) {
			pref.putLong(key, value);			
		}

		@Override
		public boolean getBoolean(String key, boolean defaultValue) {
			return pref.getBoolean(key, defaultValue);			
		} 

		@Override
		public void putBoolean(String key, boolean value) {
			pref.putBoolean(key, value);			
		}

		@Override
		public void flush() {
			try {
				pref.flush();
			} catch (BackingStoreException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Abstract store: each getter returns defaultValue when the key is absent, and flush writes
	 * pending changes out.
	 */
	public static abstract class KVPersistence{
		public abstract String getString(String key, String defaultValue);
		public abstract void putString(String key, String value);
		public abstract long getLong(String key, long defaultValue);
		public abstract void putLong(String key, long value);
		public abstract boolean getBoolean(String key, boolean defaultValue);
		public abstract void putBoolean(String key, boolean value);
		public abstract void flush();
	}

	/**
	 * Test data holding a random number and a list with one NestData, each filled from
	 * Utils.nextInt(100).
	 */
	public static class Data {
		int i = 0;
		ArrayList<NestData> datas = new ArrayList<>();

		public Data() {
			i = Utils.nextInt(100);
			datas.add(new NestData());
		}
	}

	public static class NestData {
		int i = 0;

		public NestData() {
			i = Utils.nextInt(100);
		}
	}
}
