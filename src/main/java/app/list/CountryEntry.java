package app.list;

/** A country row: its name, ISO code, dial prefix and mobile country code. */
public final class CountryEntry {
    public final String name;
    public final String countryCode;
    public final String dialCode;
    public final String mncPrefix;

    public CountryEntry(String name, String countryCode, String dialCode, String mncPrefix) {
        this.name = name;
        this.countryCode = countryCode;
        this.dialCode = dialCode;
        this.mncPrefix = mncPrefix;
    }
}
