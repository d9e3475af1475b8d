/*
 * Wraps a Properties table that is loaded from a file or a stream, optionally zlib-compressed and
 * optionally XML, and written back with store. The compression flag given at construction is
 * reused by store, while the XML form is chosen by a .xml file suffix or by the stream
 * constructor's flag. Load failures are swallowed, leaving an empty or partly filled table, and
 * getters log a missing key and return a default.
 */
package com.jp.kakisoft.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

public class Config {
	private Properties conf = new Properties();
	private boolean fzip;
	
	public Config(final String filename, final boolean fzip) {
		this.fzip = fzip;
		InputStream is = null;
		try {
			// A null name ends up as an empty config through the silent catch.
			if (filename == null) {
				throw new IOException();
			}

			File file = new File(filename);
			if (!file.exists()) {
				// A missing file is created empty, and loading an empty file in any format leaves
				// the table empty, since any read error is ignored.
				file.createNewFile();				
			}

			is = new FileInputStream(filename);
			
			if(fzip)
				is = new InflaterInputStream(is);
				
			if(filename.endsWith(".xml"))
				conf.loadFromXML(is);
			else
				conf.load(is);
		} catch (final IOException e) {
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch(final Exception e) {
				}
			}
		}
	}
	
	public Config(final InputStream is,
            	  final boolean fzip,
            	  final boolean fxml) {
		this.fzip = fzip;
		InputStream zstream = is;
		try {
			if(fzip)
				zstream = new InflaterInputStream(is);

			if(fxml)
				conf.loadFromXML(zstream);
			else
				conf.load(zstream);
		} catch (final IOException e) {
		} finally {
			// Closing here also closes the caller's stream.
			if (zstream != null) {
				try {
					zstream.close();
				} catch(final Exception e) {
				}
			}
		}
	}
	
	public void addProperty(final String key, final String value) {
		if (conf.containsKey(key)) {
			System.err.println("Key already exists: " + key);
			// Duplicates are overwritten; the message is only a warning.
			conf.setProperty(key, value);
		} else {
			conf.setProperty(key, value);
		}
	}
	
	public void addProperty(final String key, final int value) {
		addProperty(key, String.valueOf(value));
	}
	
	public void addProperty(final String key, final boolean b) {
		addProperty(key, String.valueOf(b));
	}
	
	public String getProperty(final String key) {
		String value = null;
		if (conf.containsKey(key)) {
			value = conf.getProperty(key);
		} else {
			System.err.println("Key not found: " + key);
		}
		return value;
	}
	
	public boolean getPropertyBool(final String key) {
		final String s = getProperty(key);
		boolean b = false;
		if (s != null) {
			// Only a case-insensitive true gives true.
			b = Boolean.parseBoolean(s);
		}
		return b;
	}
	
	public int getPropertyInt(final String key) {
		int value = 0;
		if (conf.containsKey(key)) {
			// Non-numeric text throws NumberFormatException; a missing key returns 0.
			value = Integer.parseInt(conf.getProperty(key));
		} else {
			System.err.println("Key not found: " + key);
		}
		return value;
	}

	public void store(final String filename, final String comments) {
		OutputStream os = null;
		try {
			os = new FileOutputStream(filename);
			if(fzip)
				os = new DeflaterOutputStream(os);
			if(filename.endsWith(".xml"))
				conf.storeToXML(os, comments);
			else
				conf.store(os, comments);
		} catch (final IOException e) {
			System.err.println("Cannot open " + filename + ".");
			e.printStackTrace();
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch(final Exception e) {
				}
			}
		}
	}
}
