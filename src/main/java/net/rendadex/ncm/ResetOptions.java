/*
 * Defines three reset levels, each pairing a display label with whether a configuration upload is
 * allowed; only Full disallows it.
 */
package net.rendadex.ncm;

public enum ResetOptions {
    None("None", true),
    Partial("Partial Restore", true),
    Full("Full Restore", false);

    private final String label;
    private final boolean configUploadAllowed;

    ResetOptions(String label, boolean configUploadAllowed) {
        this.label = label;
        this.configUploadAllowed = configUploadAllowed;
    }

   public String getLabel() { return label; }

   public boolean isConfigUploadAllowed() { return configUploadAllowed; }
}
