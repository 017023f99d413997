/*
 * Maps each kind of CGI request to the relative path on the camera that getCommand returns.
 */
package net.rendadex.ncm.model;

public enum CgiMessageType {
    Get("cgi-bin/get.cgi"),
    Set("cgi-bin/set.cgi"),
    GetRange("cgi-bin/get_range.cgi"),
    GetBackup("bin/backup.cgi"),
    ;

    private final String command;

    CgiMessageType(final String command) {
        this.command = command;
    }

    public String getCommand() {
        return this.command;
    }
        
}
