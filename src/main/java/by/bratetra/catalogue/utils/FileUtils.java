/*
 * Builds and cleans up an on-disk tree of downloaded resources laid out as
 * root/region/api/modelExtID/fileName. getDestinationResourcesFile starts a chain:
 * getExternalResourceFile asks getExtIdDir, which asks getApiDir, then getRegionDir, then
 * getRootDir. Each level creates its directory through getDir and returns null as soon as its own
 * key is empty. The root path is worked out once and stored in shared preferences, so later calls
 * reuse it. removeDir and removeFile delete and report results, and the short-name helpers cut a
 * path down to its last segment.
 */
package by.bratetra.catalogue.utils;

import android.os.Environment;
import android.text.TextUtils;

import by.bratetra.catalogue.App;
import by.bratetra.catalogue.objects.models.ExternalResourcesItem;
import by.bratetra.catalogue.preferences.SharedPreferencesWrapper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {

    public static String getShortFileNameFromPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        // lastIndexOf gives -1 when there is no separator, so the whole string comes back:
        // "a/b/c.png" gives "c.png", and "c.png" stays "c.png".
        return path.substring(path.lastIndexOf(File.separator) + 1);
    }

    public static String getShortFileNameFromPath(String path, String separator) {
        if (TextUtils.isEmpty(separator)) {
            return getShortFileNameFromPath(path);
        }
        return path.substring(path.lastIndexOf(separator) + 1);
    }

    /**
     * Get directory by path. If directory isn't exists, then it would be created.
     *
     * @param path directory path.
     * @return directory.
     */
    public synchronized static File getDir(String path) {
        // The class lock keeps the exists check and the create together across threads; mkdir
        // makes one level only, and the callers in this class build each parent level first.
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdir();
        }
        return dir;
    }

    /**
     * Get file by path. If file isn't exists, then it would be created.
     *
     * @param path file path.
     * @return file.
     */
    public synchronized static File getFile(String path) throws IOException {
        File file = new File(path);
        if (!file.exists()) {
            // Creates an empty file only when it is missing; an existing file is returned with its
            // content untouched.
            file.createNewFile();
        }
        return file;
    }

    public static File getExternalResourceFile(String region, String api, String modelExtID, String shortName) throws IOException {
        if (TextUtils.isEmpty(shortName)) {
            return null;
        }
        File dstDir = FileUtils.getExternalResourceDir(region, api, modelExtID);
        if (null == dstDir) {
            return null;
        }
        return FileUtils.getFile(dstDir.getAbsolutePath() + File.separator + shortName);
    }

    public static File getExternalResourceDir(String region, String api, String modelExtID) {
        return FileUtils.getExtIdDir(region, api, modelExtID);
    }

    public static File getExtIdDir(String region, String api, String modelExtID) {
        if (TextUtils.isEmpty(modelExtID)) {
            return null;
        }
        File dir = FileUtils.getApiDir(region, api);
        if (null == dir) {
            return null;
        }
        return FileUtils.getDir(dir.getAbsolutePath() + File.separator + modelExtID);
    }

    public static File getApiDir(String region, String api) {
        if (TextUtils.isEmpty(api)) {
            return null;
        }
        File dir = FileUtils.getRegionDir(region);
        if (null == dir) {
            return null;
        }
        return FileUtils.getDir(dir.getAbsolutePath() + File.separator + api);
    }

    public static File getRegionDir(String region) {
        if (TextUtils.isEmpty(region)) {
            // Logs the empty region before returning null, since nothing below the root can be
            // built without it.
            Utils.DBG("TEST", "region value : " + region);
            return null;
        }
        File dir = FileUtils.getRootDir();
        if (null == dir) {
            return null;
        }
        return FileUtils.getDir(dir.getAbsolutePath() + File.separator + region);
    }

    public static File getRootDir() {
        String folderName = SharedPreferencesWrapper.getString(App.Companion.getContext(),
                SharedPreferencesWrapper.KEY_APP_ROOT_DIRECTORY, "");
        File mediaFolder;
        // With no stored path, uses the external app files dir when storage is mounted and the
        // internal files dir otherwise, and saves that choice so later calls use the same root.
        if (folderName.isEmpty()) {
            if (FileUtils.isExternalStoragePresent()) {
                mediaFolder = new File(App.Companion.getContext().getExternalFilesDir(null).getPath());
            } else {
                mediaFolder = new File(App.Companion.getContext().getFilesDir().getPath());
            }
            Utils.DBG("folder = " + mediaFolder.getAbsolutePath());
            // save value to preferences
            SharedPreferencesWrapper.putString(SharedPreferencesWrapper.KEY_APP_ROOT_DIRECTORY,
                    mediaFolder.getAbsolutePath());
        } else {
            File folder = new File(folderName);
            // A stored path that no longer exists falls back to the internal files dir without
            // overwriting the stored value, so the next call checks the stored path again.
            if (folder.exists()) {
                mediaFolder = folder;
            } else {
                mediaFolder = App.Companion.getContext().getFilesDir();
            }
        }
        return mediaFolder;
    }

    public static boolean isExternalStoragePresent() {
        String extState = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts; read-only or any other state is reported as not present.
        return extState.equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Recursively deleting folder
     *
     * @param path folder path
     * @return false if the path doesn't exist, otherwise the deletion result; true also when the folder still has content
     */
    public static boolean removeDir(String path) {
        boolean bRc = false;
        File dir = new File(path);
        if (!dir.exists()) {
            return bRc;
        }
        if (dir.isDirectory()) {
            String[] children = dir.list();
            if (children.length == 0) {
                bRc = dir.delete();
            } else {
                for (String child : children) {
                    String subDirName = path + File.separator + child;
                    // The children's results are ignored; the parent is deleted only if the
                    // recursion left it empty.
                    removeDir(subDirName);
                }
                if (dir.list().length == 0) {
                    bRc = dir.delete();
                } else {
                    bRc = true;
                }
            }
        } else {
            bRc = removeFile(path);
        }
        return bRc;
    }

    public static boolean removeFile(String filePath) {
        boolean bRc = true;
        File file = new File(filePath);
        // A missing path or a directory counts as success, so false comes back only when an actual
        // file delete fails.
        if (!file.exists()
                || !file.isFile()) {
            return bRc;
        }
        bRc = file.delete();
        return bRc;
    }

    public static FileOutputStream getFileOutputStream(String path) throws IOException {
        return new FileOutputStream(FileUtils.getFile(path));
    }

    public static FileOutputStream getFileOutputStream(File outputFile) throws IOException {
        return new FileOutputStream(outputFile);
    }

    public static File getDestinationResourcesFile(ExternalResourcesItem item) throws IOException {
        String modelExtID = String.valueOf(item.getModelsExtID());
        // E.g. region "by", api "product", id 42 and a source ending in "/img.png" give
        // root/by/product/42/img.png, created empty if missing; null comes back when region, api
        // or the file name is empty.
        return FileUtils.getExternalResourceFile(item.getRegion(), item.getApiName(), modelExtID,
                FileUtils.getShortFileNameFromPath(item.getSourceUrl()));
    }
}
