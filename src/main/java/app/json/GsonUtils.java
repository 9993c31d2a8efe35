/*
 * Converts between JSON text and Java objects through one shared Gson instance built with HTML
 * escaping disabled, so characters such as < and > are written as-is. The convenience methods pass
 * that instance to the variants that take an explicit Gson.
 */
package app.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;

public class GsonUtils {

	public static final Gson gson;

	static {
		gson = new GsonBuilder().disableHtmlEscaping().create();
	}

	/**
	 * Malformed JSON yields null instead of an exception, because JsonSyntaxException is caught
	 * and only printed.
	 */
	public static <T> T fromJsonSafe(Gson gson, String json, Class<T> clazz) {
		T tObj = null;
		try {
			tObj = gson.fromJson(json, clazz);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		return tObj;
	}

	/**
	 * 把json串转换成对应类型的对象 支持泛型
	 *
	 * @return T extends Object
	 */
	public static <T> T fromJson(String json, Class<T> clazz) {
		return fromJsonSafe(gson, json, clazz);
	}

	@SuppressWarnings("unchecked")
	public static <T> T fromJsonWithType(String json, Type type) {
		return (T) gson.fromJson(json, type);
	}

	public static String toJsonWith(Gson gson, Object obj) {
		return gson.toJson(obj);
	}

	/**
	 * 把对象转换成json串
	 *
	 * @return json字符串
	 */
	public static String toJson(Object obj) {
		return toJsonWith(gson, obj);
	}

}
