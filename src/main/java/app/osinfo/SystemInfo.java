package app.osinfo;

/**
 * Facts about the system the app runs on.
 */
public class SystemInfo {
    /**
     * The operating system's release, code name and whether the device is rooted.
     */
    public abstract static class OsReleaseInfo {
        public abstract String getRelease();

        public abstract String getCodeName();

        public abstract boolean isRooted();
    }
}
