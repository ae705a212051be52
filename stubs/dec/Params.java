// Stand-in for the host framework (package dec): its settings are the Java system properties.
package dec;

import java.io.File;

public class Params {
    public static String getProperty(String name) {
        return System.getProperty(name);
    }

    /**
     * Creates the folder when missing and returns it ending in a separator, followed by id + ext
     * when ext is given: ("/in", 1207, ".pdf") gives "/in/1207.pdf". A null path stays null.
     */
    public static String establishPath(String path, long id, String ext) {
        if (path == null) {
            return null;
        }
        new File(path).mkdirs();
        if (!path.endsWith("/") && !path.endsWith("\\")) {
            path += File.separator;
        }
        return ext == null ? path : path + id + ext;
    }
}
