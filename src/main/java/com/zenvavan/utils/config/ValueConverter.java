/*
 * Defines the conversion contract and stock converters, each a stateless anonymous instance that
 * turns a raw configuration value, often a String, into a target type. ObjectConfigurator
 * registers them by class and passes the field or setter parameter type as toType, so one
 * converter can serve subtypes such as a specific enum or List class. Most of them return null and
 * already-matching values unchanged and work from the value's text otherwise. Bad input is
 * reported as InvalidValueException with a localized message.
 */
package com.zenvavan.utils.config;

import static com.zenvavan.utils.config.LocalizationTools.T;

import java.io.File;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Modifier;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Interface used to convert a value into a specific object. Used in ObjectConfigurator to help
 * it to know how to process various field types.
 */

public interface ValueConverter<T> {
	/**
	 * These are the exact strings the stream and writer converters accept for the process's
	 * standard error and standard output.
	 */
	public static final String SYSTEM_ERR = "System.err";
	public static final String SYSTEM_OUT = "System.out";
	
	public static final ValueConverter<String> STRING_CONVERTER
    	= new ValueConverter<String>() {

	        @Override
			public <X extends String> String convert(Object value, Class<X> toType)
	          	  throws InvalidValueException {
	            // Any non-null object becomes its toString() text, so numbers and booleans arrive
	            // as strings.
	            return (value == null ? null : value.toString());
	        }
	    };

   public static final ValueConverter<Class<?>> CLASS_CONVERTER
   	= new ValueConverter<Class<?>>() {
		@Override
		public <X extends Class<?>> Class<?> convert(Object value, Class<X> toType) throws InvalidValueException {
			// Only values that are not Class objects are looked up by name through Class.forName.
			// Class objects and null are returned as they are.
			if (value != null && !(value instanceof Class)) {
			   try {
		 			return (value == null ? null : Class.forName(value.toString()));
				} catch (ClassNotFoundException e) {
					throw new InvalidValueException(T("CLASS_NOT_FOUND", value.toString()), e);
				}
			}
			return (Class<?>)value;
		}   
   };

   public static final ValueConverter<Boolean> BOOL_CONVERTER
	    = new ValueConverter<Boolean>() {

   	        @Override
	        public <X extends Boolean> Boolean convert(Object value, Class<X> toType)
				   throws InvalidValueException {
				// Null counts as false here, whereas the object converters keep null.
				if (value == null) {
					return Boolean.FALSE;
				}
				if (value instanceof Boolean) {
					return (Boolean)value;
				}
				String vs = value.toString();
				// true, yes and y match in any case. '1' matches only when the value is itself a
				// String, and any other text such as 'no' or '0' gives false rather than an error.
				if (vs.equalsIgnoreCase("true")
					|| vs.equalsIgnoreCase("yes")
					|| vs.equalsIgnoreCase("y")
					|| value.equals("1")) {
					return Boolean.TRUE;
				}
				return Boolean.FALSE;
			}
	    };

   	    public static final ValueConverter<Double> DOUBLE_CONVERTER
	    = new ValueConverter<Double>() {

   	        @Override
	        public <X extends Double> Double convert(Object value, Class<X> toType)
				   throws InvalidValueException {
				// Null gives 0.0 rather than null, so primitive double fields can take it.
				if (value == null) {
					return (double)0;
				}
				// Any Number is turned with doubleValue; for example, Integer 3 becomes 3.0.
				if (value instanceof Number) {
					return ((Number)value).doubleValue();
				}
				try {
					// Text goes through Double.parseDouble. Text that will not parse becomes
					// InvalidValueException, and the NumberFormatException is not attached.
					return Double.parseDouble(value.toString());
				} catch (NumberFormatException e) {
					throw new InvalidValueException(
					    	T("UNABLE_TO_CONVERT_PARAMETER", value, "double"));
			    }
			}
	    };

	    public static final ValueConverter<Integer> INT_CONVERTER
	    	= new ValueConverter<Integer>() {
   	        @Override
	        public <X extends Integer> Integer convert(Object value, Class<X> toType)
				   throws InvalidValueException {
				if (value == null) {
					return 0;
				}
				if (value instanceof Number) {
					// intValue truncates and can wrap: Double 2.9 gives 2, and Long 4294967297
					// gives 1.
					return ((Number)value).intValue();
				}

				try {
					// parseInt rejects decimals, so the string '2.9' fails here even though Double
					// 2.9 succeeds.
					return Integer.parseInt(value.toString());
				} catch (NumberFormatException e) {
					throw new InvalidValueException(
					    	T("UNABLE_TO_CONVERT_PARAMETER", value, "int"));
			    }
			}
	    };

