package com.prilatec.prilatec.config;

import android.os.Environment;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * App-wide settings and flags. Everything is static and mutable: the splash screen writes the
 * flags from the prefetch, FlightResultSummaryActivity rewrites PASSENGER_DATA_LOCAL rows from
 * the passenger_form response, and a run or a test may point the server addresses elsewhere.
 */
public class Configuration {

    // Server addresses, each ending with "/". Paths are appended to them as they are.
    public static String SERVER_URL = "https://booking-portal.example/";
    public static String MEDIA_SERVER_URL = "https://media-host.example/";
    public static String SLIDE_IMAGE_URL = "https://tickets.example/";
    public static String PROMO_IMAGE_URL = "https://shop.example/";
    public static String BANK_IMAGE_URL = "https://travel.example/";
    public static String TICKET_DOWNLOAD_URL = "https://ticketshop.example/download/";

    // Set by the splash screen: which button left it, and the prefetch flags.
    public static boolean isPromoClick = false;
    public static boolean confirm_by_email = false;
    public static boolean confirm_by_mobile = false;
    public static boolean isSPlash = false;
    public static String slash_image = null;

    // The invoice and ticket folders sit one level under the app folder.
    public static String APP_FOLDER = Environment.getExternalStorageDirectory().getPath() + File.separator + "Prilatec";
    public static String INVOICE_FOLDER = APP_FOLDER + File.separator + "Invoice";
    public static String TICKET_FOLDER = APP_FOLDER + File.separator + "Ticket";

    // City codes that stand for several airports. MULTIPORT_NAME holds, for each of them,
    // {city name, country code, country name}; every MULTIPORT key has an entry there.
    public static Map<String, String[]> MULTIPORT = new LinkedHashMap<>();
    public static Map<String, String[]> MULTIPORT_NAME = new LinkedHashMap<>();

    static {
        MULTIPORT.put("JKT", new String[]{"CGK", "HLP"});
        MULTIPORT_NAME.put("JKT", new String[]{"Jakarta", "ID", "Indonesia"});
    }

    // Passenger form switches, [carrier][passenger type][field], 1 = the field is asked.
    // Carriers: 0 LIO, 1 SRI, 2 GAR/ALT, 3 AIR, 4 CIT/CTC, 5 KAL, 6 TRI, 7 EXP, 8 any other.
    // Types: 0 adult, 1 child, 2 infant.
    // Fields: 0 title, 1 first name, 2 last name, 3 date of birth, 4 id card number,
    // 5 accompanying adult, 6 gender, 7 nationality, 8 loyalty id, 9 passport number,
    // 10 passport issuing country, 11 passport expiry date, 12 id card type.
    public static int[][][] PASSENGER_DATA_LOCAL = {
            {{1, 1, 1, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0}, {1, 1, 1, 1, 0, 0, 1, 0, 0, 0, 0, 0, 0}, {1, 1, 1, 1, 0, 1, 1, 0, 0, 0, 0, 0, 0}},
            {{1, 1, 1, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0}, {1, 1, 1, 1, 0, 0, 1, 0, 0, 0, 0, 0, 0}, {1, 1, 1, 1, 0, 1, 1, 0, 0, 0, 0, 0, 0}},
            {{1, 1, 1, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0}, {1, 1, 1, 1, 0, 0, 1, 0, 0, 0, 0, 0, 0}, {1, 1, 1, 1, 0, 1, 1, 0, 0, 0, 0, 0, 0}},
            {{1, 1, 1, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0}, {1, 1, 1, 1, 0, 0, 1, 0, 0, 0, 0, 0, 0}, {1, 1, 1, 1, 0, 1, 1, 0, 0, 0, 0, 0, 0}},
            {{1, 1, 1, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0}, {1, 1, 1, 1, 0, 0, 1, 0, 0, 0, 0, 0, 0}, {1, 1, 1, 1, 0, 1, 1, 0, 0, 0, 0, 0, 0}},
            {{1, 1, 1, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0}, {1, 1, 1, 1, 0, 0, 1, 0, 0, 0, 0, 0, 0}, {1, 1, 1, 1, 0, 1, 1, 0, 0, 0, 0, 0, 0}},
            {{1, 1, 1, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0}, {1, 1, 1, 1, 0, 0, 1, 0, 0, 0, 0, 0, 0}, {1, 1, 1, 1, 0, 1, 1, 0, 0, 0, 0, 0, 0}},
            {{1, 1, 1, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0}, {1, 1, 1, 1, 0, 0, 1, 0, 0, 0, 0, 0, 0}, {1, 1, 1, 1, 0, 1, 1, 0, 0, 0, 0, 0, 0}},
            {{1, 1, 1, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0}, {1, 1, 1, 1, 0, 0, 1, 0, 0, 0, 0, 0, 0}, {1, 1, 1, 1, 0, 1, 1, 0, 0, 0, 0, 0, 0}}
    };

