/*
 * Turns a test result into readable text by recursion. Maps list key = value lines, iterables and
 * arrays list their elements, and java. or android. classes use toString. Other objects list their
 * instance fields.
 */
package com.welsatix.testframework;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;

public class TestUtils {

	/**
	 * 把测试结果转成可读的文字：Map、集合和数组逐项列出，本项目的对象列出各字段
	 */
	public static String formatObject(Object obj) {
		if (obj == null)
			return "null";
		StringBuilder sb = new StringBuilder();
		if (obj instanceof Map) {
			sb.append("{");
			for (Map.Entry<?, ?> e : ((Map<?, ?>) obj).entrySet()) {
				sb.append("\n").append(e.getKey()).append(" = ").append(formatObject(e.getValue()));
			}
			sb.append("\n}");
		} else if (obj instanceof Iterable) {
			sb.append("[");
			for (Object o : (Iterable<?>) obj) {
				sb.append("\n").append(formatObject(o));
			}
			sb.append("\n]");
		} else if (obj.getClass().isArray()) {
			sb.append("[");
			for (int i = 0; i < Array.getLength(obj); i++) {
				sb.append("\n").append(formatObject(Array.get(obj, i)));
			}
			sb.append("\n]");
		} else if (obj.getClass().getName().startsWith("java.") || obj.getClass().getName().startsWith("android.")) {
			sb.append(obj);
		} else {
			sb.append(obj.getClass().getSimpleName()).append(" {");
			// Walks up the superclasses until the first java. or android. class, so inherited
			// fields are included; for example, a class Foo with int x = 1 gives "Foo {\nx =
			// 1\n}".
			for (Class<?> c = obj.getClass(); c != null && !c.getName().startsWith("java.") && !c.getName().startsWith("android."); c = c.getSuperclass())
			for (Field f : c.getDeclaredFields()) {
				if (Modifier.isStatic(f.getModifiers()))
					continue;
				f.setAccessible(true);
				try {
					sb.append("\n").append(f.getName()).append(" = ").append(formatObject(f.get(obj)));
				} catch (IllegalAccessException e) {
					// A field that still cannot be read shows ? instead of failing.
					sb.append("\n").append(f.getName()).append(" = ?");
				}
			}
			sb.append("\n}");
		}
		return sb.toString();
	}
}
