/*
 * Serializes an object's public fields into a JSON-like string by reflection. toString opens the
 * brace, readFieldValue writes each field as a "name": pair, and parserObject recurses through
 * lists, maps and arrays, writing any other value as a quoted, escaped toString text. Classes
 * registered through addExtendClassParser or the varargs toJson are instead expanded as nested
 * objects. All output accumulates in one per-instance buffer, so each instance serves a single
 * conversion.
 */
package com.briveno.calendar.protocol.core;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ObjectToJson {

    /**
     * 构造器
     */
    public ObjectToJson(Object obj) {
        mObj = obj;
    }

    /**
     * When isFilterNull is true, fields whose value is null are left out instead of being written
     * as null.
     */
    public ObjectToJson(Object jsonObj, boolean isFilterNull) {
        mObj = jsonObj;
        mIsFilterNull = isFilterNull;
    }

    /**
     * 添加自定义解析扩展类
     */
    public void addExtendClassParser(Class cls) {
        if (cls != null) {
            mExtends.put(cls.getName(), cls);
        }
    }

    /**
     * 读取解析 字段
     *
     * @throws IllegalArgumentException
     * @throws IllegalAccessException
     */
    private void readFieldValue() throws IllegalArgumentException,
            IllegalAccessException {
        if (mObj != null) {
            // getFields returns only public fields, including inherited ones, so private and
            // protected fields never appear in the output. For fields a = 1 and b = null with
            // filtering on, the result is {"a":"1"}.
            Field fields[] = mObj.getClass().getFields();

            for (Field f : fields) {

                f.setAccessible(true);
                String name = f.getName();
                Object obj = f.get(mObj);
                f.setAccessible(false);
                if (!mIsFilterNull || obj != null) {
                    mBuffer.append("\"" + name + "\":");
                    parserObject(obj);
                    mBuffer.append(",");
                }
            }
            // 去掉最后一个字段后的逗号（没有输出字段时保留开头的'{'）
            if (mBuffer.charAt(mBuffer.length() - 1) == ',') {
                mBuffer.deleteCharAt(mBuffer.length() - 1);
            }
        } else {
            mBuffer.append("null");
        }
    }

    /**
     * 字段解析
     */
    private void parserObject(Object obj) {
        if (obj == null) {
            mBuffer.append("null");
        } else if (obj instanceof List) {
            List list = (List) obj;
            mBuffer.append("[");
            for (int i = 0; i < list.size(); i++) {
                parserObject(list.get(i));
                mBuffer.append(",");
            }
            // The comma after the last element is removed only when there was at least one
            // element, so an empty list stays as [].
            if (list.size() > 0) {
                mBuffer.deleteCharAt(mBuffer.length() - 1);
            }
            mBuffer.append("]");
        } else if (obj instanceof Map) {
            Map m = (Map) obj;
            mBuffer.append("{");
            for (Iterator i = m.keySet().iterator(); i.hasNext(); ) {
                Object key = i.next();
                Object value = m.get(key);
                // Keys are written through toString and escaped, so any key type becomes a JSON
                // string.
                mBuffer.append("\"" + escape(key.toString()) + "\":");
                parserObject(value);
                mBuffer.append(",");
            }
            if (m.size() > 0) {
                mBuffer.deleteCharAt(mBuffer.length() - 1);
            }
            mBuffer.append("}");

        } else if (obj.getClass().isArray()) {
            int len = Array.getLength(obj);
            mBuffer.append("[");
            for (int i = 0; i < len; i++) {
                parserObject(Array.get(obj, i));
                mBuffer.append(",");
            }
            if (len > 0) {
                mBuffer.deleteCharAt(mBuffer.length() - 1);
            }
            mBuffer.append("]");

        } else if (mExtends.containsKey(obj.getClass().getName())) { // 自定义类的check
            // The nested converter is built with default settings: it writes null fields and does
            // not know the registered classes, so deeper objects fall back to plain strings unless
            // they are lists, maps or arrays.
            mBuffer.append(new ObjectToJson(obj).toString());
        } else { // 其他对象按字符串输出
            // Numbers and booleans also land here, so they are written as quoted strings; for
            // example, true becomes "true".
            mBuffer.append("\"" + escape(obj.toString()) + "\"");
        }
    }

    // 转义字符串中的反斜杠和双引号
    private static String escape(String text) {
        // Backslashes are doubled first, so the backslashes added in front of quotes are not
        // doubled again; other control characters are left as they are.
        return text.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    /**
     * 转换对象至json字符串
     */
    public static String toJson(Object obj) {
        return new ObjectToJson(obj).toString();
    }

    /**
     * 转换对象至json字符串
     */
    public static String toJson(Object obj, boolean isFilterNull) {
        return new ObjectToJson(obj, isFilterNull).toString();
    }

    /**
     * 转换对象至json字符串
     */
    public static String toJson(Object obj, Class... needParserClass) {
        ObjectToJson ctj = new ObjectToJson(obj);
        if (needParserClass != null) {
            for (int i = 0; i < needParserClass.length; i++) {
                ctj.addExtendClassParser(needParserClass[i]);
            }
        }
        return ctj.toString();
    }

    @Override
    public String toString() {
        // toString appends to mBuffer, which is never cleared, so calling it twice on the same
        // instance repeats the output.
        mBuffer.append("{");
        try {
            readFieldValue();
        } catch (Exception e) {
            e.printStackTrace();
            // On a reflection failure the stack trace is printed and, unless nulls are filtered,
            // null is appended before the closing brace.
            if (!mIsFilterNull) {
                mBuffer.append("null");
            }
        }
        mBuffer.append("}");
        return mBuffer.toString();
    }

    private boolean mIsFilterNull = false;
    private StringBuffer mBuffer = new StringBuffer();
    private final Object mObj;
    private Map<String, Class> mExtends = new HashMap<String, Class>();
}