    public static int[][][] PASSENGER_DATA_INTERNATIONAL = {
            {{1, 1, 1, 1, 0, 0, 1, 1, 0, 1, 1, 1, 0}, {1, 1, 1, 1, 0, 0, 1, 1, 0, 1, 1, 1, 0}, {1, 1, 1, 1, 0, 1, 1, 1, 0, 1, 1, 1, 0}},
            {{1, 1, 1, 1, 0, 0, 1, 1, 0, 1, 1, 1, 0}, {1, 1, 1, 1, 0, 0, 1, 1, 0, 1, 1, 1, 0}, {1, 1, 1, 1, 0, 1, 1, 1, 0, 1, 1, 1, 0}},
            {{1, 1, 1, 1, 0, 0, 1, 1, 0, 1, 1, 1, 0}, {1, 1, 1, 1, 0, 0, 1, 1, 0, 1, 1, 1, 0}, {1, 1, 1, 1, 0, 1, 1, 1, 0, 1, 1, 1, 0}},
            {{1, 1, 1, 1, 0, 0, 1, 1, 0, 1, 1, 1, 0}, {1, 1, 1, 1, 0, 0, 1, 1, 0, 1, 1, 1, 0}, {1, 1, 1, 1, 0, 1, 1, 1, 0, 1, 1, 1, 0}},
            {{1, 1, 1, 1, 0, 0, 1, 1, 0, 1, 1, 1, 0}, {1, 1, 1, 1, 0, 0, 1, 1, 0, 1, 1, 1, 0}, {1, 1, 1, 1, 0, 1, 1, 1, 0, 1, 1, 1, 0}},
            {{1, 1, 1, 1, 0, 0, 1, 1, 0, 1, 1, 1, 0}, {1, 1, 1, 1, 0, 0, 1, 1, 0, 1, 1, 1, 0}, {1, 1, 1, 1, 0, 1, 1, 1, 0, 1, 1, 1, 0}},
            {{1, 1, 1, 1, 0, 0, 1, 1, 0, 1, 1, 1, 0}, {1, 1, 1, 1, 0, 0, 1, 1, 0, 1, 1, 1, 0}, {1, 1, 1, 1, 0, 1, 1, 1, 0, 1, 1, 1, 0}},
            {{1, 1, 1, 1, 0, 0, 1, 1, 0, 1, 1, 1, 0}, {1, 1, 1, 1, 0, 0, 1, 1, 0, 1, 1, 1, 0}, {1, 1, 1, 1, 0, 1, 1, 1, 0, 1, 1, 1, 0}},
            {{1, 1, 1, 1, 0, 0, 1, 1, 0, 1, 1, 1, 0}, {1, 1, 1, 1, 0, 0, 1, 1, 0, 1, 1, 1, 0}, {1, 1, 1, 1, 0, 1, 1, 1, 0, 1, 1, 1, 0}}
    };
}
