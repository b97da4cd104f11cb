package ext.recovery.updater;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.util.Locale;

/**
 * This class contains the remote value, the digest and the results of the local digest.
 */
public final class UpdateInfo {

    private String remoteValue;
    private String digestHex;

    /**
     * translates byte array to hex representation.
     *
     * @param digest - Array to translate.
     * @return the hex representation of this byte array.
     */
    private static String toHex(byte[] digest) {
        if (digest != null) {
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte aDigest : digest) {
                sb.append("0123456789ABCDEF".charAt((aDigest & 0xF0) >> 4));
                sb.append("0123456789ABCDEF".charAt(aDigest & 0x0F));
            }
            return sb.toString();
        } else {
            return null;
        }
    }

    /**
     * Compute the local MD5 digest of the given file
     *
     * @param file - file to digest
     * @return the hex representation of the MD5 digest of the given file
     */
    public static String fileMd5(String file) {
        String retVal = null;
        try {
            InputStream md5Stream = new FileInputStream(file);
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] bytes = new byte[8192];
            int byteCount;
            while ((byteCount = md5Stream.read(bytes)) != -1) {
                md.update(bytes, 0, byteCount);
            }
            md5Stream.close();
            byte[] digest = md.digest();
            if (digest != null) {
                retVal = toHex(digest);
            }
        } catch (Exception ignored) { }
        return retVal;
    }


    /**
     * sets the string representation of the local digest
     *
     * @param digest - the new digest
     */
    public final void setDigestHex(String digest) {
        digestHex = digest;
    }

    /**
     * sets the string representation of the local digest
     *
     * @param digest - the digest in byte format
     */
    public final void setDigestHex(byte[] digest) {
        digestHex = toHex(digest);
    }

    /**
     * Check if remote digest matches the computed local digest
     *
     * @return true if the local and remote digests match, false otherwise
     */
    public final boolean matches() {
        return remoteValue.toLowerCase(Locale.US)
                .equals(digestHex.toLowerCase(Locale.US));
    }

    /**
     * gets the remote value.
     *
     * @return the remote value of the digested value
     */
    public final String getRemoteValue() {
        return remoteValue;
    }

    /**
     * sets the remote value
     *
     * @param value - the value contained in the digested value
     */
    public final void setRemoteValue(String value) {
        this.remoteValue = value;
    }

    /**
     * fetch the remote value from the given url.
     *
     * @param url - url of the online resource to read from.
     * @return the value read from the resource, or null if reading or closing failed.
     */
    public final String fetchRemoteValue(String url) {
        String s = null;
        boolean readOk = false;
        BufferedReader in = null;
        try {
            URL url1 = new URL(url);
            URLConnection connection = url1.openConnection();
            in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            s = in.readLine();
            readOk = true;

        } catch (IOException ignored) {
        } catch (Exception ignored) {
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                    readOk = false;
                }
            }
        }
        if (!readOk) {
            return null;
        }
        remoteValue = s;
        return s;
    }

    /**
     * get the remote value from the given file
     *
     * @param file - file to read from
     * @return the value read from the file
     */
    public final String lookupValue(String file) {
        remoteValue = UpdaterUtils.readFirstLine(file);
        return remoteValue;
    }


}
