package app.browser.support;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** The member states of the European Union, by ISO 3166-1 alpha-2 code. */
public final class EuCountries {

    private static final Set<String> CODES = new HashSet<>(Arrays.asList(
            "AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE",
            "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE"));

    private EuCountries() {
    }

    /** Whether iso2Upper (an upper-case two-letter country code) is an EU member state. */
    public static boolean isEuCountry(String iso2Upper) {
        return iso2Upper != null && CODES.contains(iso2Upper);
    }
}
