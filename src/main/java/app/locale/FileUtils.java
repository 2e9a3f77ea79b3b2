/*
 * Creates and removes directories and builds the paths and file names of content packs. Pack paths
 * join a prefix with the product's abbreviation and, outside the built-in folder, its language,
 * country, subtitle and tier, ending with the name from getPackFileName. ensureAppSubdirectory
 * builds root, AppFiles and a named subdirectory one level at a time for StoragePaths.
 */
package app.locale;

import app.core.GlobalContext;
import app.core.Platform;
import app.economy.RecordSetBase;
import app.iap.message.ProductBase;

import java.io.File;
import java.util.Locale;

public class FileUtils {

    /**
     * Only the last path component is created; a plain file at path is deleted and replaced by a
     * directory, and neither result is checked.
     */
    public static void ensureDirectory(String path) {
        File dir = new File(path);
        if (dir.exists()) {
            if (!dir.isDirectory()) {
                dir.delete();
                dir.mkdir();
            }
        } else {
            dir.mkdir();
        }
    }

    /**
     * Deletes children depth first and stops at the first failure, returning false with earlier
     * deletions kept; a null listing counts as empty.
     */
    public static boolean deleteRecursively(File dir) {
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; children != null && i < children.length; i++) {
                if (!deleteRecursively(new File(dir, children[i]))) {
                    return false;
                }
            }
        }
        return dir.delete();
    }

    public static String getPackPath(String prefix, ProductBase product, int packOffset) {
        String fileName = getPackFileName(product.getProductNumber(), packOffset);
        // A non-negative offset selects the built-in folder, except offset 0 on Android, which
        // like a negative offset uses the product's base path.
        if (packOffset >= 0 && (GlobalContext.platform.getPlatform() != Platform.ANDROID || packOffset != 0)) {
            return String.format(Locale.US, "%s/Packs/builtin/%s/%s", new Object[]{prefix, product.getAppAbbreviation(), fileName});
        }
        return getPackBasePath(prefix, product) + "/" + fileName;
    }

    public static String getPackBasePath(String prefix, ProductBase product) {
        // Record sets use a Zips folder named by the abbreviation followed by 4.
        if (product instanceof RecordSetBase) {
            return String.format(Locale.US, "%s/Zips/%s%d", new Object[]{prefix, product.getAppAbbreviation(), 4});
        }
        return String.format(Locale.US, "%s/Packs/%s/%s-%s/%s/Diff%d", prefix, product.getAppAbbreviation(), product.getLanguage(), product.getCountry(), product.getSubtitle(), product.getTier());
    }

    public static String getPackFileName(int productNumber, int packOffset) {
        // Product numbers are zero-padded to seven digits and offsets above 0 add a version
        // suffix, so (42, 0) gives p0000042.zip and (42, 3) gives p0000042v3.zip.
        if (packOffset <= 0) {
            return String.format(Locale.US, "p%07d.zip", productNumber);
        }
        return String.format(Locale.US, "p%07dv%d.zip", productNumber, packOffset);
    }

    // Creates rootPath/AppFiles/subDir as needed; a plain file in place of the subdirectory is replaced.
    public static boolean ensureAppSubdirectory(String rootPath, String subDir) {
        File rootDir = new File(rootPath);
        boolean success = true;
        // A plain file where the root or AppFiles should be makes the method return false without
        // touching it.
        if (!rootDir.exists() || rootDir.isDirectory()) {
            if (!rootDir.exists()) {
                success = rootDir.mkdir();
            }
        } else {
            success = false;
        }
        if (success) {
            File appDir = new File(rootPath + "/AppFiles");
            if (!appDir.exists() || appDir.isDirectory()) {
                if (!appDir.exists()) {
                    success = appDir.mkdir();
                }
            } else {
                success = false;
            }
        }
        if (success) {
            File subDirPath = new File(rootPath + "/AppFiles/" + subDir);
            if (!subDirPath.exists() || subDirPath.isDirectory()) {
                // An existing subdirectory returns true at once.
                if (subDirPath.exists()) {
                    return success;
                }
                if (success) {
                    success = subDirPath.mkdir();
                }
            } else {
                success = subDirPath.delete();
                if (success) {
                    success = subDirPath.mkdir();
                }
            }
        }
        return success;
    }
}
