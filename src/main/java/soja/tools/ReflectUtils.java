/*
 * Reads and writes values inside maps, lists and beans by dotted keys, with no shared state. For
 * reads, formatKey wraps the key as a ${...} expression, and ELManager.evaluate resolves it with
 * the root object. The typed getters and the placeholder substitution are built on getValue. For
 * writes, setValue splits the key into segments and walks them: setValue1 steps through Maps, and
 * setValue2 steps through beans by calling getX methods. On a bean, bindProperties applies the
 * last segment by matching setX methods to map entries and converting String values with
 * getTextValue.
 */
package soja.tools;

import java.lang.invoke.MethodType;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import soja.base.StringUtils;
import soja.lang.el.ELException;
import soja.lang.el.ELManager;

/**
 * 反射操作类<br>
 * 〈读写对象〉
 */
public class ReflectUtils
{
    /**
     * 功能描述：根据key得到map中存放的该key对应的值.<br>
     *
     * @param srcMap 源map
     * @param keyName 键名
     * @return 对应的值，表达式求值失败时为null
     */
    public static Object getValue(Map srcMap, String keyName)
    {
        if(srcMap == null || keyName == null)
            return null;
        // A leading dot is dropped, so ".a.b" and "a.b" address the same entry; the List and
        // Object overloads pass the key on unchanged.
        if(StringUtils.startsWith(keyName, "."))
            keyName = StringUtils.substring(keyName, 1);
        try
        {
        	String expression = formatKey(keyName);
        	// The map is the root of the expression, so the key "user.name" is evaluated as
        	// "${user.name}" against it.
        	return ELManager.evaluate(expression, srcMap, Object.class);
        }
        catch(ELException e)
        {
            // Here an evaluation failure yields null, whereas the Object overload rethrows it.
            return null;
        }
    }

    /**
     * A key starting with "[" is treated as an index path; any other key is evaluated with the
     * list itself as root.
     */
    public static Object getValue(List srcList, String keyName)
    {
        if(srcList == null || keyName == null)
            return null;
        try
        {
        	if(StringUtils.startsWith(keyName, "["))
        	{
                // index expressions are evaluated against a wrapper map holding the list
                Map lm_Temp = new HashMap();
                lm_Temp.put("temp", srcList);
                // For the key "[0].name", the wrapper holds the list under "temp", which gives the
                // expression "${temp[0].name}".
                String expression = formatKey((new StringBuffer("temp")).append(keyName).toString());
                return ELManager.evaluate(expression, lm_Temp, Object.class);
        	}
        	String expression = formatKey(keyName);
        	return ELManager.evaluate(expression, srcList, Object.class);
        }
        catch(ELException e)
        {
            return null;
        }
    }

    /**
     * The typed getters and getELValue pass their root as Object, so a Map passed to them also
     * lands here, not in the Map overload.
     */
    public static Object getValue(Object object, String keyName)
    {
        if(object == null || keyName == null)
            return null;
        try
        {
            // A List root is dispatched by runtime type to the List overload, which returns null
            // on evaluation failure instead of throwing.
            if(object instanceof List)
                return getValue((List)object, keyName);
            String expression = formatKey(keyName);
            return ELManager.evaluate(expression, object, Object.class);
        }
        catch(ELException e)
        {
            // For a root that is not a List, an evaluation failure escapes unchecked, so callers
            // such as getValueForInt see the exception rather than their default.
            throw new RuntimeException(e);
        }
    }

    /**
     * 功能描述：根据key得到map中存放的该key对应的int值.<br>
     *
     * @param srcMap 源map
     * @param keyName 键名
     * @return 对应的int值，取不到时为0
     */
    public static int getValueForInt(Map srcMap, String keyName)
    {
        return getValueForInt((Object)srcMap, keyName, 0);
    }

    public static int getValueForInt(Map srcMap, String keyName, int defaultValue)
    {
        return getValueForInt((Object)srcMap, keyName, defaultValue);
    }

    public static int getValueForInt(Object object, String keyName)
    {
        return getValueForInt(object, keyName, 0);
    }

