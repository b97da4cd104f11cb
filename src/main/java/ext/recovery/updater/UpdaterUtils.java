package ext.recovery.updater;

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
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lib.config.props.io.PropertyStore;

public final class UpdaterUtils {
	private static DataPool dataPool;

	public UpdaterUtils(DataPool dataPool) {
		UpdaterUtils.dataPool = dataPool;
	}
	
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
    public static String readMatchingLine(String fileName, String regexPattern) {
        String strLine = null;
        FileInputStream fstream = null;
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
    public static void copyVersionFile() {
        try {
            SysInterface.copyFile(
                new String(SysInterface.getPathPrefix(true) + dataPool.getString(R.string.version_location_cache)),
                new String(DeviceInfo.getStorageDir() + "/version")
            );
        }
        catch(Exception e) {
        	e.printStackTrace();
        }
    }
    
    private static void copyStream(InputStream in, FileOutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int len;
        while((len = in.read(buffer)) != -1){
            out.write(buffer, 0, len);
        }
    }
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
    public static boolean writeMd5File(String saveToFile, HashMap<String, String> md5Table) {
        int ls = saveToFile.lastIndexOf('/');
        String targetFile = new String((ls > 1 ? saveToFile.substring(0, ls) : saveToFile) + "/nandroid.md5");
        File f1 = new File(targetFile);
        if (f1.exists()) {
            f1.delete();
        }
        boolean success = false;
        ArrayList<String> lines = new ArrayList<String>();
        try {
            for (Map.Entry<String, String> entry : md5Table.entrySet()) {
                String fileName = (String) entry.getKey();
                String md5Digest = (String) entry.getValue();
                lines.add(new String(md5Digest + "  " + fileName + "\n"));
            }
            success = writeLines(targetFile, lines);
        } catch (Exception e) {
        }
        return success;
    }
    public static String findVersion() {
    	FileInputStream fstream;
        BufferedReader br;
        String strLine = null;
        String line;

        // regex patterns for versions formatted as '###.#.#' or '####.#.#'
        final Pattern pattern1 = Pattern.compile("([0-9][0-9][0-9][.][0-9][.][0-9])");     // three digit builds
    	final Pattern pattern2 = Pattern.compile("([0-9][0-9][0-9][0-9][.][0-9][.][0-9])"); // four digit builds
        File sdcard;
        try {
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
    public static boolean writeVersionFile(String version, String build) {
        boolean success = false;
        try {
            final String fileName = "ext.version=" + version + "\n" + "ext.build=" + build + "\n";

            File updateFile = new File(dataPool.getString(R.string.version_location_sd));
            OutputStream os = new BufferedOutputStream(new FileOutputStream(updateFile, false));
            os.write(fileName.getBytes());
            os.close();

            updateFile = new File(SysInterface.getPathPrefix(true) + dataPool.getString(R.string.version_location_cache));
            os = new BufferedOutputStream(new FileOutputStream(updateFile, false));
            os.write(fileName.getBytes());
            os.close();
            success = true;
        } catch (Exception e) {
        }
        return success;
    }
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
    
    public static boolean writeText(String filePath, String text) {
        boolean success = false;
        try {
            File updateFile = new File(filePath);
            OutputStream os = new BufferedOutputStream(new FileOutputStream(updateFile, false));
            text.length();
            os.write(text.getBytes());
            os.close();
            success = true;
        } catch (Exception e) {
        }
        return success;
    }
    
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
}
