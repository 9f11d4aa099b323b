package com.nordetix.nocrop.protocol.buffer;

/**
 * Resource descriptions as the resource server lists them.
 */
public class NoCropInfo {

    /** A downloadable font: id, version, file and preview address, name, md5 and size. */
    public static class Font {
        private int fid;
        private String ver;
        private String url;
        private String name;
        private String purl;
        private String md5;
        private String size;

        public Font(int fid, String ver, String url, String name, String purl, String md5, String size) {
            this.fid = fid;
            this.ver = ver;
            this.url = url;
            this.name = name;
            this.purl = purl;
            this.md5 = md5;
            this.size = size;
        }

        public int getFid() {
            return fid;
        }

        public String getVer() {
            return ver;
        }

        public String getUrl() {
            return url;
        }

        public String getName() {
            return name;
        }

        public String getPurl() {
            return purl;
        }

        public String getMd5() {
            return md5;
        }

        public String getSize() {
            return size;
        }
    }
}
