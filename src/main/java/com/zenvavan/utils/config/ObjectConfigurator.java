package com.zenvavan.utils.config;

import static com.zenvavan.utils.config.LocalizationTools.T;

import java.io.File;
import java.io.OutputStream;
import java.io.Writer;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URI;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * This class takes in a Map&lt;String,Object> of key/object values and configures an object. Fields annotated
 * with {@link Parameter} are set from the matching key; Map fields annotated with {@link ParameterSubset}
 * receive the entries whose keys start with the given prefix.
 *
 * In addition, the configurator will recurse up through the object's class heirarchy, so fields declared
 * in superclasses are configured as well.
 */

public class ObjectConfigurator {

	/**
 	 * Converters shared by all configurators; each instance starts with its own copy of them.
 	 */
    private static final Map<Class<?>, ValueConverter<?>> staticConverters;
    static {
    	Map<Class<?>, ValueConverter<?>> converters = new HashMap<Class<?>, ValueConverter<?>>();
        converters.put(String.class, ValueConverter.STRING_CONVERTER);
        converters.put(Boolean.class, ValueConverter.BOOL_CONVERTER);
        converters.put(boolean.class, ValueConverter.BOOL_CONVERTER);
        converters.put(Long.class, ValueConverter.LONG_CONVERTER);
        converters.put(long.class, ValueConverter.LONG_CONVERTER);
        converters.put(Double.class, ValueConverter.DOUBLE_CONVERTER);
        converters.put(double.class, ValueConverter.DOUBLE_CONVERTER);
        converters.put(Integer.class, ValueConverter.INT_CONVERTER);
        converters.put(int.class, ValueConverter.INT_CONVERTER);
        converters.put(List.class, ValueConverter.LIST_CONVERTER);
        converters.put(File.class, ValueConverter.FILE_CONVERTER);
        converters.put(URI.class, ValueConverter.URI_CONVERTER);
        converters.put(Locale.class, ValueConverter.LOCALE_CONVERTER);
        converters.put(OutputStream.class, ValueConverter.OUTPUT_STREAM_CONVERTER);
        converters.put(Writer.class, ValueConverter.WRITER_CONVERTER);
        converters.put(Enum.class, ValueConverter.ENUM_CONVERTER);
        converters.put(Class.class, ValueConverter.CLASS_CONVERTER);
        
        staticConverters = Collections.unmodifiableMap(converters);
    }
   
    private static final ObjectConfigurator defaultInstance = new ObjectConfigurator();
    public static ObjectConfigurator getDefaultinstance() {
    	return defaultInstance;
    }
    
    /**
     * Each instance starts from its own copy, so registrations stay local to it; registrations on
     * the shared default instance reach every caller of getDefaultinstance.
     */
    private Map<Class<?>, ValueConverter<?>> converters
    	= new HashMap<Class<?>, ValueConverter<?>>(staticConverters);

    public ObjectConfigurator() {
    }

    /**
     * Takes in a Map&lt;String,Object> of key/object values and configures the annotated fields of an object.
     */
    public void configureObject(Object obj, Map<String,Object> params)
        throws ObjectConfigurationException {

        processFields(obj, obj.getClass(), params);
    }

    /**
     * Tell the configurator how to handle a specific field type. It can handle many simple built-in types; other
     * types need a registered converter. If you wanted a field of type Foo to be handled by a
     * constructor that takes a String parameter, you would register a converter like so:
     * <pre>
     *
     * public class Foo {
     *     public Foo(String s) {
     *     }
     * }
     *
     * class FooLister {
     *     private Foo foo;
     *
     *     public FooLister() {
     *         configurator.registerValueConverter(Foo.class, new ValueConverter<Foo>() {
     *             public <X extends Foo> Foo convert(Object value, Class<X> toClass) throws InvalidValueException {
     *                 return (value == null ? null : new Foo(value.toString()));
     *             }
     *         });
     *     }
     * }
     *
     * </pre>
     *
     * If no converter fits a type, converting a non-null value throws an UnsupportedFieldTypeException.
     */
    public <T> void registerValueConverter(Class<T> c, ValueConverter<T> converter) {
    	// Replaces any converter already registered for exactly this class.
    	converters.put(c, converter);
    }

