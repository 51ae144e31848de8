/*
 * Base for parsers that turn an HTTP response into a list of items, which subclasses fill in
 * parseResponse. statusCode starts at -1. readStream is a shared helper that reads a whole stream
 * as UTF-8 text, logs it and returns it.
 */
package com.altario.access.webservice;

import com.altario.util.DataUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.json.JSONException;

public abstract class JSONParser implements WSParser {
	
	protected ArrayList<Object> items;
	public int statusCode;
	
	public JSONParser(){
        items = new ArrayList<Object>();
        statusCode = -1;
    }

	protected abstract void parseResponse(HttpResponse response) throws IOException, JSONException;
	
    public static String readStream(InputStream is) {
        try {
            StringBuilder builder = new StringBuilder();
            // readLine strips line breaks and nothing is appended between lines, so a body of
            // "a\nb" comes back as "ab".
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
            String line = reader.readLine();
            while (line != null)
            {
            	builder.append(line);
            	line = reader.readLine();
            }
            is.close();
            
            DataUtils.logLongMessage(builder.toString());
            return builder.toString();
        } catch (Throwable t) {
            // Any failure, including a checked IOException, is rethrown unchanged, so the method
            // needs no throws clause.
            throw sneakyThrow(t);
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased at runtime, so the original throwable propagates as it is and no
        // RuntimeException is ever actually returned.
        throw (T) thrown;
    }
}
