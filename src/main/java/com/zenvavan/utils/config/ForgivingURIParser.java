/*
 * Parses a string as a URI, retrying after a syntax error: a path with a drive letter goes through
 * File, and other text has its backslashes turned into slashes and its spaces encoded.
 */
package com.zenvavan.utils.config;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;

// very forgiving at finding a URI
class ForgivingURIParser {
	public static URI parseUri(String path) throws URISyntaxException {
		if (path == null) {
			return null;
		}
		try {
			return new URI(path);
		} catch (URISyntaxException e) {
			if (path.length() > 1 && path.charAt(1) == ':') {
				//windows absolute path
				String frag = "";
				// The text after the last '#' is split off before File sees the path, so it stays
				// a URI fragment. For example, 'C:\dir\a#x' keeps x as the fragment.
				int hash = path.lastIndexOf('#');
				if (hash >= 0) {
					frag = path.substring(hash + 1);
					path = path.substring(0, hash);
				}
				File f = new File(path);
				URI uri = f.toURI();
				return new URI(uri.getScheme(), uri.getSchemeSpecificPart(),
						frag);
			}

			if (path.contains("\\")) {
				path = path.replace('\\', '/');
			}
			if (path.contains(" ")) {
				path = path.replace(" ", "%20");
			}
			try {
				return new URI(path);
			} catch (URISyntaxException e2) {
				// let the first exception float to the surface
				throw e;
			}
		}
	}
}
