/*
 * Fills plain model objects from org.json data by reflection. The class's declared field names and
 * simple type names are collected, skipping serialVersionUID. Each JSON key that exactly matches a
 * field name is passed to the declared method whose name equals "set" plus the key, ignoring case.
 * An "int" field gets getInt, a "double" or "Double" field gets getDouble, and every other type
 * gets getString. Only the class's own declared fields and methods are seen, not inherited ones.
 */
package cn.lansabex.tools;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {
    public static <T> List<T> getListFromJA(Class<T> clazz, JSONArray ja) throws InstantiationException,
            IllegalAccessException, IllegalArgumentException, InvocationTargetException, JSONException {
        // A null or empty array skips the loop and returns this empty list.
        final List<T> list = new ArrayList<T>();

        Method[] ms = clazz.getDeclaredMethods();
        ArrayList<String> fieldName = new ArrayList<String>();
        ArrayList<String> typeList = new ArrayList<String>();

        Field[] fields = clazz.getDeclaredFields();
        for (int i = 0; i < fields.length; i++) {
            String name = fields[i].getName();
            Class<?> type = fields[i].getType();
            String typeName = type.getSimpleName();
            if (name.equals("serialVersionUID")) {
                continue;
            }
            fieldName.add(name);
            typeList.add(typeName);
        }
        if (ja != null && ja.length() > 0) {
            for (int i = 0; i < ja.length(); i++) {
                // A new instance comes from newInstance for each element, which needs a
                // no-argument constructor it can reach.
                T t = clazz.newInstance();

                List<String> cname = new ArrayList<String>();

                // Each element is cast to JSONObject before its keys are read.
                JSONObject jo = (JSONObject) ja.get(i);
                Iterator<String> keys = jo.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    cname.add(key);
                }
                for (Method m : ms) {
                    String methodName = m.getName();
                    for (int j = 0; j < fieldName.size(); j++) {
                        int k;
                        String fn = fieldName.get(j);
                        String type = typeList.get(j);
                        for (k = 0; k < cname.size(); k++) {
                            if (fn.equals(cname.get(k))) {
                                String colName = cname.get(k);
                                String tempName = "set" + colName;
                                // The field-to-key match is case-sensitive but the setter match is
                                // not, so key "userName" on field userName reaches setUsername or
                                // setUserName.
                                if (methodName.equalsIgnoreCase(tempName)) {
                                    if (type.equals("int")) {
                                        m.invoke(t, jo.getInt(colName));
                                    } else if (type.equalsIgnoreCase("double")) {
                                        m.invoke(t, jo.getDouble(colName));
                                    } else {
                                        m.invoke(t, jo.getString(colName));
                                    }
                                }
                            }
                        }

                    }
                }
                list.add(t);
            }
        }
        return list;
    }

    /**
     * Same mapping for a single object.
     */
    public static <T> T getModelFomJO(Class<T> clazz, JSONObject jo) throws InstantiationException,
            IllegalAccessException, IllegalArgumentException, InvocationTargetException, JSONException {
        Method[] ms = clazz.getDeclaredMethods();
        ArrayList<String> fieldName = new ArrayList<String>();
        ArrayList<String> typeList = new ArrayList<String>();

        Field[] fields = clazz.getDeclaredFields();
        // The target is created before any matching, so it is returned even when no key matches a
        // setter.
        T t = clazz.newInstance();

        List<String> cname = new ArrayList<String>();

        Iterator<String> keys = jo.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            cname.add(key);
        }
        for (int i = 0; i < fields.length; i++) {
            String name = fields[i].getName();
            Class<?> type = fields[i].getType();
            String typeName = type.getSimpleName();
            if (name.equals("serialVersionUID")) {
                continue;
            }
            fieldName.add(name);
            typeList.add(typeName);
        }
        for (Method m : ms) {
            String methodName = m.getName();
            for (int i = 0; i < fieldName.size(); i++) {
                int k;

                String fn = fieldName.get(i);

                String type = typeList.get(i);
                for (k = 0; k < cname.size(); k++) {
                    if (fn.equals(cname.get(k))) {
                        String colName = cname.get(k);

                        String tempName = "set" + colName;
                        if (methodName.equalsIgnoreCase(tempName)) {
                            if (type.equals("int")) {
                                m.invoke(t, jo.getInt(colName));
                            } else if (type.equalsIgnoreCase("double")) {
                                m.invoke(t, jo.getDouble(colName));
                            } else {
                                m.invoke(t, jo.getString(colName));
                            }
                        }
                    }
                }

            }
        }

        return t;
    }

}
