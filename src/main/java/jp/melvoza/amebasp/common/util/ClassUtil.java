/*
 * Provides static reflection and type-conversion helpers used to turn decoded JSON into typed
 * objects. Class lookup tries the thread context loader, then this class's loader, then plain
 * Class.forName, and forNameWithCache keeps the results in one concurrent map shared by all
 * threads. adjustObjectType converts a value to a target class or Type by delegating to JSONIC and
 * wraps failures in IllegalArgumentException. convertMapListToFlatList applies it to every value
 * of a list of maps. getGenericType walks a class hierarchy to find the first type argument given
 * to a chosen generic supertype.
 */
package jp.melvoza.amebasp.common.util;

import java.lang.reflect.Array;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import net.arnx.jsonic.JSON;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * クラス周り関連のUtilクラス
 */
public class ClassUtil {
	private static final Log log = LogFactory.getLog(ClassUtil.class);
	
	/**
	 * The cache is keyed by class name and has no eviction; entries stay for the life of the
	 * class.
	 */
	private static final ConcurrentMap<String, Class<?>> classCacheMap = new ConcurrentHashMap<String, Class<?>>();
	
	private ClassUtil() {}
	
	/**
	 * クラスを取得する。
	 * @param name クラスの名前
	 * @return クラス
	 * @throws ClassNotFoundException 
	 */
	public static Class<?> forName(String name) throws ClassNotFoundException {
		Class<?> c;
		try {
			// Each fallback runs only when the previous lookup throws ClassNotFoundException, and
			// the exception from the last lookup reaches the caller.
			c = Class.forName(name, true, Thread.currentThread().getContextClassLoader());
		} catch (ClassNotFoundException e) {
			try {
				c = Class.forName(name, true, ClassUtil.class.getClassLoader());
			} catch (ClassNotFoundException e1) {
				c = Class.forName(name);
			}
		}
		return c;
	}

	/**
	 * 前に使用したクラスはキャッシュする。
	 * @param name
	 * @return name指定に対応するクラス インスタンス
	 * @throws ClassNotFoundException 
	 */
	public static Class<?> forNameWithCache(String name) throws ClassNotFoundException {
		Class<?> clazz = classCacheMap.get(name);
		if (clazz == null) {
			clazz = forName(name);
			// putIfAbsent settles races: if two threads load the same name at once, both return
			// the instance stored first.
			Class<?> originalClass = classCacheMap.putIfAbsent(name, clazz);
			if (originalClass != null) {
				clazz = originalClass;
			}
		}
		return clazz;
	}
	
	/**
	 * オブジェクトの型を適切な型に補正する
	 * 
	 * @param obj
	 * @param clazz
	 * @return objを型補正したもの
	 * @throws IllegalArgumentException 
	 */
	public static <T> T adjustObjectType(Object obj, Class<T> clazz) throws IllegalArgumentException{
		return adjustObjectType(obj, clazz, null);
	}

	public static <T> T adjustObjectType(Object obj, Class<T> clazz, Type type) throws IllegalArgumentException {
		T result;
		// A null input gives null without looking at clazz.
		if (obj == null) {
			result = null;
		} else {
			if (type == null) {
				// Without an explicit generic Type, the class itself is the conversion target.
				type = clazz;
			}
			
			Class<?> objClass = obj.getClass();
			// For two array types, adjustArray may first copy the elements into an array of the
			// target component type, and conversion then runs on that array.
			if (objClass.isArray() && clazz.isArray()) {
				obj = adjustArray(obj, clazz);
			} else if (clazz.isAssignableFrom(objClass)) {
				return (T) obj;
			}
			
			try {
				// A new JSON instance is used per call, and any conversion failure becomes an
				// IllegalArgumentException naming the value and class, without the original cause
				// attached.
				result = (T) new JSON().convert(obj, type);
			} catch (Exception e) {
				throw new IllegalArgumentException(obj.toString() + "を" + clazz.getName() + "に型補正できませんでした。");
			}
		}
		
		return result;
	}
	
	public static <T> T adjustObjectType(Object obj, Type type) throws IllegalArgumentException {
		T result;
		
		// Class targets go through the class-based overload; other Types, such as a
		// ParameterizedType, are converted by JSONIC directly.
		if (type instanceof Class<?>) {
			result = (T) adjustObjectType(obj, (Class<?>) type);
		} else {
			try {
				result = obj == null ? null : (T) new JSON().convert(obj, type);
			} catch (Exception e) {
				throw new IllegalArgumentException(obj.toString() + "を" + type + "に型補正できませんでした。");
			}
		}
		
		return result;
	}
	
	/**
	 * List<Map<String, _>>を指定したクラスのリストへ平坦化する
	 * @param <T> 変換先クラス
	 * @param mapList 変換元のリスト
	 * @param clazz 変換先クラス
	 * @return 変換結果のリスト（listが空の場合は空のリスト）
	 * @throws IllegalArgumentException
	 */
	@SuppressWarnings("rawtypes")
	public static <T> List<T> convertMapListToFlatList(List<? extends Map> mapList, Class<T> clazz) throws IllegalArgumentException{
		return convertMapListToFlatList(mapList, clazz, null);
	}
	
