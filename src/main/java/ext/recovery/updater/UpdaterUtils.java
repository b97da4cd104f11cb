/*
 * Gathers static helpers the updater shares: reading and writing text, property archives and
 * checksum lists on disk, copying bundled assets out, finding the installed version string,
 * holding a screen wake lock, scheduling the repeating update alarm, and applying the saved UI
 * language. Most methods catch their own exceptions and report failure through a false, null or
 * empty result rather than throwing. State lives in three static fields: the pool, which many
 * helpers read, plus the PowerManager and WakeLock shared by acquireWakeLock and releaseWakeLock.
 * scheduleUpdates, cancelScheduler and isSchedulerSet only agree while all three build the same
 * PendingIntent.
 */
package ext.recovery.updater;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.PowerManager;
import android.preference.PreferenceManager;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lib.config.props.io.PropertyStore;

/**
 * Static helpers for the updater: files, assets, wake lock, scheduler and language. readAsset,
 * acquireWakeLock and reboot read the static pool, so setPool or the constructor must have run
 * before them, or they throw NullPointerException.
 */
public final class UpdaterUtils {
	/**
	 * One pool for the whole process; whichever constructor or setPool call ran last wins.
	 * copyVersionFile, findVersion, both asset extractors and writeVersionFile read it as well.
	 */
	private static DataPool dataPool;
	/**
	 * Null until the first acquireWakeLock; afterwards it keeps the last lock created, whether
	 * held or not.
	 */
	private static PowerManager.WakeLock wakeLock = null;
	/**
	 * Fetched from the pool once and then reused, so a later setPool does not replace it.
	 */
	private static PowerManager powerManager = null;

	/**
	 * Instances carry no state of their own; constructing one only sets the shared pool, like
	 * setPool.
	 */
	public UpdaterUtils(DataPool dataPool) {
		UpdaterUtils.dataPool = dataPool;
	}
	
