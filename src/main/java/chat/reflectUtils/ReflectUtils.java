package chat.reflectUtils;

import java.io.File;
import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class ReflectUtils {

	/**
	 * The classes of a package, inner classes included, as the class path holds them in folders
	 * or jars; sub-packages are left out.
	 */
	public static List<Class<?>> getClasses(String packageName) {
		List<Class<?>> classes = new ArrayList<>();
		String path = packageName.replace('.', '/');
		try {
			Enumeration<URL> urls = Thread.currentThread().getContextClassLoader().getResources(path);
			while (urls.hasMoreElements()) {
				URL url = urls.nextElement();
				if ("jar".equals(url.getProtocol())) {
					JarFile jar = ((JarURLConnection) url.openConnection()).getJarFile();
					Enumeration<JarEntry> entries = jar.entries();
					while (entries.hasMoreElements()) {
						String name = entries.nextElement().getName();
						if (name.endsWith(".class") && name.startsWith(path + "/")
								&& name.indexOf('/', path.length() + 1) < 0) {
							addClass(classes, packageName, name.substring(path.length() + 1));
						}
					}
				} else {
					File[] files = new File(URLDecoder.decode(url.getFile(), "UTF-8")).listFiles();
					if (files != null) {
						for (File file : files) {
							if (file.getName().endsWith(".class")) {
								addClass(classes, packageName, file.getName());
							}
						}
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return classes;
	}

	private static void addClass(List<Class<?>> classes, String packageName, String fileName) {
		String className = packageName + "." + fileName.substring(0, fileName.length() - ".class".length());
		try {
			classes.add(Class.forName(className));
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}
}