	@SuppressWarnings("rawtypes")
	public static <T> List<T> convertMapListToFlatList(List<? extends Map> mapList, Class<T> clazz, Type type) throws IllegalArgumentException{
		List<T> flatList;
		// A null list gives null, while an empty list gives an empty ArrayList.
		if(mapList == null) {
			flatList = null;
		} else {
			flatList = new ArrayList<T>(mapList.size());
			try{
				for(Map map : mapList) {
					if(map != null) {
						// Each map contributes all its non-null values in its iteration order, and
						// null maps and values are skipped, so [{a:x},{b:null}] yields one
						// element.
						for(Object value : map.values()) {
							if(value != null) {
								T ele =adjustObjectType(value, clazz, type);
								flatList.add(ele);
							}
						}
					}
				}
			} catch (Exception e) {
				// Any failure inside the loop is replaced by this message, and the element that
				// failed is not reported.
				throw new IllegalArgumentException("Mapのリストを" + clazz.getName() + "のリストに変換できませんでした。");
			}
		}
		
		return flatList;
	}

	/**
	 * 型を文字列化する
	 * @param type
	 * @return 型の文字列
	 */
	public static String typeToString(Type type) {
		if (!(type instanceof Class<?>)) {
			return type.toString();
		}
		
		Class<?> clazz = (Class<?>) type;
		if (!clazz.isArray()) {
			return clazz.getName();
		}
		
		// Counts nesting depth, so int[][] gives dimension 2 and component int, and the result is
		// "int[][]" rather than the JVM name "[[I".
		int dimension = 0;
		while (clazz.isArray()) {
			dimension++;
			clazz = clazz.getComponentType();
		}
		
		StringBuilder sb = new StringBuilder();
		sb.append(clazz.getName());
		for (int i = 0; i < dimension; i++) {
			sb.append("[]");
		}
		return sb.toString();
	}
	
	/**
	 * 型パラメータを取得する.
	 * 現状1つのみに対応.
	 * 
	 * @param clazz 解析対象の型
	 * @param targetType 取得したい型
	 */
	public static Type getGenericType(Class clazz, Type targetType) {
		
		// firstClass keeps the starting class for the recursive lookup that follows a type
		// variable.
		Class firstClass = clazz;
		
		Type result = null;
		while (clazz != null) {
			Type type;
			// superclass
			type = clazz.getGenericSuperclass();
			result = getGenericTypeInternal(type, targetType);
			if (result != null) {
				if (!(result instanceof TypeVariable<?>)) {
					return result;
				} else {
					// T -> superclass
					result = getGenericType(firstClass, clazz);
					if (result != null) {
						return result;
					}
				}
			}
			
			// interfaces
			Type[] types = clazz.getGenericInterfaces();
			for (Type t : types) {
				result = getGenericTypeInternal(t, targetType);
				if (result != null) {
					if (!(result instanceof TypeVariable<?>)) {
						return result;
					} else {
						// T -> interfaces
						result = getGenericType(firstClass, clazz);
						if (result != null) {
							return result;
						}
					}
				}
			}
			
			// The walk climbs through raw superclasses and returns null once it passes Object
			// without a match.
			clazz = clazz.getSuperclass();
		}
		
		return null;
	}
	
	private static Object adjustArray(Object obj, Class<?> clazz) {
		Object result;
		
		Class<?> objComponentType = obj.getClass().getComponentType();
		Class<?> clazzComponentType = clazz.getComponentType();
		
		// With the same component type, the original array is reused without copying.
		if (objComponentType.equals(clazzComponentType)) {
			result = obj;
		} else {
			// The copy needs both to be reference arrays whose elements fit the target component
			// type; this runs outside the wrapping try, so a failure here propagates unwrapped.
			Object[] originalArray = (Object[]) obj;
			Object[] newArray = (Object[]) Array.newInstance(clazzComponentType, originalArray.length);
			System.arraycopy(originalArray, 0, newArray, 0, originalArray.length);
			result = newArray;
		}
		
		return result;
	}
	
	/**
	 * @see getGenericType
	 */
	private static Type getGenericTypeInternal(Type type, Type targetType) {
		Type result = null;
		if (!(type instanceof ParameterizedType)) {
			return null;
		}
		
		ParameterizedType pType = (ParameterizedType) type;
		// Only the raw type is compared, so targetType must be a raw Class such as List.class.
		if (!targetType.equals(pType.getRawType())) {
			return null;
		}
		
		Type[] arguments = pType.getActualTypeArguments();
		if (arguments == null || arguments.length == 0) {
			return null;
		}
		
		// Only the first type argument is returned; for a Map<K, V> supertype that is K.
		result = arguments[0];
		return result;
	}
}
