// Stand-in for oelib's ConfigStorageFormat (the config library cc.sighs.oelib is not available here): the file
// format a unit is stored in, with its extension.
package cc.sighs.oelib.config.model;

public enum ConfigStorageFormat {
    TOML("toml");

    private final String extension;

    ConfigStorageFormat(String extension) {
        this.extension = extension;
    }

    public String extension() {
        return extension;
    }
}