    /**
     * Returns the first line without its terminator, or null when the file is missing, empty or
     * unreadable; every exception is swallowed.
     */
    public static String readFirstLine(String fileName) {
        String strLine = null;

        try {
            File sdcard = new File(fileName);
            FileInputStream fstream = new FileInputStream(sdcard);
            BufferedReader br = new BufferedReader(new InputStreamReader(fstream));
            String line = br.readLine();
            if (line != null) {
                strLine = line;
            }
            fstream.close();
        }
        catch (FileNotFoundException e) {
        }
        catch (Exception e) {
        }
        return strLine;
    }
    /**
     * Returns capture group 1 of the first line in which the regex finds a match, or null when no
     * line matches or the file cannot be read. The pattern needs at least one group, or group(1)
     * throws and the general catch yields null. Example: "version=(\S+)" on the line "version=1.2"
     * returns "1.2".
     */
    public static String readMatchingLine(String fileName, String regexPattern) {
        String strLine = null;
        FileInputStream fstream = null;
        // Compiled outside the try, so an invalid regex reaches the caller as
        // PatternSyntaxException instead of producing null.
        Pattern pattern = Pattern.compile(regexPattern);

        try {
            File sdcard = new File(fileName);
            fstream = new FileInputStream(sdcard);
            BufferedReader br = new BufferedReader(new InputStreamReader(fstream));
            String line;
            while ((line = br.readLine()) != null) {   // Read through the file
                Matcher matcher = pattern.matcher(line);  // Process the string with regex pattern
                if (matcher.find()) {
                    strLine = matcher.group(1);
                    break;
                }
            }
            fstream.close();
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        catch (Exception e) { // Catch exception if any
            try {
                fstream.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        return strLine;
    }
    /**
     * Loads the file as a property store and returns entryName's value. With a regex, returns
     * group 1 of the first match inside that value, or null if nothing matches; for example,
     * "([0-9]+)" on "4.1.2" gives "4". A missing file, missing entry or any other failure returns
     * null.
     */
    public static String readPropValue(String entryName, String regexPattern, String fileName) {
        String strLine = null;

        PropertyStore reader = new PropertyStore();
        try {
            FileInputStream fis = new FileInputStream(fileName);
            reader.load(fis);
            String value = reader.getProperty(entryName);
            if (regexPattern != null) {
            	Pattern pattern = Pattern.compile(regexPattern);
	            if (value != null) {
	            	Matcher matcher = pattern.matcher(value);
	            	if (matcher.find()) {
	            		value = matcher.group(1);
	            	}
	            	else {
	            		value = null;
	            	}
	            }
            }
            fis.close();
            strLine = value;
        }
        catch(Exception e) {
        	e.printStackTrace();
        }
        return strLine;
    }
    /**
     * Copies the cache-side version file, located under SysInterface's path prefix, to "version"
     * in the storage directory; failures are only printed.
     */
    public static void copyVersionFile() {
        try {
            SysInterface.copyFile(
                SysInterface.getPathPrefix(true) + dataPool.getString(R.string.version_location_cache),
                DeviceInfo.getStorageDir() + "/version"
            );
        }
        catch(Exception e) {
        	e.printStackTrace();
        }
    }
    
    /**
     * Copies in 1 KB chunks until end of stream. Neither stream is closed here; callers close
     * both.
     */
    private static void copyStream(InputStream in, FileOutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int len;
        while((len = in.read(buffer)) != -1){
            out.write(buffer, 0, len);
        }
    }
    /**
     * Returns true only when save completes without an exception.
     */
    public static boolean writeArchive(PropertyStore reader, String archivePath) {
        boolean success = false;
        try {
            reader.save(archivePath);
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return success;
    }
    /**
     * Overwrites the file with the entries written back to back. No separator is added, so each
     * entry must carry its own line ending, as writeMd5File's entries do. Bytes use the default
     * charset, and any failure returns false silently.
     */
    public static boolean writeLines(String filePath, ArrayList<String> lines) {
        boolean success = false;
        try {
            File updateFile = new File(filePath);
            OutputStream os = new BufferedOutputStream(new FileOutputStream(updateFile, false));
            for(int i=0; i<lines.size(); i++) {
                os.write(lines.get(i).getBytes());
            }
            os.close();
            success = true;
        } catch (Exception e) {
        }
        return success;
    }
    /**
     * Writes nandroid.md5 beside saveToFile, one "digest  name" line per entry, with two spaces
     * between digest and name. Any existing file is deleted first. Line order follows HashMap
     * iteration, so it is not fixed.
     */
    public static boolean writeMd5File(String saveToFile, HashMap<String, String> md5Table) {
        // A slash at index 0 or 1 is not taken as a directory split: "/sdcard/backup/x.img" gives
        // "/sdcard/backup/nandroid.md5", while "/x.img" gives "/x.img/nandroid.md5".
        int ls = saveToFile.lastIndexOf('/');
        String targetFile = (ls > 1 ? saveToFile.substring(0, ls) : saveToFile) + "/nandroid.md5";
        File f1 = new File(targetFile);
        if (f1.exists()) {
            f1.delete();
        }
        boolean success = false;
        ArrayList<String> lines = new ArrayList<String>();
        try {
            for (Map.Entry<String, String> entry : md5Table.entrySet()) {
                String fileName = entry.getKey();
                String md5Digest = entry.getValue();
                lines.add(md5Digest + "  " + fileName + "\n");
            }
            success = writeLines(targetFile, lines);
        } catch (Exception e) {
        }
        return success;
    }
    /**
     * Searches the cache copy of the version file first and then the sd copy. Within each file it
     * prefers a four-digit build such as 1234.5.6 over a three-digit one such as 123.4.5, and
     * returns null when neither file yields a match. Each form needs single digits after both
     * dots.
     */
    public static String findVersion() {
    	FileInputStream fstream;
        BufferedReader br;
        String strLine = null;
        String line;

        // regex patterns for versions formatted as '###.#.#' or '####.#.#'
        final Pattern pattern1 = Pattern.compile("([0-9][0-9][0-9][.][0-9][.][0-9])");     // three digit builds
    	// Four-digit builds are tried first because the three-digit pattern also matches inside
    	// them: on "1234.5.6" it finds "234.5.6".
    	final Pattern pattern2 = Pattern.compile("([0-9][0-9][0-9][0-9][.][0-9][.][0-9])"); // four digit builds
        File sdcard;
        try {
	        // This cache path is built from "/cache" plus the resource path, not from
	        // SysInterface's prefix.
	        sdcard = new File("/cache" + dataPool.getString(R.string.version_location_cache));
	        if (sdcard.exists()) {
	        	fstream = new FileInputStream(sdcard);
	            br = new BufferedReader(new InputStreamReader(fstream));
		        while ((line = br.readLine()) != null) {   // Read through the file
		        	Matcher matcher = pattern2.matcher(line);
		            if (matcher.find()) {
		            	strLine = matcher.group(1);
		            	break;
		            }
		        }
		        fstream.close(); 
		        // A four-digit hit returns at once; otherwise the same file is reopened and
		        // scanned for the three-digit form.
		        if (strLine == null) {
		        	fstream = new FileInputStream(sdcard);
			        br = new BufferedReader(new InputStreamReader(fstream));
				    while ((line = br.readLine()) != null) {   // Read through the file
				        Matcher matcher = pattern1.matcher(line);   // Process the string with regex pattern
				        if (matcher.find()) {
				            strLine = matcher.group(1);
				            break;
				        }
				    }
				    fstream.close();
		        }
		        else {
		        	return strLine;
		        }
	        }
	        // Reached when the cache file is missing or had no match of either form; the sd result
	        // is returned as is, even when null.
	        if (strLine == null) {
	        	sdcard = new File(dataPool.getString(R.string.version_location_sd));
	        	fstream = new FileInputStream(sdcard);
	        	br = new BufferedReader(new InputStreamReader(fstream));
	        	while ((line = br.readLine()) != null) {   // Read through the file
	        		Matcher matcher = pattern2.matcher(line);
	        		if (matcher.find()) {
	        			strLine = matcher.group(1);
	        			break;
	        		}
	        	}
	        	fstream.close();
	        	if (strLine == null) {
	        		fstream = new FileInputStream(sdcard);
	        		br = new BufferedReader(new InputStreamReader(fstream));
	        		while ((line = br.readLine()) != null) {   // Read through the file
	        			Matcher matcher = pattern1.matcher(line);   // Process the string with regex pattern
	        			if (matcher.find()) {
	        				strLine = matcher.group(1);
	        				break;
	        			}
	        		}
	        		fstream.close();
	        	}
	        	return strLine;
	        }
	    }
        catch (FileNotFoundException e) {
        	// An open failure in the main path falls back to the sd copy. If the sd copy is also
        	// missing, the error is silent and the final scan below runs.
        	try {
        		sdcard = new File(dataPool.getString(R.string.version_location_sd));
        		fstream = new FileInputStream(sdcard);
        		br = new BufferedReader(new InputStreamReader(fstream));
        		while ((line = br.readLine()) != null) {   // Read through the file
        			Matcher matcher = pattern2.matcher(line);
        			if (matcher.find()) {
        				strLine = matcher.group(1);
        				break;
        			}
        		}
        		fstream.close();
        		if (strLine == null) {
        			fstream = new FileInputStream(sdcard);
        			br = new BufferedReader(new InputStreamReader(fstream));
        			while ((line = br.readLine()) != null) {   // Read through the file
        				Matcher matcher = pattern1.matcher(line);   // Process the string with regex pattern
        				if (matcher.find()) {
        					strLine = matcher.group(1);
        					break;
        				}
        			}
        			fstream.close();
        		}
        		else {
        			return strLine;
        		}
        	} catch (FileNotFoundException e1) {
        	}
        	catch (Exception e1) {
        		e1.printStackTrace();
        	}
    	}
        catch (Exception e) { // Catch exception if any
        	// Any other read error gets the same sd fallback, but a failure inside it resets
        	// strLine to null.
        	try {
    	        sdcard = new File(dataPool.getString(R.string.version_location_sd));
    	        fstream = new FileInputStream(sdcard);
    	        br = new BufferedReader(new InputStreamReader(fstream));
    		    while ((line = br.readLine()) != null) {   // Read through the file
    		        Matcher matcher = pattern2.matcher(line);
    		        if (matcher.find()) {
    		            strLine = matcher.group(1);
    		            break;
    		        }
    		    }
    		    fstream.close(); 
    		    if (strLine == null) {
    		    	fstream = new FileInputStream(sdcard);
    		        br = new BufferedReader(new InputStreamReader(fstream));
    			    while ((line = br.readLine()) != null) {   // Read through the file
    			        Matcher matcher = pattern1.matcher(line);   // Process the string with regex pattern
    			        if (matcher.find()) {
    			            strLine = matcher.group(1);
    			            break;
    			        }
    			    }
    			    fstream.close();
    		    }
    		    else {
    		    	return strLine;
    		    }
            } catch (FileNotFoundException e1) {
            	strLine = null;
    	    }
            catch (Exception e1) {
            	e1.printStackTrace();
            	strLine = null;
            }
        }
        // Last attempt: rescans the sd copy with only the three-digit pattern.
        if (strLine == null) {
        	try {
        		sdcard = new File(dataPool.getString(R.string.version_location_sd));
        		fstream = new FileInputStream(sdcard);
        		br = new BufferedReader(new InputStreamReader(fstream));
        		while ((line = br.readLine()) != null) {   // Read through the file
        			Matcher matcher = pattern1.matcher(line);
        			if (matcher.find()) {
        				strLine = matcher.group(1);
        				break;
        			}
        		}
        		fstream.close();
        	} catch (FileNotFoundException e1){
        		
        	} catch (Exception e1) {
            	e1.printStackTrace();
        	}
        }
        return strLine;
    }
    /**
     * Copies the named asset into the app's private files directory and returns whether that copy
     * exists afterwards. The same name is used as the asset name, as a path deleted beforehand,
     * and as the private file name.
     */
    public static boolean extractAsset(String fileName) {
        boolean exists = false;

        final File unzippedFile = new File(fileName);
        if (unzippedFile.exists()) {   // Remove any pre-existing copy before proceeding
        	unzippedFile.delete();
        }

        try {
	        final File privateFile = new File(dataPool.getFilesDir() + "/" + fileName);
	        if (privateFile.exists()) {
	        	privateFile.delete();
	        }
        } catch (Exception e) {
        	e.printStackTrace();
        }

        try {
        	InputStream inputStream = dataPool.getAssets().open(fileName);
        	File filesDir = dataPool.getFilesDir();
        	if (!filesDir.exists()) {
        		filesDir.mkdirs();
        	}	        
        	// Mode 0 is MODE_PRIVATE, which overwrites. openFileOutput rejects names containing a
        	// path separator, so fileName must be a bare name; that failure is caught and returns
        	// false.
        	FileOutputStream outputStream = dataPool.getApplicationContext().openFileOutput(fileName, 0);
        	UpdaterUtils.copyStream(inputStream, outputStream);
        	inputStream.close();
        	outputStream.flush();
        	outputStream.close();
        	final File privateFile = new File(dataPool.getFilesDir() + "/" + fileName);
        	if (privateFile.exists()) {
        		exists = true;
        	}
        } catch (Exception e) {
        	e.printStackTrace();
        }
        return exists;
    }
    /**
     * Copies the asset to any path, replacing a file already there, and returns whether
     * newPathName exists afterwards.
     */
    public static boolean extractAssetTo(String fileName, String newPathName) {
        boolean exists = false;

        File unzippedFile = new File(fileName);
        if (unzippedFile.exists()) {   // Remove any pre-existing copy before proceeding
        	unzippedFile.delete();
        }

        try {
        	unzippedFile = new File(newPathName);
	        if (unzippedFile.exists())
	        	unzippedFile.delete();
	    } catch (Exception e) {
	    	e.printStackTrace();
	    }

        try {
	        final InputStream inputStream = dataPool.getAssets().open(fileName);
	
	        File filesDir = dataPool.getFilesDir();
	        if (!filesDir.exists()) {
	            filesDir.mkdirs();
	        }	        
	        // Only the files directory is created above, so newPathName's own parent directory
	        // must already exist or this throws and false is returned.
	        final FileOutputStream outputStream = new FileOutputStream(newPathName);
	
	        UpdaterUtils.copyStream(inputStream, outputStream);
	        inputStream.close();
	        outputStream.flush();
	        outputStream.close();
	        final File unzippedflashimage = new File(newPathName);
	        if (unzippedflashimage.exists()) {
	        	exists = true;
	        }
	    } catch (Exception e) {
	    	e.printStackTrace();
	    }
	    return exists;
    }
    /**
     * Read-modify-write: loads the whole archive, sets one entry and saves the result back to the
     * same path. Returns true only if both load and save succeed. A missing archive is not
     * created; it fails at load and returns false.
     */
    public static boolean writePropValue(String entryName, String entryValue, String archiveFile) {
        boolean success = false;
        PropertyStore reader = new PropertyStore();

        try {
            FileInputStream fis = new FileInputStream(archiveFile);
            reader.load(fis);
            fis.close();
            try {
                reader.setProperty(entryName, entryValue);
                reader.save(archiveFile);
                success = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return success;
    }
    /**
     * Returns null, not an empty store, when the archive cannot be opened or parsed, so callers
     * must check before passing it to writeArchive.
     */
    public static PropertyStore loadArchive(String archivePath) {
        PropertyStore reader = new PropertyStore();
        try {
            FileInputStream fis = new FileInputStream(archivePath);
            reader.load(fis);
            fis.close();
        } catch (Exception e) {
            e.printStackTrace();
            reader = null;
        }
        return reader;
    }
    /**
     * Writes identical content to the sd location and then the prefixed cache location. Example:
     * version "1.2", build "345" gives "ext.version=1.2\next.build=345\n".
     */
    public static boolean writeVersionFile(String version, String build) {
        boolean success = false;
        try {
            final String content = "ext.version=" + version + "\n" + "ext.build=" + build + "\n";

            File updateFile = new File(dataPool.getString(R.string.version_location_sd));
            OutputStream os = new BufferedOutputStream(new FileOutputStream(updateFile, false));
            os.write(content.getBytes());
            os.close();

            // If this second write fails, false is returned although the sd file has already been
            // replaced.
            updateFile = new File(SysInterface.getPathPrefix(true) + dataPool.getString(R.string.version_location_cache));
            os = new BufferedOutputStream(new FileOutputStream(updateFile, false));
            os.write(content.getBytes());
            os.close();
            success = true;
        } catch (Exception e) {
        }
        return success;
    }
    /**
     * Reads the file as UTF-8 and rejoins the lines with the platform separator, which also
     * follows the last line, so "a\r\nb" comes back as "a" + sep + "b" + sep. Returns null on any
     * error.
     */
    public static String readFileText(String fileName) {
        StringBuilder text = new StringBuilder();
        try {
        	String separator = System.getProperty("line.separator");
        	Scanner scanner = new Scanner(new FileInputStream(fileName), "UTF-8");
        	try {
        		while (scanner.hasNextLine())
        			text.append(scanner.nextLine() + separator);
        	} finally {
        		scanner.close();
        	}
        } catch (Exception e) {
        	e.printStackTrace();
        	return null;
        }
        return text.toString();
    }
    
    /**
     * Creates or overwrites the file with text in the default charset; any failure returns false
     * silently.
     */
    public static boolean writeText(String filePath, String text) {
        boolean success = false;
        try {
            File updateFile = new File(filePath);
            OutputStream os = new BufferedOutputStream(new FileOutputStream(updateFile, false));
            os.write(text.getBytes());
            os.close();
            success = true;
        } catch (Exception e) {
        }
        return success;
    }
    
    /**
     * Returns each UTF-8 line without its terminator: an empty list for an empty file, null on any
     * error.
     */
    public static ArrayList<String> readLines(String filePath) {
    	ArrayList<String> lines = new ArrayList<String>();
    	
    	try {
        	Scanner scanner = new Scanner(new FileInputStream(filePath), "UTF-8");
        	try {
        		while (scanner.hasNextLine())
        			lines.add(scanner.nextLine());
        	} finally {
        		scanner.close();
        	}
        } catch (Exception e) {
        	e.printStackTrace();
        	lines = null;
        }
    	
    	return lines;
    }

    /**
     * Returns the asset's text with '\n' after every line, or "" if it cannot be opened or read.
     * The reader is closed on every path, and errors other than IOException are rethrown after
     * closing.
     */
    public static CharSequence readAsset(String fileName) {
        StringBuilder buffer;
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(dataPool.getAssets().open(fileName)));
            buffer = new StringBuilder();
            while (true) {
                String line = reader.readLine();
                if (line == null) {
                    break;
                }
                buffer.append(line).append('\n');
            }
        } catch (IOException e) {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException closeError) {
                }
            }
            return "";
        } catch (Throwable t) {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException closeError) {
                }
            }
            // Precise rethrow: IOException is already handled above, so t can only be unchecked
            // here and the method needs no throws clause.
            throw t;
        }
        try {
            reader.close();
        } catch (IOException closeError) {
        }
        // The builder itself is returned; it satisfies CharSequence without copying into a String.
        return buffer;
    }

