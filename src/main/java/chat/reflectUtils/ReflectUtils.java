/*
 * Finds the classes of one package by asking the context class loader for the package's resource
 * folders and listing the .class files directly inside each. A class path entry that is not a
 * plain folder, such as a jar, gives a null listing and adds nothing.
 */
package chat.reflectUtils;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public class ReflectUtils {

	/**
	 * The classes of a package, inner classes included, as the class path holds them in folders;
	 * sub-packages are left out.
	 */
	public static List<Class<?>> getClasses(String packageName) {
		List<Class<?>> classes = new ArrayList<>();
		try {
			Enumeration<URL> urls = Thread.currentThread().getContextClassLoader().getResources(packageName.replace('.', '/'));
			while (urls.hasMoreElements()) {
				File[] files = new File(URLDecoder.decode(urls.nextElement().getFile(), "UTF-8")).listFiles();
				if (files != null) {
					for (File file : files) {
						String name = file.getName();
						if (name.endsWith(".class")) {
							// A file such as Foo$Bar.class becomes packageName.Foo$Bar, which
							// Class.forName loads and initializes.
							classes.add(Class.forName(packageName + "." + name.substring(0, name.length() - ".class".length())));
						}
					}
				}
			}
		} catch (IOException | ClassNotFoundException e) {
			// The catch sits outside the loop, so one failure ends the scan and the classes found
			// so far are returned.
			e.printStackTrace();
		}
		return classes;
	}
}
