package com.zalnoren.util.propertiesfile;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Properties;

/**
 * Stand-in for the maker's API (com.zalnoren.util.propertiesfile): base class of message classes.
 * initializeMessages fills each public static String field of the class with the value of the
 * key of the same name in the properties file <code>&lt;bundleName&gt;.properties</code>, read
 * from the class's own class path.
 */
public class NLS {

	public static void initializeMessages(String bundleName, Class clazz) {
		Properties texts = new Properties();
		InputStream in = clazz.getClassLoader().getResourceAsStream(bundleName.replace('.', '/') + ".properties");
		if (in != null) {
			try {
				texts.load(in);
				in.close();
			} catch (IOException e) {
				// the fields without a text stay null
			}
		}
		Field[] fields = clazz.getDeclaredFields();
		for (int i = 0; i < fields.length; i++) {
			int mod = fields[i].getModifiers();
			if (fields[i].getType() == String.class && Modifier.isPublic(mod) && Modifier.isStatic(mod)
					&& !Modifier.isFinal(mod)) {
				try {
					fields[i].set(null, texts.getProperty(fields[i].getName()));
				} catch (IllegalAccessException e) {
					// public fields are always accessible
				}
			}
		}
	}
}