	    public static final ValueConverter<Long> LONG_CONVERTER
	        = new ValueConverter<Long>() {
   	        @Override
	        public <X extends Long> Long convert(Object value, Class<X> toType)
				   throws InvalidValueException {
				if (value == null) {
					return (long)0;
				}
				if (value instanceof Number) {
					// longValue drops the fraction, so Double 7.8 gives 7.
					return ((Number)value).longValue();
				}

				try {
					return Long.parseLong(value.toString());
				} catch (NumberFormatException e) {
					throw new InvalidValueException(
					    	T("UNABLE_TO_CONVERT_PARAMETER", value, "long"));
			    }
			}
	    };

		public static final ValueConverter<File> FILE_CONVERTER
	    	= new ValueConverter<File>() {
   	        @Override
	        public <X extends File> File convert(Object value, Class<X> toType)
				   throws InvalidValueException {
				if (value == null || value instanceof File) {
					return (File)value;
				}
				if (value instanceof URI) {
					try {
						// File(URI) needs an absolute file-scheme URI with no authority, query or
						// fragment. Otherwise it throws IllegalArgumentException, which is
						// reported here.
						return new File((URI)value);
					} catch (IllegalArgumentException e) {
						throw new InvalidValueException(T("INVALID_FILE_URI", value));
					}
				}
				try {
					// Text is first tried as a file URI, so 'file:/tmp/a' gives /tmp/a. Any
					// failure, such as 'data/a.txt' having no scheme, falls through to a plain
					// path.
					URI uri = new URI(value.toString());
					return new File(uri);
				} catch (Exception e) {
					// not a file URI, treat it as a plain path
				}

				return new File(value.toString());
			}
	    };

	    public static final ValueConverter<URI> URI_CONVERTER
    	= new ValueConverter<URI>() {
   	        @Override
	        public <X extends URI> URI convert(Object value, Class<X> toType)
				   throws InvalidValueException {
				// For a value that is not a URI, a file or directory that exists wins and becomes
				// an absolute file URI. Only names that do not exist are parsed as URI text.
				if (value != null && !(value instanceof URI)) {
					try {
	    				File f = new File(value.toString());
	    				if (f.exists()) {
	    					return f.getAbsoluteFile().toURI();
	    				} else {
	    					// parseUri handles drive-letter paths, backslashes and spaces. A
	    					// syntax error it cannot get past becomes InvalidValueException with
	    					// the cause attached.
	    					return ForgivingURIParser.parseUri(value.toString());
	    				}
	    			} catch (URISyntaxException e) {
					   throw new InvalidValueException(
							  	 T("COULD_NOT_INSTANTIATE_FOR_VALUE", toType.getName(), value), e);
				    }
				}
				return (URI)value;
    		}
	    };

        public static final ValueConverter<List<Object>> LIST_CONVERTER
        	= new ValueConverter<List<Object>>() {
        	@SuppressWarnings("unchecked")
				@Override
	        public <X extends List<Object>> List<Object> convert(Object value, Class<X> toType)
				    throws InvalidValueException {
	             // A value already of the requested list type is returned as the same object.
	             if (value == null || toType.isAssignableFrom(value.getClass())) {
	            	 return (List<Object>)value;
	             }
	             List<Object> newList;
	             // An interface or abstract type gets an ArrayList when that is assignable, as for
	             // List or AbstractList; any other such type fails.
	             if (toType.isInterface()
	            		 || (toType.getModifiers() & Modifier.ABSTRACT) != 0) {
	            	 // the declared type can't be instantiated, fall back to an ArrayList
	            	 if (toType.isAssignableFrom(ArrayList.class)) {
	            		 newList = new ArrayList<Object>();
	            	 } else {
	            		 throw new InvalidValueException(
		    					 T("COULD_NOT_INSTANTIATE_FOR_VALUE", toType.getName(), value));
	            	 }
	            } else {
	            	
	    	        try {
	    	        	// A concrete type is built with its no-argument constructor. Failing that,
	    	        	// it is built with a public constructor taking the value's exact class.
	    	        	newList = toType.newInstance();
	    	    	} catch (Exception e) {
	    	    		try {
	    	    			Constructor<? extends List<Object>> c = 
	    	    					toType.getConstructor(value.getClass());
	    	    			newList = c.newInstance(value);
	    	    		} catch (Exception e2) {
	    					throw new InvalidValueException(
	    							 T("COULD_NOT_INSTANTIATE_FOR_VALUE",
	    									 toType.getName(), value), e);
	    	    		}
	    	    	}
	            }

				// Array elements are added unconverted; primitive ones are boxed.
				if (value.getClass().isArray()) {
					for (int i = 0; i < Array.getLength(value); i++) {
						newList.add(Array.get(value, i));
					}
					return newList;
				}
				if (value instanceof String) {
					// comma separated, a backslash before a comma keeps it in the element
					String[] arr = ((String)value).split(",");
					StringBuilder buff = new StringBuilder();
					for (int i = 0; i < arr.length; i++) {
						// When the previous piece ends in a backslash, the comma was escaped: the
						// backslash is replaced by a comma and this piece is joined on. For
						// example, 'a\,b,c' gives 'a,b' and 'c'.
						if (i == 0 || arr[i - 1].endsWith("\\")){
							if (i > 0) {
								buff.setLength(buff.length() - 1);
								buff.append(',');
							}
							buff.append(arr[i]);
						} else if (i > 0) {
							// Otherwise the finished element is trimmed and stored, and a new
							// element starts with this piece.
							newList.add(buff.toString().trim());
							buff.setLength(0);
							buff.append(arr[i]);
						}
					}
					// split drops trailing empty pieces, so ',' alone yields no pieces and an
					// empty list. The empty string yields one piece and so one empty element.
					if (arr.length > 0) {
						newList.add(buff.toString().trim());
					}
					return newList;
				}
				// can't convert.
	            throw new InvalidValueException(T("INVALID_LIST_PARAM", value.toString()));
	        }
        };

