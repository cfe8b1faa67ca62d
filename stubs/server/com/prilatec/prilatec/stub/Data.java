package com.prilatec.prilatec.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

/**
 * Everything the stub server holds, in memory, for one run: the small data sets it serves and the
 * accounts, codes and bookings the app's calls create. Field names of the nested classes are the
 * JSON keys the app reads, so Gson writes them as they are.
 */
public class Data {

    public final List<Airline> airlines = new ArrayList<>();
    public final List<Airport> airports = new ArrayList<>();
    public final List<Slide> slides = new ArrayList<>();
    public final List<Promo> promos = new ArrayList<>();
    public final List<Info> infos = new ArrayList<>();
    public final List<Notification> notifications = new ArrayList<>();
    /** The payment channels offered for a reservation (time_limit is set per reservation). */
    public final List<Bank> banks = new ArrayList<>();
    /** Placeholder images by path (relative to the server's base address). */
    public final Map<String, Image> images = new LinkedHashMap<>();

    // Sent in the prefetch: which ways of confirming a phone change ChangePhoneActivity offers.
    public boolean confirmByEmail = true;
    public boolean confirmByMobile = true;

    public final List<Account> accounts = new ArrayList<>();
    /** Reservations by id; the booking endpoints fill them, the account endpoints hand them out. */
    public final Map<Integer, Booking> bookings = new LinkedHashMap<>();

    private final Random random = new Random();
    private long nextDeviceId = 860000000000001L;
    private int nextAccountId = 1;
    private int nextPassengerId = 1;

