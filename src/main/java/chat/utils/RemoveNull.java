/*
 * Demonstrates removeNull, which closes up only the first run of nulls in an array, in place. main
 * prints each sample and then the result of four repeated calls, each of which closes one more
 * gap.
 */
package chat.utils;

public class RemoveNull {
	public static void main(String[] args) {
		String[][] datas = {
				{ "1", null, "1", null, "1", null, "1" },
				{ "1", "1", "1", "1", null, null, null, null, "2", "2", "2" }, { null, "1", null, "1", null, "1" },
				{ null, null, null, null }, };
		for (String[] str : datas) {
			System.out.println("------------------------------");
			println(str);
			println(removeNull(str));
			println(removeNull(str));
			println(removeNull(str));
			println(removeNull(str));
		}
	}

	private static void println(String[] datas) {
		for (String data : datas) {
			System.out.print(data + ",");
		}
		System.out.println();
	}

	/**
	 * Shifts every element from the first non-null after the first null down over that null run
	 * and sets the freed tail slots to null. e.g. {1,null,1,null,1,null,1}: nullBegin 1, dataBegin
	 * 2, so it becomes {1,1,null,1,null,1,null}. An array with no null, or only nulls after the
	 * first null, comes back unchanged; the same array is always returned.
	 */
	public static <T> T[] removeNull(T[] datas) {
		int nullBegin = -1;
		int dataBegin = -1;

		for (int i = 0, end = datas.length; i < end; i++) {
			if (datas[i] == null) {
				nullBegin = i;
				break;
			}
		}
		if (nullBegin >= 0) {
			for (int i = nullBegin + 1, end = datas.length; i < end; i++) {
				if (datas[i] != null) {
					dataBegin = i;
					break;
				}
			}
			if (dataBegin >= 0) {
				// shift the tail over the first run of nulls, then clear what is left behind
				int i = nullBegin;
				for (int j = dataBegin, end = datas.length; j<end;) {
					datas[i++] = datas[j++];
				}
				// Clears as many tail slots as the gap was long, dataBegin minus nullBegin.
				for(int end=datas.length;i<end;) {
					datas[i++] = null;
				}
			} else {
				return datas;
			}
		} else {
			return datas;
		}
		return datas;
	}
}
