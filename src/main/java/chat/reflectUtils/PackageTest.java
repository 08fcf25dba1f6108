/*
 * Prints a random boolean as text, parses that text back with Boolean.parseBoolean and prints the
 * parsed value.
 */
package chat.reflectUtils;

import java.util.Random;

public class PackageTest {
	public static void main(String[] args) {
		Random rand = new Random();
		boolean b = rand.nextBoolean();
		
		String booleanStr = ""+b;
		System.out.println(booleanStr);
		
		boolean parseRes = Boolean.parseBoolean(booleanStr);
		if (parseRes) {
			System.out.println("parse result:"+parseRes);
		} else {
			System.out.println("parse result:"+parseRes);
		}
	}
}