    public Data() {
        airline("GA", "GAR", "Garuda Indonesia", "Y", "Y", 20, 30, "Y", "Y");
        airline("JT", "LIO", "Lion Air", "N", "Y", 20, 20, "N", "N");
        airline("ID", "LIO", "Batik Air", "Y", "Y", 20, 30, "Y", "Y");
        airline("QZ", "AIR", "Indonesia AirAsia", "N", "Y", 0, 0, "N", "N");
        airline("QG", "CIT", "Citilink", "N", "Y", 20, 20, "N", "N");

        // Jakarta has two airports: Configuration.MULTIPORT groups CGK and HLP as JKT.
        airport("CGK", "Soekarno-Hatta International Airport", "Bandara Internasional Soekarno-Hatta", "Jakarta", "Tangerang", "Jawa", -6.1256, 106.6559, 7, "Asia/Jakarta");
        airport("HLP", "Halim Perdanakusuma International Airport", "Bandara Halim Perdanakusuma", "Jakarta", "Jakarta Timur", "Jawa", -6.2666, 106.8911, 7, "Asia/Jakarta");
        airport("SUB", "Juanda International Airport", "Bandara Internasional Juanda", "Surabaya", "Sidoarjo", "Jawa", -7.3798, 112.7869, 7, "Asia/Jakarta");
        airport("YIA", "Yogyakarta International Airport", "Bandara Internasional Yogyakarta", "Yogyakarta", "Kulon Progo", "Jawa", -7.9053, 110.0573, 7, "Asia/Jakarta");
        airport("DPS", "I Gusti Ngurah Rai International Airport", "Bandara Internasional I Gusti Ngurah Rai", "Denpasar", "Bali", "Bali", -8.7482, 115.1672, 8, "Asia/Makassar");
        airport("KNO", "Kualanamu International Airport", "Bandara Internasional Kualanamu", "Medan", "Deli Serdang", "Sumatera", 3.6422, 98.8853, 7, "Asia/Jakarta");
        airport("UPG", "Sultan Hasanuddin International Airport", "Bandara Internasional Sultan Hasanuddin", "Makassar", "Maros", "Sulawesi", -5.0616, 119.5540, 8, "Asia/Makassar");
        airport("BPN", "Sultan Aji Muhammad Sulaiman Sepinggan Airport", "Bandara Sepinggan", "Balikpapan", "Balikpapan", "Kalimantan", -1.2683, 116.8945, 8, "Asia/Makassar");

        // A slide of kind "slideshow" opens the slide page; any other kind opens as a promo. The
        // slide marked is_splash "1" is shown on the splash screen.
        slide("images/slide/bali.png", "slideshow", "Fly to Bali", "Terbang ke Bali",
                "Beaches, temples and rice terraces, a short flight from Jakarta and Surabaya.",
                "Pantai, pura dan sawah terasering, hanya sebentar dari Jakarta dan Surabaya.",
                "1", "images/splash/bali.png");
        slide("images/slide/yogyakarta.png", "slideshow", "A weekend in Yogyakarta", "Akhir pekan di Yogyakarta",
                "Borobudur at sunrise and an evening on Malioboro.",
                "Borobudur saat matahari terbit dan malam di Malioboro.",
                "0", "");
        slide("images/slide/homecoming.png", "promo", "Homecoming fares", "Tarif mudik",
                "Book your trip home early and pay less.",
                "Pesan tiket mudik lebih awal dan bayar lebih hemat.",
                "0", "");

        promo("EARLYBIRD", "images/promo/early-bird.png", "Early bird", "Pesan lebih awal",
                "Book 30 days ahead for lower fares.", "Pesan 30 hari sebelumnya untuk tarif lebih rendah.",
                "Fares on every route are lower when you book at least 30 days before departure.",
                "Tarif di semua rute lebih rendah bila dipesan paling lambat 30 hari sebelum keberangkatan.");
        promo("WEEKDAY", "images/promo/weekday.png", "Weekday flights", "Terbang hari kerja",
                "Fly Tuesday to Thursday for less.", "Terbang Selasa sampai Kamis lebih hemat.",
                "Flights from Tuesday to Thursday have more seats at the lowest fare.",
                "Penerbangan Selasa sampai Kamis punya lebih banyak kursi dengan tarif terendah.");

        long day = 24L * 60 * 60 * 1000;
        long now = System.currentTimeMillis();
        infos.add(new Info("1", "0", "1", "Customer Care", "Check-in times",
                "Please be at the airport two hours before a domestic flight.",
                dateTime(now - day), "1", "1", dateTime(now - day), dateTime(now + 30 * day), "1"));

        // Types: "slideshow" and "page" open the slide page, "update" the store, any other the
        // promo page.
        notification(1, 1, "images/slide/bali.png", "Fly to Bali", "Terbang ke Bali",
                "New morning flights to Denpasar.", "Penerbangan pagi baru ke Denpasar.",
                "Garuda Indonesia and Citilink now fly to Denpasar every morning.",
                "Garuda Indonesia dan Citilink kini terbang ke Denpasar setiap pagi.", "slideshow");
        notification(2, 2, "images/promo/early-bird.png", "Early bird", "Pesan lebih awal",
                "Book 30 days ahead for lower fares.", "Pesan 30 hari sebelumnya untuk tarif lebih rendah.",
                "Fares on every route are lower when you book at least 30 days before departure.",
                "Tarif di semua rute lebih rendah bila dipesan paling lambat 30 hari sebelum keberangkatan.", "promo");
        notification(3, 3, "images/slide/yogyakarta.png", "Baggage allowance", "Jatah bagasi",
                "What you may check in.", "Barang yang boleh masuk bagasi.",
                "Each airline's free baggage is shown with its fares; more can be added when you book.",
                "Bagasi gratis setiap maskapai tampil bersama tarifnya; tambahan bisa dipilih saat memesan.", "page");
        notification(4, 4, "", "New version", "Versi baru",
                "Update the app for faster search.", "Perbarui aplikasi untuk pencarian lebih cepat.",
                "", "", "update");

        bank(1, "BCA Virtual Account", "29", "doku", "images/bank/bca-va.png");
        bank(2, "BCA KlikPay", "18", "doku", "images/bank/bca-klikpay.png");
        bank(3, "Alfamart", "14", "doku", "images/bank/alfamart.png");
        bank(4, "BNI Virtual Account", "BNIN", "nicepay", "images/bank/bni-va.png");

        // The demo account (see the README): active, with one saved passenger.
        Account demo = account("Mr", "Budi Santoso", "081234567890", "budi@mail.test", "budi1234");
        demo.active = true;
        SavedPassenger passenger = new SavedPassenger();
        passenger.passenger_id = nextPassengerId();
        passenger.title_id = "Mrs";
        passenger.name = "Siti Rahayu";
        passenger.date_of_birth = "1990-05-17";
        passenger.nationality_id = "ID";
        passenger.passport_number = "";
        passenger.passport_issuing_country = "";
        passenger.passport_expiry_date = "";
        demo.passengers.add(passenger);
    }