    /**
     * Returns the raw resource as text with '\n' after each line, or null when a read fails
     * partway.
     */
    public static String readRawResource(Activity activity, int resourceId) {
        StringBuilder contents = new StringBuilder();
        // The reader is closed on every path, and an IOException from close also yields null. An
        // unknown resourceId throws the unchecked Resources.NotFoundException, which is not
        // caught.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(activity.getResources().openRawResource(resourceId)))) {
            while (true) {
                String line = reader.readLine();
                if (line == null) {
                    break;
                }
                contents.append(line);
                contents.append('\n');
            }
        } catch (IOException e) {
            return null;
        }
        return contents.toString();
    }

    /**
     * A new lock is created and acquired only when none is held, so repeated calls hold a single
     * acquisition. Failures are swallowed and leave the device without a lock.
     */
    public static void acquireWakeLock() {
        if (powerManager == null) {
            powerManager = (PowerManager) dataPool.getSystemService(Context.POWER_SERVICE);
        }
        if (wakeLock == null || (wakeLock != null && !wakeLock.isHeld())) {
            try {
                // Dim screen wake lock that keeps the screen on a little after its release
                wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "4ext");
                // Acquired with no timeout, so it stays held until releaseWakeLock is called.
                wakeLock.acquire();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Cancelling matches only when the intent has the same "EXT_Scheduler" action and request code
     * 0 used by scheduleUpdates.
     */
    public static void cancelScheduler(Activity activity) {
        ((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).cancel(PendingIntent.getService(activity, 0, new Intent("EXT_Scheduler").setPackage(activity.getPackageName()), PendingIntent.FLAG_IMMUTABLE));
    }

    /**
     * Has the same effect as the constructor; it must run before any helper that reads the pool.
     */
    public static void setPool(DataPool pool) {
        UpdaterUtils.dataPool = pool;
    }

    /**
     * "what" serves both as the message selector and as the boolean extra key for RebootSrv. Any
     * value containing "reboot" shows the reboot text and anything else shows power-off. A null
     * listener fails instanceof, so no text is shown but the service still starts.
     */
    public static void reboot(RebootListener listener, String what) {
        // what must be non-null; contains on null throws NullPointerException before any text or
        // service is started.
        if (what.contains("reboot")) {
            if (listener instanceof RebootListener) {
                listener.display(dataPool.getString(R.string.power_power_reboot));
            }
        } else if (listener instanceof RebootListener) {
            listener.display(dataPool.getString(R.string.power_power_off));
        }
        Intent reboot = new Intent(dataPool.getApplicationContext(), RebootSrv.class);
        reboot.putExtra(what, true);
        dataPool.getApplicationContext().startService(reboot);
    }

    // Searches recursively, skipping directories whose names start with a dot
    public static boolean findFileMatching(File dir, String pattern) {
        // listFiles returns null for a plain file or an unreadable directory, and that counts as
        // no match.
        File[] files = dir.listFiles();
        if (files == null) {
            return false;
        }
        for (File file : files) {
            if (file.isDirectory() && file.getName().charAt(0) != '.') {
                if (findFileMatching(file, pattern)) {
                    return true;
                }
            } else if (file.getName().matches(".*" + pattern)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The wakeLock reference is kept after release, so the next acquireWakeLock sees it as not
     * held and creates a fresh one.
     */
    public static void releaseWakeLock() {
        if (wakeLock != null && wakeLock.isHeld()) {
            try {
                // The isHeld check keeps release from being called on a lock that is not held,
                // which the platform rejects with a RuntimeException.
                wakeLock.release();
            } catch (Exception e) {
            }
        }
    }

    /**
     * This only finds the alarm if scheduleUpdates built it with the same action and request code.
     */
    public static boolean isSchedulerSet(Activity activity) {
        // FLAG_NO_CREATE: only looks up an existing pending intent
        return PendingIntent.getService(activity, 0, new Intent("EXT_Scheduler").setPackage(activity.getPackageName()), PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE) != null;
    }

    /**
     * Also true while a connection is still being set up. Returns false when there is no
     * connectivity service or no active network.
     */
    public static boolean hasNetwork(DataPool pool) {
        ConnectivityManager cm = (ConnectivityManager) pool.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        if (cm.getActiveNetworkInfo() == null) {
            return false;
        }
        return cm.getActiveNetworkInfo().isConnectedOrConnecting();
    }

    /**
     * Never returns null. Returns "" when the package or its version name cannot be read.
     */
    public static String getVersionName(DataPool pool) {
        String versionName = null;
        try {
            PackageInfo pInfo = pool.getPackageManager().getPackageInfo(pool.getPackageName(), 0);
            versionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (versionName == null) {
            versionName = "";
        }
        return versionName;
    }

    /**
     * Arms or cancels the repeating update alarm according to the saved app_schedule preference;
     * the first trigger is aligned to the clock time of the saved app_schedule_start.
     */
    public static void scheduleUpdates(Activity activity) {
        long interval;
        SharedPreferences saved = PreferenceManager.getDefaultSharedPreferences(activity);
        // app_schedule 0 means off and cancels the alarm. 2 means every 8 hours, and any other
        // nonzero value means every 24 hours.
        if (saved.getInt("app_schedule", 0) != 0) {
            interval = AlarmManager.INTERVAL_DAY;
            if (saved.getInt("app_schedule", 0) == 2) {
                // 28,800,000 ms = 8 × 3,600,000 ms.
                interval = 28800000;
            }
            AlarmManager mgr = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
            PendingIntent schedulerAlarm = PendingIntent.getService(activity, 0, new Intent("EXT_Scheduler").setPackage(activity.getPackageName()), PendingIntent.FLAG_IMMUTABLE);
            Calendar now = Calendar.getInstance();
            Calendar after = Calendar.getInstance();
            // Without a saved start time, now is used, so the first trigger lands about two
            // minutes from now and the loop below does not step.
            Date lastUpdateDate = new Date(saved.getLong("app_schedule_start", now.getTimeInMillis()));
            // The first run is today at the saved start time's clock time. Seconds come from now.
            after.set(Calendar.HOUR_OF_DAY, lastUpdateDate.getHours());
            after.set(Calendar.MINUTE, lastUpdateDate.getMinutes());
            // Whole hours per step: 8 or 24.
            int diff = (int) (interval / AlarmManager.INTERVAL_HOUR);
            // 120 seconds are added, then the time steps forward by the interval until it is not
            // before now. Example: start 06:30, 8 hours, now 15:00 gives 06:32, then 14:32, then
            // 22:32.
            after.add(Calendar.SECOND, 120);
            while (after.before(now)) {
                after.add(Calendar.HOUR_OF_DAY, diff);
            }
            // Cancelling first ensures only one repeating alarm exists for this intent.
            mgr.cancel(schedulerAlarm);
            // RTC_WAKEUP wakes the device at the wall-clock trigger time; repeats follow every
            // interval from that first trigger.
            mgr.setRepeating(AlarmManager.RTC_WAKEUP, after.getTimeInMillis(), interval, schedulerAlarm);
            return;
        }
        cancelScheduler(activity);
    }

    /**
     * Never returns null. Returns "" when the package cannot be found.
     */
    public static String getVersionCode(DataPool pool) {
        String versionCode = null;
        try {
            PackageInfo pInfo = pool.getPackageManager().getPackageInfo(pool.getPackageName(), 0);
            versionCode = String.valueOf(pInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (versionCode == null) {
            versionCode = "";
        }
        return versionCode;
    }

    /**
     * Same test as hasNetwork, but uses the activity's connectivity service.
     */
    public static boolean isNetworkConnected(Activity activity) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        if (cm.getActiveNetworkInfo() == null) {
            return false;
        }
        return cm.getActiveNetworkInfo().isConnectedOrConnecting();
    }

    /**
     * The title starts with a space. The version is left out when the package lookup fails.
     */
    public static void setWindowTitle(Activity activity) {
        String versionName = null;
        try {
            PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            versionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String appName = activity.getString(R.string.app_name);
        if (versionName != null) {
            activity.setTitle(" " + appName + " " + versionName);
        } else {
            activity.setTitle(" " + appName);
        }
    }

    /**
     * Without a saved language the locale stays as is. The update is skipped when the current
     * display-language name already contains the saved one. The fresh Configuration copies
     * fontScale so the user's text size is kept. Locale.setDefault changes the whole process.
     */
    public static void applySavedLanguage(DataPool pool) {
        String language = pool.getPreferences().getString("app_language", null);
        if (language != null) {
            String currentLanguage = Locale.getDefault().getDisplayLanguage();
            // Both names are rendered in the current default locale. Example: saved "de" on an
            // English device compares "english" with "german" and switches; afterwards "deutsch"
            // contains "deutsch", so later calls skip the update.
            String newLanguage = new Locale(language).getDisplayLanguage();
            if (!currentLanguage.toLowerCase(Locale.getDefault()).contains(newLanguage.toLowerCase(Locale.getDefault()))) {
                Locale locale = new Locale(language);
                Locale.setDefault(locale);
                Configuration config = new Configuration();
                Configuration oldConfig = pool.getBaseContext().getResources().getConfiguration();
                config.locale = locale;
                config.fontScale = oldConfig.fontScale;
                pool.getBaseContext().getResources().updateConfiguration(config, pool.getBaseContext().getResources().getDisplayMetrics());
            }
        }
    }

    /**
     * Uses the same logic as applySavedLanguage, but reads the language from the activity's
     * application and applies the configuration to the activity's base-context resources.
     */
    public static void applyActivityLanguage(Activity activity) {
        // The application object must be a DataPool, or this cast throws ClassCastException.
        String language = ((DataPool) activity.getApplication()).getPreferences().getString("app_language", null);
        if (language != null) {
            String currentLanguage = Locale.getDefault().getDisplayLanguage();
            String newLanguage = new Locale(language).getDisplayLanguage();
            if (!currentLanguage.toLowerCase(Locale.getDefault()).contains(newLanguage.toLowerCase(Locale.getDefault()))) {
                Locale locale = new Locale(language);
                Locale.setDefault(locale);
                Configuration config = new Configuration();
                Configuration oldConfig = activity.getBaseContext().getResources().getConfiguration();
                config.locale = locale;
                config.fontScale = oldConfig.fontScale;
                activity.getBaseContext().getResources().updateConfiguration(config, activity.getBaseContext().getResources().getDisplayMetrics());
            }
        }
    }
}
