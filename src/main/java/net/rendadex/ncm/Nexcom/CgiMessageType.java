/*
 * Maps each CGI request kind to the relative script path that getCommand returns.
 */
package net.rendadex.ncm.Nexcom;

public enum CgiMessageType {

    Get("cgi-bin/get.cgi"),

    Set("cgi-bin/set.cgi"),

    GetRange("cgi-bin/get_range.cgi");

    private final String command;

    CgiMessageType(String _command) {
        command = _command;
    }

    public String getCommand() {
        return command;
    }
}
