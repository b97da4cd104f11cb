/*
 * Fetches text over HTTP in three ways. fetchText and fetchTextOrDefault send a GET through Apache
 * HttpClient and read the whole response body as a string; they differ only in what they return on
 * failure. fetchVersionList reads a URL line by line and keeps only the lines shaped like version
 * numbers. The class has no fields, and each call creates its own client or connection.
 */
package ext.recovery.updater;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public final class HttpUtils {
    /**
     * Returns the body, or null after printing the stack trace of an I/O failure, so callers must
     * check for null.
     */
    public static String fetchText(String url) {
        String pageContent = null;
        try {
            pageContent = EntityUtils.toString(new DefaultHttpClient().execute(new HttpGet(url)).getEntity());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return pageContent;
    }

    public static String fetchTextOrDefault(String url, String fallbackValue) {
        // The fallback is copied first and returned unchanged if the request fails; fallbackValue
        // must not be null, or the copy throws.
        String pageContent = new String(fallbackValue);
        try {
            pageContent = EntityUtils.toString(new DefaultHttpClient().execute(new HttpGet(url)).getEntity());
        } catch (UnsupportedEncodingException e) {
        } catch (MalformedURLException e) {
        } catch (IOException e) {
        }
        return pageContent;
    }

    public static ArrayList fetchVersionList(String url) {
        ArrayList versions = new ArrayList();
        BufferedReader in = null;
        try {
            URLConnection urlc = new URL(url).openConnection();
            in = new BufferedReader(new InputStreamReader(urlc.getInputStream()));
            while (true) {
                String inputLine = in.readLine();
                if (inputLine == null) {
                    in.close();
                    break;
                }
                // Accepts three-digit majors such as 213.4.0 and, in the next branch, four-digit
                // majors such as 1234.5.6. Each later part must be a single digit, so 213.10.0 is
                // dropped.
                if (inputLine.matches("[0-9][0-9][0-9][.][0-9][.][0-9]")) {
                    versions.add(inputLine);
                } else if (inputLine.matches("[0-9][0-9][0-9][0-9][.][0-9][.][0-9]")) {
                    versions.add(inputLine);
                }
            }
        } catch (IOException e) {
            try {
                in.close();
            } catch (Exception closeError) {
                closeError.printStackTrace();
            }
            // A failed read returns null rather than a partial list, so callers must tell null
            // apart from an empty list.
            return null;
        } catch (Exception e) {
            try {
                in.close();
            } catch (Exception closeError) {
                closeError.printStackTrace();
            }
            return null;
        } catch (Throwable t) {
            try {
                in.close();
            } catch (Exception closeError) {
                closeError.printStackTrace();
            }
            throw t;
        }
        try {
            in.close();
        } catch (Exception closeError) {
            closeError.printStackTrace();
        }
        return versions;
    }
}
