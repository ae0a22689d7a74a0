package com.uc4.be.util;

import com.uc4.be.gui.remote.CITGuiException;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class ArgTypeValidationUtil {
	
	/**
	 * Matched with isAssignableFrom, so List and Map accept any implementation; the order also
	 * sets the order of names in exceptionMsg.
	 */
	private static final Class[] validClasses = {String.class, Integer.class, 
		List.class, Map.class, BigDecimal.class, Long.class, Float.class,
		Short.class, Double.class, Character.class, Byte.class, 
		StringBuilder.class, StringBuffer.class, Boolean.class };

	private static final String exceptionMsg;

	static {
		// Built once, e.g. "... allowed types are: String, Integer, ..., Boolean".
		StringBuilder sb = new StringBuilder(
				"Argument type is not allowed, allowed types are: ");
		int n = validClasses.length;
		for (int i = 0; i < n; i++) {
			sb.append(validClasses[i].getSimpleName());
			if (i < (n - 1))
				sb.append(", ");
		}
		exceptionMsg = sb.toString();
	}

	/**
	 * Validates wrapped arguments for allowable types.<br>
	 * Valid types are:
	 * 	String, Integer, List, Map, BigDecimal, Long, Float, Short, Double,
	 * 	Character, Byte, StringBuilder, StringBuffer, Boolean, and arrays of
	 * 	any of these types.
	 * @param args Object[]
	 * @throws CITGuiException
	 */
	public static void validateArguments(Object[] args) throws CITGuiException {
		// A null array and null elements are both accepted.
		if (args == null) return;
		int sz = Array.getLength(args);
		for (int i = 0; i < sz; i++) {
			validType(Array.get(args, i));
		}
	}

	/**
	 * Validates the top level instance of the argument.
	 * @param obj Object
	 * @throws CITGuiException
	 */
	public static void validType(Object obj) throws CITGuiException {
		if (obj == null)
			return;
		if (obj.getClass().isArray()) {
			// The component type must itself be allowed, so primitive arrays such as int[] and
			// nested arrays are rejected.
			isValidInstanceOf(obj.getClass().getComponentType());
			if (obj.getClass().getComponentType().isAssignableFrom(StringBuilder.class)) return;
			// Elements are only checked for Map and List arrays; the other allowed component types
			// admit no further content to check.
			if (Map.class.isAssignableFrom(obj.getClass().getComponentType()) || List.class.isAssignableFrom(obj.getClass().getComponentType())) {
				int sz = Array.getLength(obj);
				for (int i = 0; i < sz; i++) {
					validType(Array.get(obj, i));
				}
			}
		} else
			isValidInstanceOf(obj.getClass());
		// Keys, values and list elements are validated recursively at every depth.
		if (obj instanceof Map) {
			Map m = (Map) obj;
			for (Iterator it = m.entrySet().iterator(); it.hasNext();) {
				Map.Entry entry = (Map.Entry) it.next();
				validType(entry.getKey());
				validType(entry.getValue());
			}
		} else if (obj instanceof List) {
			List list = (List) obj;
			int sz = list.size();
			for (int i = 0; i < sz; i++) {
				validType(list.get(i));
			}
		}
	}

	/**
	 * Validates the single class type vs allowable types
	 * @param clazz Class
	 * @throws CITGuiException
	 */
	public static void isValidInstanceOf(Class clazz) throws CITGuiException {
		boolean valid = false;
		for (int i = 0, n = validClasses.length; i < n; i++) {
			if ((valid = validClasses[i].isAssignableFrom(clazz)))
				break;
		}
		if (!valid)
			throw new CITGuiException(clazz.getName() + '\n' + exceptionMsg);
	}

}