    public <T,X extends T> T convert(Object value, Class<X> toClass)
    	throws InvalidValueException, UnsupportedFieldTypeException {
    	// Values already assignable to the target skip the converters, even a registered one.
    	if (value != null && toClass.isAssignableFrom(value.getClass())) {
    		return (T)value;
    	}

        // Exact key first, then the first registered supertype, which lets enum fields use the
        // Enum entry and List subtypes the List entry. HashMap order decides when several
        // supertypes fit.
        ValueConverter<?> conv = converters.get(toClass);
        if (conv == null) {
        	// look for something we can assign it to.
        	for (Class<?> c : converters.keySet()) {
        		if (c.isAssignableFrom(toClass)) {
        			conv = converters.get(c);
        			break;
        		}
        	}
        }

        // Null for an unknown type is passed through; only a non-null value fails.
        if (conv == null) {
        	if (value == null) {
        		return null;
        	}
        	throw new UnsupportedFieldTypeException(value, toClass);
        }
        return ((ValueConverter<T>)conv).convert(value, toClass);
    }
    
    public void assignField(Object obj, Field f, Object value) 
    	throws InvalidValueException, UnsupportedFieldTypeException, IllegalAccessException {
    	// Null is assigned without conversion, so converter defaults like false or 0 never apply
    	// here.
    	if (value != null) {
	        value = convert(value, f.getType());
    	}
        f.set(obj, value);
    }
    
    /**
     * This allows the configurator to try to call the appropriate setter (with proper types) for the value.
    */
    public void callSetter(Object obj, String property, Object value) 
	    throws InvalidValueException, UnsupportedFieldTypeException {
        
    	// Property "port" gives "setPort"; an empty property throws
    	// StringIndexOutOfBoundsException.
    	String setterName = "set" + property.substring(0, 1).toUpperCase() + property.substring(1);
        
    	for (Method m : obj.getClass().getMethods()) {    		
    		
    		// The first public one-argument method with that name wins; among overloads that order
    		// is not fixed.
    		if (m.getParameterTypes().length == 1 && m.getName().equals(setterName)) {
    			try {
    				// Conversion failures are caught below as well and wrapped in
    				// ObjectConfigurationException.
    				m.invoke(obj, new Object[] {convert(value, m.getParameterTypes()[0])});                
                } catch (InvocationTargetException e) {
                	// Unwraps the reflective wrapper so the setter's own exception becomes the
                	// cause.
                	throw new ObjectConfigurationException(T("ERROR_CALLING_SETTER",
                  	                  m.getName(), obj.getClass().getName(), value), e.getTargetException());
                } catch (Exception e) {
                    throw new ObjectConfigurationException(e);
                }
                return;
    		}
    	}
      	
        throw new ObjectConfigurationException(T("NO_VALID_SETTER", 
        		                                 property, obj.getClass().getName(), value));
    }

    private void processFields(Object obj, Class<?> clazz,
            Map<String,Object> params) throws ObjectConfigurationException {
        for (Field f : clazz.getDeclaredFields()) {
            Parameter ann = f.getAnnotation(Parameter.class);
            ParameterSubset subsetAnn = f.getAnnotation(ParameterSubset.class);
            // A field carrying both annotations is treated as a plain Parameter.
            if (ann != null) {
                String name = ann.name();
                if (name.length() == 0) {
                    name = f.getName();
                }

                Object val = params.get(name);
                // A key mapped to null counts as absent; a missing required one is reported by
                // field name, not key.
                if (val == null) {
                	if (ann.required()) {
                		throw new RequiredParameterMissingException(f.getName(), obj);
                	}
                	continue;
                }
                // Lets private fields be set.
                f.setAccessible(true);
                try {
                	assignField(obj, f, val);
                } catch (IllegalAccessException e) {
                    throw new ObjectConfigurationException(
                            T("UNABLE_TO_ASSIGN_FIELD", f.getName(), clazz.getName()));
                }
            } else if (subsetAnn != null) {
                Class<?> type = f.getType();
                // Only fields declared exactly as Map; a HashMap-typed field is skipped silently.
                if (type.equals(Map.class)) {
                    String prefix = subsetAnn.prefix();

                    Map<String,Object> subParams = new HashMap<String,Object>();
                    for (String key : params.keySet()) {
                        if (key.startsWith(prefix)) {
                            // Removes the prefix and one separator: prefix "db" turns "db.url"
                            // into "url". A key equal to the prefix throws
                            // StringIndexOutOfBoundsException, and an empty prefix takes every key
                            // minus its first character.
                            subParams.put(key.substring(prefix.length() + 1), params.get(key));
                        }
                    }

                    f.setAccessible(true);
                    try {
                    	assignField(obj, f, subParams);
                    } catch (IllegalAccessException e) {
                        throw new ObjectConfigurationException(
                                T("UNABLE_TO_ASSIGN_FIELD", f.getName(), clazz.getName()));
                    }
                }
            }
        }

        // Subclass fields are set before inherited ones; the walk stops at Object.
        Class<?> s = clazz.getSuperclass();
        if (s != null && !s.equals(Object.class)) {
            processFields(obj, s, params);
        }
    }
}