        public static final ValueConverter<Locale> LOCALE_CONVERTER
        	= new ValueConverter<Locale>() {

			@Override
			public <X extends Locale> Locale convert(Object value, Class<X> toClass)
					throws InvalidValueException {
				if (value == null || (value instanceof Locale)) {
					return (Locale)value;
				}
				// The whole text becomes the language, so 'fr' gives French, but 'en_US' is not
				// split into a language and a country.
				return new Locale(value.toString());
	        }
        };

        public static final ValueConverter<OutputStream> OUTPUT_STREAM_CONVERTER
        	= new ValueConverter<OutputStream>() {

				@Override
				public <X extends OutputStream> OutputStream convert(Object value, Class<X> toClass)
						throws InvalidValueException {
					// Besides streams of the requested type, only the exact strings System.out and
					// System.err are accepted; file names and other values are rejected.
					if (value == null || toClass.isAssignableFrom(value.getClass())) {
						return (OutputStream)value;
					}
					if (value instanceof String) {
						if (SYSTEM_OUT.equals(value)) {
							return System.out;
						}
						if (SYSTEM_ERR.equals(value)) {
							return System.err;
						}
					}
					throw new InvalidValueException(T("INVALID_OUTPUT_STREAM", value));
		        }
        };

        public static final ValueConverter<Writer> WRITER_CONVERTER
        	= new ValueConverter<Writer>() {

				@Override
				public <X extends Writer> Writer convert(Object value, Class<X> toClass)
						throws InvalidValueException {
					if (value == null || toClass.isAssignableFrom(value.getClass())) {
						return (Writer)value;
					}
					if (value instanceof String) {
						if (SYSTEM_OUT.equals(value)) {
							// Each call wraps the standard stream in a new UTF-8 writer. Closing
							// that writer closes the underlying System stream.
							return new OutputStreamWriter(System.out,
									                       Charset.forName("UTF-8"));
						}
						if (SYSTEM_ERR.equals(value)) {
							return new OutputStreamWriter(System.err,
		                       Charset.forName("UTF-8"));
						}
					}
					// Any other OutputStream is wrapped the same way, as UTF-8.
					if (value instanceof OutputStream) {
						return new OutputStreamWriter((OutputStream)value,
	                       Charset.forName("UTF-8"));
					}
					throw new InvalidValueException(T("INVALID_WRITER", value));
		        }
        };
        
        public static final ValueConverter<Enum> ENUM_CONVERTER
        	= new ValueConverter<Enum>() {
			@SuppressWarnings("unchecked")
			@Override
			public <X extends Enum> Enum convert(Object value, 
					                             Class<X> enumType)
					throws InvalidValueException {
				// Registered under Enum.class, this converter is reached for concrete enum fields
				// through the assignability search in ObjectConfigurator, so enumType is the
				// field's own enum class.
				if (value == null || enumType.isInstance(value)) {
					return (Enum<?>)value;
				}
				try {
	        		// valueOf needs the exact constant name, case included, so 'red' does not
	        		// match RED.
	        		return Enum.valueOf(enumType, value.toString());
	        	} catch (IllegalArgumentException e) {
	        		throw new InvalidValueException(
	        			T("INVALID_ENUM_CONSTANT", value, enumType.toString()));
	        	}
			}        	
        };

        /**
         * Converts a value into an object of type T.
         * @param value - Object to convert
         * @throws InvalidValueException
         */
        public <X extends T> T convert(Object value, Class<X> toType)
        	throws InvalidValueException;

 }
