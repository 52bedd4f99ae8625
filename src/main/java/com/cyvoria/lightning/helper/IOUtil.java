/*
 * Small file and stream helpers: createFile makes the directory chain and an empty file if they
 * are absent, and the two readers drain a stream or a file into a String through a shared
 * 1024-char loop. Each method prints and swallows IOException, and a failed read returns null
 * instead of throwing.
 */
package com.cyvoria.lightning.helper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;

public class IOUtil {

	private static final String LOG_TAG = IOUtil.class.getSimpleName();

    public static File createFile(String pPath, String pFileName) {
    	File file = new File(pPath);
    	if(!file.exists()) {
    		file.mkdirs();
    	}
    	file = new File(pPath, pFileName);
    	if(!file.exists()) {
    		try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
    	}
    	return file;
    }

	public static String inputStreamToString(InputStream is) {
		String data = null;
		try {
			// Decodes the stream as UTF-8; the stream is not closed here, so the caller keeps
			// ownership of it.
			Reader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			data = readerToString(reader);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return data;
	}
	
	public static String fileToString(File pFile) {
		String data = null;
		try {
			// FileReader decodes with the platform default charset rather than the explicit UTF-8
			// used for streams.
			Reader reader = new BufferedReader(new FileReader(pFile));
			try {
				data = readerToString(reader);
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return data;
	}
	
	private static String readerToString(Reader pReader) throws IOException {
		Writer writer = new StringWriter();
		char[] buffer = new char[1024];
		int n = 0;
		// read returns -1 only at end of input; each pass appends just the n chars actually
		// filled.
		while ((n = pReader.read(buffer)) != -1) {
			writer.write(buffer, 0, n);
		}
		String data = writer.toString();
		writer.close();
		return data;
	}

}
