/*
 * Immutable OsReleaseInfo value holding an OS release, a code name and a rooted flag, with
 * value-based equals, hashCode and toString.
 */
package app.osinfo;

import app.osinfo.SystemInfo.OsReleaseInfo;

final class OsData extends OsReleaseInfo {
    private final String release;
    private final String codeName;
    private final boolean rooted;

    /**
     * Both strings must be non-null; the NullPointerException names the missing one, and equals
     * and hashCode rely on both being set.
     */
    OsData(String r, String c, boolean b) {
        if (r == null) throw new NullPointerException("Null osRelease");
        release = r;
        if (c == null) throw new NullPointerException("Null osCodeName");
        codeName = c;
        rooted = b;
    }

    @Override
    public boolean isRooted() {
        return rooted;
    }

    @Override
    public String getCodeName() {
        return codeName;
    }

    @Override
    public String getRelease() {
        return release;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Equality holds against any OsReleaseInfo whose getters return equal values, not only
        // against another OsData.
        if (o instanceof OsReleaseInfo) {
            OsReleaseInfo that = (OsReleaseInfo) o;
            return
                    (this.release.equals(that.getRelease())) &&
                            (this.codeName.equals(that.getCodeName())) &&
                            (this.rooted == that.isRooted());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Each field is mixed in by multiplying by 1000003 and XOR-ing its hash; the flag
        // contributes 1231 when true and 1237 when false, as Boolean.hashCode does.
        int h = 1;
        h *= 1000003;
        h ^= release.hashCode();
        h *= 1000003;
        h ^= codeName.hashCode();
        h *= 1000003;
        h ^= rooted ? 1231 : 1237;
        return h;
    }

    @Override
    public String toString() {
        return "OsData{"
                + "osRelease=" + release + ", "
                + "osCodeName=" + codeName + ", "
                + "isRooted=" + rooted
                + "}";
    }
}