    public Account account(String title, String name, String mobile, String email, String password) {
        Account account = new Account();
        account.id = nextAccountId++;
        account.title = title;
        account.name = name;
        account.mobile = mobile;
        account.email = email;
        account.password = password;
        accounts.add(account);
        return account;
    }

    public Account accountByEmail(String email) {
        for (Account account : accounts) {
            if (account.email.equalsIgnoreCase(email)) {
                return account;
            }
        }
        return null;
    }

    public Account accountByMobile(String mobile) {
        for (Account account : accounts) {
            if (account.mobile.equals(mobile)) {
                return account;
            }
        }
        return null;
    }

    /** A fresh one-time code: six random digits (the code boxes take digits). */
    public String newCode() {
        return String.format("%06d", random.nextInt(1000000));
    }

    public String nextDeviceId() {
        return Long.toString(nextDeviceId++);
    }

    public int nextPassengerId() {
        return nextPassengerId++;
    }

    /** "yyyy-MM-dd HH:mm:ss" in UTC+7, the server's clock. */
    public static String dateTime(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("Asia/Jakarta"));
        return format.format(new Date(millis));
    }

    /** Adds a placeholder image of one solid colour, a different one for each image. */
    public void image(String path, int width, int height) {
        float hue = (images.size() * 0.618034f) % 1f;
        images.put(path, new Image(width, height, Color.HSBtoRGB(hue, 0.55f, 0.85f)));
    }

    private void airline(String flightNumber, String carrierId, String name, String meal, String airportTax,
                         int domesticBaggage, int internationalBaggage, String domesticRefundable, String internationalRefundable) {
        Airline airline = new Airline();
        airline.flight_number = flightNumber;
        airline.carrier_id = carrierId;
        airline.name = name;
        airline.meal = meal;
        airline.airport_tax = airportTax;
        airline.domestic_baggage = domesticBaggage;
        airline.international_baggage = internationalBaggage;
        airline.domestic_refundable = domesticRefundable;
        airline.international_refundable = internationalRefundable;
        airlines.add(airline);
    }

    private void airport(String iataCode, String name, String nameAlt, String city, String cityAlt, String search,
                         double latitude, double longitude, double timezone, String tz) {
        Airport airport = new Airport();
        airport.iata_code = iataCode;
        airport.name = name;
        airport.name_alt = nameAlt;
        airport.city = city;
        airport.city_alt = cityAlt;
        airport.search = search;
        airport.country_code = "ID";
        airport.latitude = latitude;
        airport.longitude = longitude;
        airport.timezone = timezone;
        airport.tz = tz;
        airport.is_active = "Y";
        airports.add(airport);
    }

    private void slide(String image, String kind, String enTitle, String inTitle, String enDescription,
                       String inDescription, String isSplash, String imageSplash) {
        Slide slide = new Slide();
        slide.image = image;
        slide.kind = kind;
        slide.en_title = enTitle;
        slide.in_title = inTitle;
        slide.en_description = enDescription;
        slide.in_description = inDescription;
        slide.is_splash = isSplash;
        slide.image_splash = imageSplash;
        slides.add(slide);
        image(image, 720, 360);
        if (!imageSplash.isEmpty()) {
            image(imageSplash, 480, 800);
        }
    }

    private void promo(String name, String image, String enTitle, String inTitle, String enSummary,
                       String inSummary, String enDescription, String inDescription) {
        Promo promo = new Promo();
        promo.name = name;
        promo.image = image;
        promo.en_title = enTitle;
        promo.in_title = inTitle;
        promo.en_summary = enSummary;
        promo.in_summary = inSummary;
        promo.en_description = enDescription;
        promo.in_description = inDescription;
        promos.add(promo);
        image(image, 640, 320);
    }

    private void notification(int id, int sort, String image, String enTitle, String inTitle, String enDescription,
                              String inDescription, String enContent, String inContent, String type) {
        Notification notification = new Notification();
        notification.notification_id = id;
        notification.sort = sort;
        notification.src_image = image;
        notification.en_title = enTitle;
        notification.in_title = inTitle;
        notification.en_description = enDescription;
        notification.in_description = inDescription;
        notification.en_content = enContent;
        notification.in_content = inContent;
        notification.type = type;
        notifications.add(notification);
    }

    private void bank(int id, String name, String account, String gateway, String image) {
        Bank bank = new Bank();
        bank.bank_id = id;
        bank.name = name;
        bank.account = account;
        bank.gateway = gateway;
        bank.image = image;
        banks.add(bank);
        image(image, 240, 120);
    }

    public static class Airline {
        public String flight_number;
        public String carrier_id;
        public String name;
        public String meal;
        public String airport_tax;
        public int domestic_baggage;
        public int international_baggage;
        public String domestic_refundable;
        public String international_refundable;
    }

    public static class Airport {
        public String iata_code;
        public String name;
        public String name_alt;
        public String city;
        public String city_alt;
        public String search;
        public String country_code;
        public double latitude;
        public double longitude;
        public double timezone;
        public String tz;
        public String is_active;
    }

    public static class Slide {
        public String image;
        public String kind;
        public String en_title;
        public String in_title;
        public String en_description;
        public String in_description;
        public String is_splash;
        public String image_splash;
    }

    public static class Promo {
        public String name;
        public String image;
        public String en_title;
        public String in_title;
        public String en_summary;
        public String in_summary;
        public String en_description;
        public String in_description;
    }

    /** An announcement; shown while the server's clock is between start_date and end_date. */
    public static class Info {
        public String info_id;
        public String parent_id;
        public String user_id;
        public String admin_name;
        public String title;
        public String description;
        public String timestamp;
        public String popup;
        public String onetime;
        public String start_date;
        public String end_date;
        public String show_admin;
        public String all = "1";

        public Info(String info_id, String parent_id, String user_id, String admin_name, String title, String description,
                    String timestamp, String popup, String onetime, String start_date, String end_date, String show_admin) {
            this.info_id = info_id;
            this.parent_id = parent_id;
            this.user_id = user_id;
            this.admin_name = admin_name;
            this.title = title;
            this.description = description;
            this.timestamp = timestamp;
            this.popup = popup;
            this.onetime = onetime;
            this.start_date = start_date;
            this.end_date = end_date;
            this.show_admin = show_admin;
        }
    }

    public static class Notification {
        public int notification_id;
        public int sort;
        public String src_image;
        public String en_title;
        public String in_title;
        public String en_description;
        public String in_description;
        public String en_content;
        public String in_content;
        public String type;
    }

    /** The app's object.Bank keys. */
    public static class Bank {
        public int bank_id;
        public String name;
        public String account;
        public String gateway;
        public String time_limit;
        public String image;
    }

    public static class Image {
        public final int width;
        public final int height;
        public final int rgb;

        Image(int width, int height, int rgb) {
            this.width = width;
            this.height = height;
            this.rgb = rgb;
        }
    }

    /**
     * A user account. A code field holds the one-time code last sent for that purpose, or null
     * once it has been used.
     */
    public static class Account {
        public int id;
        public String title;
        public String name;
        public String mobile;
        public String email;
        public String password;
        public boolean active;
        public String activationCode;
        public String resetCode;
        /** The reset code was entered: change_password may set a new password once. */
        public boolean resetAllowed;
        /** Phone change: the code that confirms the current phone (or e-mail). */
        public String oldPhoneCode;
        public boolean oldPhoneConfirmed;
        /** Phone change: the new number and the code sent to it. */
        public String newMobile;
        public String newPhoneCode;
        /** When each code was sent, for the hourly limit. */
        public final List<Long> codesSent = new ArrayList<>();
        public final List<SavedPassenger> passengers = new ArrayList<>();
    }

    /** A saved passenger, with the keys of user_login's user_passenger rows. */
    public static class SavedPassenger {
        public int passenger_id;
        public String title_id;
        public String name;
        public String date_of_birth;
        public String nationality_id;
        public String passport_number;
        public String passport_issuing_country;
        public String passport_expiry_date;
    }

    /**
     * A reservation as the app stores it: the reservation object and its passenger and fare rows,
     * each with the keys of the app's object.Reservation, Passenger and Fare. owner is the e-mail
     * of the account it belongs to, or null for one booked without logging in.
     */
    public static class Booking {
        public int reservationId;
        public String owner;
        public JsonObject reservation = new JsonObject();
        public JsonArray passengers = new JsonArray();
        public JsonArray fares = new JsonArray();
    }
}