    public static int getValueForInt(Object object, String keyName, int defaultValue)
    {
        // The lookup sits outside the try, so an evaluation failure propagates; only the
        // conversion below falls back to the default.
        Object lo_Value = getValue(object, keyName);
        try
        {
            // Only an Integer is accepted: a Long, a String such as "5" or a null result fails the
            // cast or the unboxing and gives defaultValue.
            return ((Integer)lo_Value).intValue();
        }
        catch(Exception e)
        {
            return defaultValue;
        }
    }

    /**
     * 功能描述：根据key得到map中存放的该key对应的String值.<br>
     *
     * @param srcMap 源map
     * @param keyName 键名
     * @return 对应的String值，取不到时为null
     */
    public static String getValueForString(Map srcMap, String keyName)
    {
        return getValueForString((Object)srcMap, keyName, null);
    }

    public static String getValueForString(Map srcMap, String keyName, String defaultValue)
    {
        return getValueForString((Object)srcMap, keyName, defaultValue);
    }

    public static String getValueForString(Object srcMap, String keyName)
    {
        return getValueForString(srcMap, keyName, null);
    }

    public static String getValueForString(Object srcMap, String keyName, String defaultValue)
    {
        Object object = getValue(srcMap, keyName);
        String ls_Return = defaultValue;
        if(object != null)
        {
            // A String array contributes only its first element, any other non-null object goes
            // through toString, and a null result keeps defaultValue.
            if(object instanceof String)
                ls_Return = (String)object;
            else
            if(object instanceof String[])
                ls_Return = ((String[])object)[0];
            else
                try
                {
                    ls_Return = object.toString();
                }
                catch(Exception e)
                {
                    throw new RuntimeException(e);
                }
        }
        return ls_Return;
    }

    public static Object getELValue(Map srcMap, String expr)
    {
        return getELValue((Object)srcMap, expr);
    }

    public static Object getELValue(Object srcObject, String expr)
    {
        // A single placeholder spanning the whole text, such as "${user.name}", returns the raw
        // object from getValue. Text like "Hi ${name}" or "${a}${b}" is rendered as a String
        // instead.
        if(StringUtils.startsWith(expr, "${") && StringUtils.endsWith(expr, "}")
        		&& StringUtils.indexOf(StringUtils.substring(expr, 3), "${") < 0)
        {
            // Strips the leading "${" and the trailing "}", so "${user.name}" becomes "user.name".
            String ls_Name = StringUtils.substring(expr, 2, StringUtils.length(expr) - 1);
            return ReflectUtils.getValue(srcObject, ls_Name);
        } else
        {
            return getELValueForString(srcObject, expr);
        }
    }

    public static String getELValueForString(Map srcMap, String expr)
    {
        return getELValueForString((Object)srcMap, expr);
    }

    public static String getELValueForString(Object srcMap, String expr)
    {
        // Each pass takes one placeholder name, looks it up with getValueForString and replaces
        // every occurrence of that placeholder, so "${a}-${a}" needs one pass. When
        // substringBySperator gives an empty name, the text is returned as it stands.
        do
        {
            String ls_ParamName = StringUtils.substringBySperator(expr, "${", "}");
            if(StringUtils.isEmpty(ls_ParamName))
                return expr;
            // A null lookup result goes through nullToString before it replaces the placeholder.
            String ls_ParamValue = StringUtils.nullToString(ReflectUtils.getValueForString(srcMap, ls_ParamName));
            expr = StringUtils.replaceAll(expr, (new StringBuffer()).append("${").append(ls_ParamName).append("}").toString(), ls_ParamValue);
        } while(true);
    }

    public static void setValue(Object object, String keyName, Object value)
    {
        if(object == null || keyName == null)
            return;
        if(StringUtils.startsWith(keyName, "."))
            keyName = StringUtils.substring(keyName, 1);
        List splitedKey = new ArrayList();
        // The segments are copied into an ArrayList because setValue1 and setValue2 consume them
        // with remove(0), which the fixed-size list from Arrays.asList would reject.
        splitedKey.addAll(Arrays.asList(StringUtils.split(keyName, "\\.")));
        // A Map root is walked by setValue1 and anything else by setValue2 as a bean; a
        // single-segment key on a Map becomes a plain put.
        if(object instanceof Map)
            setValue1((Map)object, null, splitedKey, value);
        else
            setValue2(object, splitedKey, value);
        return;
    }

