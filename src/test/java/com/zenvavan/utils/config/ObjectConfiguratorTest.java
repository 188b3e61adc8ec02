/*
 * Tests ObjectConfigurator by filling a Server fixture from string-keyed maps, then checking the
 * assigned fields, each type conversion, and the exception type and message text for every refused
 * case. Most tests build a fresh configurator, so a converter registered in one test cannot reach
 * another; the first test uses the shared default instance. The locale test sets the current
 * thread's locale and clears it in finally, so later tests on the same thread see default
 * messages.
 */
package com.zenvavan.utils.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URI;
import java.util.AbstractSequentialList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ObjectConfiguratorTest {

	/**
	 * Gives each test a fresh directory that is deleted afterwards; convertsEachSupportedType
	 * needs a real file to check how an existing path converts to a URI.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	public enum Color { RED, GREEN }

	public static class Base {
		@Parameter
		private String host;
	}

	/**
	 * Combines three routes a value can take: annotated fields (host is inherited from Base), a
	 * prefixed subset map, and plain setters reached only through callSetter.
	 */
	public static class Server extends Base {
		/**
		 * The map key read is listen-port, while the missing-parameter message names the field,
		 * port.
		 */
		@Parameter(name = "listen-port", required = true)
		private int port;
		/**
		 * Keeps this initial value when the map holds null for mode, as the first test checks.
		 */
		@Parameter
		private String mode = "default";
		@ParameterSubset(prefix = "db")
		private Map<String,Object> db;
		private int timeout;

		public void setTimeout(int timeout) {
			this.timeout = timeout;
		}

		/**
		 * Always throws, so callSetter's wrapping of a failing setter can be checked by its cause
		 * type.
		 */
		public void setBroken(String value) {
			throw new IllegalStateException(value);
		}
	}

	/**
	 * Pairs the arguments as key then value, so params("a", 1, "b", null) gives {a=1, b=null}; an
	 * odd count fails on the last key.
	 */
	private static Map<String,Object> params(Object... keysAndValues) {
		Map<String,Object> params = new HashMap<String,Object>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			params.put((String)keysAndValues[i], keysAndValues[i + 1]);
		}
		return params;
	}

	@Test
	public void configuresNamedInheritedFieldsAndSkipsNulls() {
		Server s = new Server();
		// "port" is ignored because the field is keyed by listen-port; the expected 8080 rather
		// than 1 proves the annotation name replaces the field name.
		ObjectConfigurator.getDefaultinstance().configureObject(s,
				params("host", "example.org", "listen-port", "8080", "port", "1", "mode", null));
		assertEquals("example.org", ((Base)s).host);
		assertEquals(8080, s.port);
		assertEquals("default", s.mode);
	}

	@Test
	public void requiredParameterAbsentOrNullIsReported() {
		// An absent key and a key mapped to null must both count as missing.
		for (Map<String,Object> p : Arrays.asList(params(), params("listen-port", null))) {
			try {
				new ObjectConfigurator().configureObject(new Server(), p);
				fail();
			} catch (RequiredParameterMissingException e) {
				assertTrue(e.getMessage(), e.getMessage().contains("port")
						&& e.getMessage().contains(Server.class.getName()));
			}
		}
	}

	@Test
	public void subsetReceivesPrefixedKeysWithoutPrefix() {
		Server s = new Server();
		// listen-port is an Integer here rather than a string, and host has no db prefix, so it
		// stays out of the subset.
		new ObjectConfigurator().configureObject(s,
				params("listen-port", 1, "db.url", "jdbc:x", "db.user", "sa", "host", "h"));
		// "db.url" arrives as "url": the prefix and its dot are stripped, and unprefixed keys are
		// excluded.
		assertEquals(params("url", "jdbc:x", "user", "sa"), s.db);
	}

	@Test
	public void convertsEachSupportedType() throws Exception {
		ObjectConfigurator c = new ObjectConfigurator();
		assertEquals("5", c.convert(5, String.class));
		assertEquals(Boolean.TRUE, c.convert("Yes", boolean.class));
		assertEquals(Integer.valueOf(42), c.convert("42", int.class));
		assertEquals(Long.valueOf(7), c.convert(7, Long.class));
		assertEquals(Double.valueOf(1.5), c.convert("1.5", double.class));
		assertEquals(ArrayList.class, c.convert("java.util.ArrayList", Class.class));
		assertEquals(new File("/tmp/x"), c.convert("file:/tmp/x", File.class));
		assertEquals(new File("data/x"), c.convert("data/x", File.class));
		File existing = tmp.newFile();
		assertEquals(existing.getAbsoluteFile().toURI(), c.convert(existing.getPath(), URI.class));
		// Backslashes become slashes and the space is percent-encoded; the result stays relative
		// because no such file exists.
		assertEquals(URI.create("some/dir%20x"), c.convert("some\\dir x", URI.class));
		// Splits on commas, keeps an escaped comma and trims blanks: "a\\,b, c" gives ["a,b",
		// "c"].
		assertEquals(Arrays.asList("a,b", "c"), c.convert("a\\,b, c", List.class));
		Object list = c.convert(new String[] {"x", "y"}, ArrayList.class);
		assertEquals(ArrayList.class, list.getClass());
		assertEquals(Arrays.asList("x", "y"), list);
		// A value already of the requested type comes back as the same object.
		assertSame(list, c.convert(list, List.class));
		assertEquals(new Locale("fr"), c.convert("fr", Locale.class));
		assertSame(System.err, c.convert("System.err", OutputStream.class));
		assertTrue(c.convert("System.out", Writer.class) instanceof OutputStreamWriter);
		assertEquals(Color.GREEN, c.convert("GREEN", Color.class));
	}

	@Test
	public void refusedValuesEndInInvalidValueException() {
		try {
			new ObjectConfigurator().configureObject(new Server(), params("listen-port", "abc"));
			fail();
		} catch (InvalidValueException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("abc"));
		}
		assertRefused("abc", long.class);
		assertRefused("1.x", Double.class);
		assertRefused("no.such.Clazz", Class.class);
		assertRefused(URI.create("http://host/x"), File.class);
		assertRefused("%zz", URI.class);
		assertRefused(5, List.class);
		// An abstract list type is refused rather than built.
		assertRefused("a", AbstractSequentialList.class);
		assertRefused("stdout", OutputStream.class);
		assertRefused("stdout", Writer.class);
		assertRefused("BLUE", Color.class);
	}

	private static void assertRefused(Object value, Class<?> type) {
		try {
			new ObjectConfigurator().convert(value, type);
			fail(type.getName());
		} catch (InvalidValueException e) {
			// Each refusal message must contain the offending value's text.
			assertTrue(e.getMessage(), e.getMessage().contains(value.toString()));
		}
	}

	@Test
	public void registeredConverterStaysWithItsConfigurator() {
		ObjectConfigurator c = new ObjectConfigurator();
		c.registerValueConverter(StringBuilder.class, new ValueConverter<StringBuilder>() {
			@Override
			public <X extends StringBuilder> StringBuilder convert(Object value, Class<X> toType) {
				return new StringBuilder(value.toString());
			}
		});
		assertEquals("abc", c.convert("abc", StringBuilder.class).toString());
		try {
			// The converter belongs only to c, so a new configurator reports the type as
			// unsupported instead of as an invalid value.
			new ObjectConfigurator().convert("abc", StringBuilder.class);
			fail();
		} catch (UnsupportedFieldTypeException e) {
			assertTrue(e.getMessage(), e.getMessage().contains(StringBuilder.class.getName()));
		}
	}

	@Test
	public void callSetterConvertsAndWrapsFailures() {
		ObjectConfigurator c = new ObjectConfigurator();
		Server s = new Server();
		// The name "timeout" leads to setTimeout, with "30" converted to int.
		c.callSetter(s, "timeout", "30");
		assertEquals(30, s.timeout);
		try {
			c.callSetter(s, "missing", "x");
			fail();
		} catch (ObjectConfigurationException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("missing"));
		}
		try {
			c.callSetter(s, "broken", "x");
			fail();
		} catch (ObjectConfigurationException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("setBroken"));
			assertEquals(IllegalStateException.class, e.getCause().getClass());
		}
		try {
			c.callSetter(s, "timeout", "abc");
			fail();
		} catch (ObjectConfigurationException e) {
			// A conversion failure is wrapped, with the InvalidValueException kept as the cause.
			assertEquals(InvalidValueException.class, e.getCause().getClass());
		}
	}

	@Test
	public void messagesComeFromTheBundleForTheThreadLocale() {
		LocalizationTools.setCurThreadLocale(Locale.JAPANESE);
		try {
			new ObjectConfigurator().configureObject(new Server(), params());
			fail();
		} catch (RequiredParameterMissingException e) {
			// The expected English text is the message produced while the thread locale is
			// Locale.JAPANESE.
			assertEquals("Required parameter port is missing for " + Server.class.getName(), e.getMessage());
		} finally {
			// Clears the locale so it does not carry into other tests on this thread.
			LocalizationTools.setCurThreadLocale(null);
		}
	}
}
