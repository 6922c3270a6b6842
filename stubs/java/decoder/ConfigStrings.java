// Stand-in for the app's decoder of its hidden strings: it decodes nothing. Each id becomes a path on
// the promo server stand-in, whose address is the system property promo.server (this machine by default).
package decoder;

public class ConfigStrings {

    public static String decode(String id) {
        return System.getProperty("promo.server", "http://127.0.0.1:8080") + "/" + id;
    }
}