    public static void bindProperties(Object bean, Map properties)
    {
        Method methods[] = bean.getClass().getMethods();
        for(int i = 0; i < methods.length; i++)
        {
            Method m = methods[i];
            String methodName = m.getName();
            Class paramTypes[] = m.getParameterTypes();
            if(!methodName.startsWith("set") || paramTypes.length != 1)
                continue;
            // The setter "setUserName" maps to the property "userName": the fourth character is
            // lowercased and the rest is kept.
            String propertyName = (new StringBuffer(methodName.substring(3, 4).toLowerCase())).append(methodName.substring(4)).toString();
            Object propertyValue = properties.get(propertyName);
            Class propertyType = paramTypes[0];
            // Setters whose property has no entry, or a null entry, are skipped, so only values
            // that are present get written.
            if(propertyValue == null || propertyType == null)
                continue;
            Object param[] = null;
            // Values already of the parameter type or a subtype are passed as they are; a
            // primitive parameter takes its wrapper, e.g. an Integer for an int setter.
            if(propertyType == propertyValue.getClass() || propertyType.isInstance(propertyValue)
                    || MethodType.methodType(propertyType).wrap().returnType().isInstance(propertyValue))
            {
                param = (new Object[] {
                    propertyValue
                });
            } else
            {
                Class valueClass = propertyValue.getClass();
                // only String values can be converted to the setter's parameter type
                if(valueClass == String.class)
                    try
                    {
                        // A String value is parsed into the parameter type, e.g. "42" for an int
                        // setter becomes Integer 42. For a type that getTextValue does not list,
                        // it returns null and the setter is invoked with null.
                        Object convertedValue = getTextValue(propertyType, (String) propertyValue);
                        param = new Object[] {
                            convertedValue
                        };
                    }
                    catch(Exception e)
                    {
                        // A parse failure, such as "abc" for an int setter, surfaces as a
                        // RuntimeException.
                        throw new RuntimeException(e);
                    }
                else
                    throw new RuntimeException((new StringBuffer("ReflectUtils: \u7ED1\u5B9A\u5C5E\u6027\u5931\u8D25. \u5C5E\u6027\u7C7B\u578B ")).append(propertyValue.getClass()).toString());
            }
            if(param != null)
                try
                {
                    // An exception from the setter, or an argument that invoke rejects, is wrapped
                    // as a RuntimeException and stops binding of the remaining setters.
                    m.invoke(bean, param);
                }
                catch(Exception e)
                {
                    throw new RuntimeException(e);
                }
        }

    }

    // wraps a plain key into an EL expression of the form ${key}
    private static String formatKey(String key)
    {
        // A key that already contains "${" is treated as a full expression and left alone.
        // Otherwise "a.b" becomes "${a.b}"; the missing "${" and "}" are added separately, so "a}"
        // becomes "${a}".
        if(key != null && (!StringUtils.contains(key, "${")))
        {
            if(!StringUtils.startsWith(key, "${"))
                key = (new StringBuffer("${")).append(key).toString();
            if(!StringUtils.endsWith(key, "}"))
                key = (new StringBuffer(key)).append("}").toString();
        }
        return key;
    }

    /**
     * Consumes the first segment and decides between storing the value here and descending into
     * the child stored under that key.
     */
    private static void setValue1(Map srcMap, Object lastKey, List splitedKey, Object value)
    {
        Object key = splitedKey.remove(0);
        Object child = srcMap.get(key);
        if(splitedKey.size() > 0)
        {
            // If nothing, or a Collection, is stored under the first segment, the path cannot be
            // followed and the value is stored flat. For example, setting "a.b.c" on a map without
            // "a" puts the value under the key "a.b.c".
            if(child == null || (child instanceof Collection))
            {
                // no nested container: store the value under the full dotted key
                String ls_FullKey = "";
                if(key != null)
                    ls_FullKey = key.toString();
                for(Iterator iKey = splitedKey.iterator(); iKey.hasNext();)
                {
                    // The dot is added only after a non-empty prefix, so a null first key does not
                    // produce a leading dot.
                    if(!StringUtils.isEmpty(ls_FullKey))
                        ls_FullKey = (new StringBuffer(ls_FullKey)).append(".").toString();
                    ls_FullKey = (new StringBuffer(ls_FullKey)).append(iKey.next().toString()).toString();
                }

                srcMap.put(ls_FullKey, value);
                return;
            }
            // A nested Map continues the walk here; any other object is treated as a bean and gets
            // the remaining segments through setValue2.
            if(child instanceof Map)
                setValue1((Map)child, key, splitedKey, value);
            else
                setValue2(child, splitedKey, value);
        } else
        if(splitedKey.size() == 0)
            srcMap.put(key, value);
        return;
    }

