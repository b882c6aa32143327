/*
 * Holds a play report reply with a status, a version and a play log count; toString prints
 * playLogs, status and version.
 */
package com.raltalin.lamusica.model;

public class BraraTraReportResponse {
    public String status;
    public String version;
    public PlayLogs playLogs;

    @Override
    public String toString() {
        return "BraraTraReportResponse{" +
                "playLogs=" + playLogs +
                ", status='" + status + '\'' +
                ", version='" + version + '\'' +
                '}';
    }

    public static class PlayLogs {
        public int count;
    }
}
