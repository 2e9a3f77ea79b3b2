/*
 * Serves a fixed, ordered list of server base addresses by index.
 */
package app.locale;

public class ServerHosts {

    private static final String[] hosts = new String[]{"http://host-one.example", "http://host-two.example", "http://host-three.example",
            "http://host-one.example", "http://host-two.example", "http://host-three.example",
            "http://host-one.example", "http://host-two.example", "http://host-three.example"};

    /**
     * Indexes at or past the end return null; the count includes repeated entries.
     */
    public static String getHost(int index) {
        if (index < hosts.length) {
            return hosts[index];
        }
        return null;
    }

    public static int getHostCount() {
        return hosts.length;
    }
}