    /**
     * The last segment "name" is set through the setter "setName" (see bindProperties). Any other
     * segment becomes the method name "getName", which is looked up on the runtime class with no
     * parameters and invoked. Remaining segments continue into the returned object only when it is
     * non-null. Failures are rethrown as RuntimeException.
     */
    private static void setValue2(Object srcObj, List splitedKey, Object value)
    {
        String name = (String)splitedKey.remove(0);
        if(splitedKey.size() == 0)
        {
            Map lm_Value = new HashMap();
            lm_Value.put(name, value);
            bindProperties(srcObj, lm_Value);
            return;
        }
        // For the segment "address", the method looked up is "getAddress", a public method with no
        // arguments.
        String methodName = (new StringBuffer("get")).append(StringUtils.toUpperCase(name.substring(0, 1))).append(name.substring(1)).toString();
        try
        {
            // If no such public method exists, getMethod throws, and the failure ends up as a
            // RuntimeException.
            Method m = srcObj.getClass().getMethod(methodName, new Class[0]);
            Object child = m.invoke(srcObj, new Object[0]);
            if(splitedKey.size() > 0 && child != null)
            {
                if(child instanceof Map)
                    setValue1((Map)child, null, splitedKey, value);
                else
                    setValue2(child, splitedKey, value);
            } else
            {
            	child = value;
            }
        }
        catch(Exception e)
        {
            throw new RuntimeException(e);
        }
        return;
    }

    /**
     * Parses text into the given wrapper or primitive type and returns the boxed wrapper in both
     * cases; a type not listed gives null.
     */
    private static Object getTextValue(Class type, String text)
        throws NumberFormatException, IllegalArgumentException
    {
        Object result = null;
        if(type == Integer.class || type == Integer.TYPE)
            result = new Integer(Integer.parseInt(text));
        else
        {
            if(type == Double.class || type == Double.TYPE)
                result = new Double(Double.parseDouble(text));
            else
            {
                if(type == Float.class || type == Float.TYPE)
                    result = new Float(Float.parseFloat(text));
                else
                {
                    if(type == Short.class || type == Short.TYPE)
                        result = new Short(Short.parseShort(text));
                    else
                    {
                        if(type == Long.class || type == Long.TYPE)
                            result = new Long(Long.parseLong(text));
                        else
                        {
                            // Only the first character is used, so "xyz" gives 'x', and an empty
                            // string throws.
                            if(type == Character.class || type == Character.TYPE)
                                result = new Character(text.charAt(0));
                            else
                            {
                                // Any text other than "true", in any letter case, yields false.
                                if(type == Boolean.class || type == Boolean.TYPE)
                                    result = new Boolean(text);
                                else
                                {
                                    // Timestamp.valueOf and Date.valueOf expect the formats
                                    // yyyy-[m]m-[d]d hh:mm:ss[.f...] and yyyy-[m]m-[d]d, and throw
                                    // IllegalArgumentException for anything else.
                                    if(type == Timestamp.class)
                                        result = Timestamp.valueOf(text);
                                    else
                                    {
                                        if(type == Date.class)
                                            result = Date.valueOf(text);
                                        else
                                        {
                                            if(type == String.class)
                                            {
                                                result = text;
                                            } else
                                            {
                                                if(type == BigDecimal.class)
                                                    result = new BigDecimal(text);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return result;
    }


}
