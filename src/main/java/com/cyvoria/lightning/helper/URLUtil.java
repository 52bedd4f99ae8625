/*
 * Fills numbered placeholders in a URL template with URL-encoded argument values.
 */
package com.cyvoria.lightning.helper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class URLUtil {

    /**
     * Replaces each {i} of the template by String.valueOf(args[i]), URL-encoded as UTF-8. The
     * template itself is kept as it is.
     */
    public static String encodURLWithArgs(String pTemplate, Object... pArgs) {
        String url = pTemplate;
        try {
            // Form encoding turns a space into + and null into the text null, and a placeholder
            // with no argument stays as it is. For example, a={0}&b={1} with the single arg "x y"
            // gives a=x+y&b={1}.
            for (int i = 0; i < pArgs.length; i++) {
                // An encoded value holds no braces, so a later pass cannot match inside it.
                url = url.replace("{" + i + "}", URLEncoder.encode(String.valueOf(pArgs[i]), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported.
        }
        return url;
    }
}
