PRAGMA user_version = 4;

-- Schema and first rows of prilatec.db, the database that model.DatabaseHelper copies from the
-- app's assets on first start. The build runs this file into target/generated-db/prilatec.db.
-- user_version 4 is DatabaseHelper's version, so neither onCreate nor onUpgrade runs on a fresh
-- copy. Statements end with a semicolon at the end of a line, and no text value holds one.
-- Model classes that read SELECT * by position need the column order kept as written here.

-- Key-value settings (model.SettingModel). setValue only updates, so every parameter the app
-- reads or sets is seeded below. update_prefetch, update_notification, update_booking_time and
-- update_issued_time are added by SettingModel itself on first use.
CREATE TABLE setting (
    parameter TEXT PRIMARY KEY,
    value TEXT
);

-- Flight designators and their carriers, filled by the prefetch (model.AirlineModel).
CREATE TABLE airline (
    flight_number TEXT,
    carrier_id TEXT,
    name TEXT,
    meal TEXT,
    airport_tax TEXT,
    domestic_baggage INTEGER,
    international_baggage INTEGER,
    domestic_refundable TEXT,
    international_refundable TEXT
);

-- Airports, filled by the prefetch (model.AirportModel). hit counts the user's picks.
CREATE TABLE airport (
    iata_code TEXT,
    name TEXT,
    name_alt TEXT,
    city TEXT,
    city_alt TEXT,
    region TEXT,
    country_code TEXT,
    latitude REAL,
    longitude REAL,
    timezone REAL,
    tz TEXT,
    is_active TEXT,
    hit INTEGER DEFAULT 0
);

-- Baggage add-ons of reservations. model.BaggagesModel reads SELECT * by position 0-8 and
-- writes segments, pax_name, price, name and baggages_index, BaggagesCurrentModels writes the
-- columns from depart_port on.
CREATE TABLE baggages (
    baggages_id INTEGER PRIMARY KEY AUTOINCREMENT,
    reservation_id INTEGER,
    passenger_id INTEGER,
    type TEXT,
    total INTEGER,
    segments TEXT,
    pax_name TEXT,
    price INTEGER,
    name TEXT,
    baggages_index INTEGER,
    depart_port TEXT,
    arrive_port TEXT,
    flight_num TEXT,
    weight INTEGER,
    fare INTEGER,
    title TEXT,
    first_name TEXT,
    last_name TEXT
);

-- Carrier baggage add-ons (model.CarrierDatabase reads SELECT * by position 0-2).
CREATE TABLE carrier (
    carrier_id TEXT,
    name TEXT,
    baggage TEXT
);

-- Booking contacts the user has entered before (model.ContactModel).
CREATE TABLE contact (
    contact_id INTEGER PRIMARY KEY AUTOINCREMENT,
    title TEXT,
    full_name TEXT,
    phone TEXT,
    email TEXT
);

-- Countries for nationality and passport pickers (model.CountryModel), ISO 3166-1 alpha-2.
CREATE TABLE country (
    country_code TEXT PRIMARY KEY,
    country TEXT
);

-- Public holidays (model.HolidayModel): type 'specific' for one year or 'annual'.
CREATE TABLE holiday (
    type TEXT,
    year TEXT,
    month TEXT,
    day TEXT,
    en_name TEXT,
    in_name TEXT
);

-- Notifications from the server (model.NotificationModel). Which ones are read is kept in the
-- setting notification_id_read.
CREATE TABLE notification (
    notification_id INTEGER,
    image TEXT,
    en_title TEXT,
    in_title TEXT,
    en_description TEXT,
    in_description TEXT,
    en_content TEXT,
    in_content TEXT,
    type TEXT,
    sort INTEGER,
    PRIMARY KEY(notification_id)
);

-- The signed-in user's saved passengers (model.UserModel).
CREATE TABLE user_passenger (
    passenger_id INTEGER,
    passenger_title TEXT,
    name TEXT,
    date_of_birth TEXT,
    nationality TEXT,
    passport_number TEXT,
    passport_issuing_country TEXT,
    passport_expiry_date TEXT
);

-- Reservations (model.ReservationModel). The columns up to passengers are named after the fields
-- of object.Reservation. depart_flight and return_flight hold the legs as JSON arrays of
-- object.Flight, and is_return is 0 or 1. payment_datetime is set by confirmPayment, and is_auth
-- is 1 once the reservation belongs to a signed-in user.
CREATE TABLE reservation (
    reservation_id INTEGER PRIMARY KEY,
    status1 TEXT,
    status2 TEXT,
    is_return INTEGER,
    carrier_id1 TEXT,
    carrier_id2 TEXT,
    booking_code1 TEXT,
    booking_code2 TEXT,
    class1 TEXT,
    class2 TEXT,
    from_port TEXT,
    to_port TEXT,
    depart_from_port TEXT,
    depart_to_port TEXT,
    return_from_port TEXT,
    return_to_port TEXT,
    depart_date TEXT,
    return_date TEXT,
    depart_flight TEXT,
    return_flight TEXT,
    depart_hidden_transit INTEGER,
    return_hidden_transit INTEGER,
    adult_count INTEGER,
    child_count INTEGER,
    infant_count INTEGER,
    total_depart_price INTEGER,
    total_depart_discount INTEGER,
    total_return_price INTEGER,
    total_return_discount INTEGER,
    total_fare INTEGER,
    time_limit TEXT,
    bank_id INTEGER DEFAULT 0,
    bank TEXT,
    is_confirmed TEXT,
    amount INTEGER,
    bank_discount INTEGER DEFAULT 0,
    bank_surcharge INTEGER DEFAULT 0,
    unique_code INTEGER DEFAULT 0,
    promo_amount INTEGER DEFAULT 0,
    promo_code TEXT,
    paid_from TEXT,
    invoice TEXT,
    slug TEXT,
    contact_title TEXT,
    contact_name TEXT,
    contact_email TEXT,
    contact_phone TEXT,
    contact_em_name TEXT,
    contact_em_phone TEXT,
    contact_em_email TEXT,
    payment_datetime TEXT,
    is_auth INTEGER DEFAULT 0
);

-- Passengers of reservations (model.ReservationModel), named after the fields of
-- object.Passenger. print_birth_date is 0 or 1.
CREATE TABLE passenger (
    passenger_id INTEGER,
    reservation_id INTEGER,
    position INTEGER,
    type TEXT,
    title TEXT,
    name TEXT,
    birth_date TEXT,
    nationality TEXT,
    passport_number TEXT,
    passport_issuing_country TEXT,
    passport_expiry_date TEXT,
    id_card_number TEXT,
    id_card_type TEXT,
    id_card_expiry TEXT,
    gender TEXT,
    adult_assoc_number INTEGER,
    departBaggage TEXT,
    departPrice INTEGER,
    returnBaggage TEXT,
    returnPrice INTEGER,
    print_birth_date INTEGER,
    contact_em_name TEXT,
    contact_em_phone TEXT,
    contact_em_email TEXT
);

-- Fares of reservations (model.ReservationModel), named after the fields of object.Fare.
CREATE TABLE fare (
    fare_id INTEGER,
    reservation_id INTEGER
);

-- Settings the app reads before it ever writes them.
-- cur_lang: app language: en or in (BaseActivity)
INSERT INTO setting (parameter, value) VALUES ('cur_lang', 'en');
-- device_id: placeholder until the prefetch gives one (SplashScreenActivity)
INSERT INTO setting (parameter, value) VALUES ('device_id', '000000000000000');
-- current_slide: slideshow position (SplashScreenActivity, MainActivity)
INSERT INTO setting (parameter, value) VALUES ('current_slide', '0');
-- slideshow: JSON list of object.Slideshow, or NULL (prefetch)
INSERT INTO setting (parameter, value) VALUES ('slideshow', '[]');
-- promo: JSON list of object.Promo, or NULL (prefetch)
INSERT INTO setting (parameter, value) VALUES ('promo', '[]');
-- open_first: 1 until the first-run wizard has been shown (SplashScreenActivity)
INSERT INTO setting (parameter, value) VALUES ('open_first', '1');
-- policy: JSON object of terms HTML keyed by language code (TermPolicyActivity, FlightPassengerSummary)
INSERT INTO setting (parameter, value) VALUES ('policy', '{"en": "<h3>Terms and Policy</h3><p>By booking through this app you agree to these terms.</p><p>1. Fares, seats and baggage are offered by the airlines and are confirmed only when the booking code is issued.</p><p>2. A booking must be paid before its time limit, or it is cancelled.</p><p>3. Passenger names must match the identity card or passport used at check-in.</p><p>4. Changes, refunds and cancellations follow the rules of the airline.</p><p>5. Your contact and passenger details are used only to make and manage your bookings.</p>", "in": "<h3>Syarat dan Kebijakan</h3><p>Dengan memesan melalui aplikasi ini Anda menyetujui syarat berikut.</p><p>1. Tarif, kursi dan bagasi ditawarkan oleh maskapai dan baru pasti setelah kode booking terbit.</p><p>2. Pemesanan harus dibayar sebelum batas waktunya, atau pemesanan dibatalkan.</p><p>3. Nama penumpang harus sama dengan KTP atau paspor yang dipakai saat check-in.</p><p>4. Perubahan, pengembalian dana dan pembatalan mengikuti aturan maskapai.</p><p>5. Data kontak dan penumpang Anda hanya dipakai untuk membuat dan mengelola pemesanan Anda.</p>", "id": "<h3>Syarat dan Kebijakan</h3><p>Dengan memesan melalui aplikasi ini Anda menyetujui syarat berikut.</p><p>1. Tarif, kursi dan bagasi ditawarkan oleh maskapai dan baru pasti setelah kode booking terbit.</p><p>2. Pemesanan harus dibayar sebelum batas waktunya, atau pemesanan dibatalkan.</p><p>3. Nama penumpang harus sama dengan KTP atau paspor yang dipakai saat check-in.</p><p>4. Perubahan, pengembalian dana dan pembatalan mengikuti aturan maskapai.</p><p>5. Data kontak dan penumpang Anda hanya dipakai untuk membuat dan mengelola pemesanan Anda.</p>"}');
-- notification_id_read: read notification ids, comma-wrapped: ",3,7," (NotificationModel)
INSERT INTO setting (parameter, value) VALUES ('notification_id_read', ',');
-- flight_search_timestamp: milliseconds of the last flight search (FlightResultFragment)
INSERT INTO setting (parameter, value) VALUES ('flight_search_timestamp', '0');
-- depart_from_port: route and dates of the last depart search (FlightResultFragment)
INSERT INTO setting (parameter, value) VALUES ('depart_from_port', '');
INSERT INTO setting (parameter, value) VALUES ('depart_to_port', '');
INSERT INTO setting (parameter, value) VALUES ('depart_date_array', '[]');
-- return_from_port: route and dates of the last return search (FlightResultFragment)
INSERT INTO setting (parameter, value) VALUES ('return_from_port', '');
INSERT INTO setting (parameter, value) VALUES ('return_to_port', '');
INSERT INTO setting (parameter, value) VALUES ('return_date_array', '[]');

-- Countries, Indonesia first.
INSERT INTO country (country_code, country) VALUES ('ID', 'Indonesia');
INSERT INTO country (country_code, country) VALUES ('AF', 'Afghanistan');
INSERT INTO country (country_code, country) VALUES ('AX', 'Aland Islands');
INSERT INTO country (country_code, country) VALUES ('AL', 'Albania');
INSERT INTO country (country_code, country) VALUES ('DZ', 'Algeria');
INSERT INTO country (country_code, country) VALUES ('AS', 'American Samoa');
INSERT INTO country (country_code, country) VALUES ('AD', 'Andorra');
INSERT INTO country (country_code, country) VALUES ('AO', 'Angola');
INSERT INTO country (country_code, country) VALUES ('AI', 'Anguilla');
INSERT INTO country (country_code, country) VALUES ('AQ', 'Antarctica');
INSERT INTO country (country_code, country) VALUES ('AG', 'Antigua and Barbuda');
INSERT INTO country (country_code, country) VALUES ('AR', 'Argentina');
INSERT INTO country (country_code, country) VALUES ('AM', 'Armenia');
INSERT INTO country (country_code, country) VALUES ('AW', 'Aruba');
INSERT INTO country (country_code, country) VALUES ('AU', 'Australia');
INSERT INTO country (country_code, country) VALUES ('AT', 'Austria');
INSERT INTO country (country_code, country) VALUES ('AZ', 'Azerbaijan');
INSERT INTO country (country_code, country) VALUES ('BS', 'Bahamas');
INSERT INTO country (country_code, country) VALUES ('BH', 'Bahrain');
INSERT INTO country (country_code, country) VALUES ('BD', 'Bangladesh');
INSERT INTO country (country_code, country) VALUES ('BB', 'Barbados');
INSERT INTO country (country_code, country) VALUES ('BY', 'Belarus');
INSERT INTO country (country_code, country) VALUES ('BE', 'Belgium');
INSERT INTO country (country_code, country) VALUES ('BZ', 'Belize');
INSERT INTO country (country_code, country) VALUES ('BJ', 'Benin');
INSERT INTO country (country_code, country) VALUES ('BM', 'Bermuda');
INSERT INTO country (country_code, country) VALUES ('BT', 'Bhutan');
INSERT INTO country (country_code, country) VALUES ('BO', 'Bolivia');
INSERT INTO country (country_code, country) VALUES ('BQ', 'Bonaire, Sint Eustatius and Saba');
INSERT INTO country (country_code, country) VALUES ('BA', 'Bosnia and Herzegovina');
INSERT INTO country (country_code, country) VALUES ('BW', 'Botswana');
INSERT INTO country (country_code, country) VALUES ('BV', 'Bouvet Island');
INSERT INTO country (country_code, country) VALUES ('BR', 'Brazil');
INSERT INTO country (country_code, country) VALUES ('IO', 'British Indian Ocean Territory');
INSERT INTO country (country_code, country) VALUES ('BN', 'Brunei Darussalam');
INSERT INTO country (country_code, country) VALUES ('BG', 'Bulgaria');
INSERT INTO country (country_code, country) VALUES ('BF', 'Burkina Faso');
INSERT INTO country (country_code, country) VALUES ('BI', 'Burundi');
INSERT INTO country (country_code, country) VALUES ('CV', 'Cabo Verde');
INSERT INTO country (country_code, country) VALUES ('KH', 'Cambodia');
INSERT INTO country (country_code, country) VALUES ('CM', 'Cameroon');
INSERT INTO country (country_code, country) VALUES ('CA', 'Canada');
INSERT INTO country (country_code, country) VALUES ('KY', 'Cayman Islands');
INSERT INTO country (country_code, country) VALUES ('CF', 'Central African Republic');
INSERT INTO country (country_code, country) VALUES ('TD', 'Chad');
INSERT INTO country (country_code, country) VALUES ('CL', 'Chile');
INSERT INTO country (country_code, country) VALUES ('CN', 'China');
INSERT INTO country (country_code, country) VALUES ('CX', 'Christmas Island');
INSERT INTO country (country_code, country) VALUES ('CC', 'Cocos (Keeling) Islands');
INSERT INTO country (country_code, country) VALUES ('CO', 'Colombia');
INSERT INTO country (country_code, country) VALUES ('KM', 'Comoros');
INSERT INTO country (country_code, country) VALUES ('CG', 'Congo');
INSERT INTO country (country_code, country) VALUES ('CD', 'Congo, Democratic Republic of the');
INSERT INTO country (country_code, country) VALUES ('CK', 'Cook Islands');
INSERT INTO country (country_code, country) VALUES ('CR', 'Costa Rica');
INSERT INTO country (country_code, country) VALUES ('CI', 'Cote d''Ivoire');
INSERT INTO country (country_code, country) VALUES ('HR', 'Croatia');
INSERT INTO country (country_code, country) VALUES ('CU', 'Cuba');
INSERT INTO country (country_code, country) VALUES ('CW', 'Curacao');
INSERT INTO country (country_code, country) VALUES ('CY', 'Cyprus');
INSERT INTO country (country_code, country) VALUES ('CZ', 'Czechia');
INSERT INTO country (country_code, country) VALUES ('DK', 'Denmark');
INSERT INTO country (country_code, country) VALUES ('DJ', 'Djibouti');
INSERT INTO country (country_code, country) VALUES ('DM', 'Dominica');
INSERT INTO country (country_code, country) VALUES ('DO', 'Dominican Republic');
INSERT INTO country (country_code, country) VALUES ('EC', 'Ecuador');
INSERT INTO country (country_code, country) VALUES ('EG', 'Egypt');
INSERT INTO country (country_code, country) VALUES ('SV', 'El Salvador');
INSERT INTO country (country_code, country) VALUES ('GQ', 'Equatorial Guinea');
INSERT INTO country (country_code, country) VALUES ('ER', 'Eritrea');
INSERT INTO country (country_code, country) VALUES ('EE', 'Estonia');
INSERT INTO country (country_code, country) VALUES ('SZ', 'Eswatini');
INSERT INTO country (country_code, country) VALUES ('ET', 'Ethiopia');
INSERT INTO country (country_code, country) VALUES ('FK', 'Falkland Islands (Malvinas)');
INSERT INTO country (country_code, country) VALUES ('FO', 'Faroe Islands');
INSERT INTO country (country_code, country) VALUES ('FJ', 'Fiji');
INSERT INTO country (country_code, country) VALUES ('FI', 'Finland');
INSERT INTO country (country_code, country) VALUES ('FR', 'France');
INSERT INTO country (country_code, country) VALUES ('GF', 'French Guiana');
INSERT INTO country (country_code, country) VALUES ('PF', 'French Polynesia');
INSERT INTO country (country_code, country) VALUES ('TF', 'French Southern Territories');
INSERT INTO country (country_code, country) VALUES ('GA', 'Gabon');
INSERT INTO country (country_code, country) VALUES ('GM', 'Gambia');
INSERT INTO country (country_code, country) VALUES ('GE', 'Georgia');
INSERT INTO country (country_code, country) VALUES ('DE', 'Germany');
INSERT INTO country (country_code, country) VALUES ('GH', 'Ghana');
INSERT INTO country (country_code, country) VALUES ('GI', 'Gibraltar');
INSERT INTO country (country_code, country) VALUES ('GR', 'Greece');
INSERT INTO country (country_code, country) VALUES ('GL', 'Greenland');
INSERT INTO country (country_code, country) VALUES ('GD', 'Grenada');
INSERT INTO country (country_code, country) VALUES ('GP', 'Guadeloupe');
INSERT INTO country (country_code, country) VALUES ('GU', 'Guam');
INSERT INTO country (country_code, country) VALUES ('GT', 'Guatemala');
INSERT INTO country (country_code, country) VALUES ('GG', 'Guernsey');
INSERT INTO country (country_code, country) VALUES ('GN', 'Guinea');
INSERT INTO country (country_code, country) VALUES ('GW', 'Guinea-Bissau');
INSERT INTO country (country_code, country) VALUES ('GY', 'Guyana');
INSERT INTO country (country_code, country) VALUES ('HT', 'Haiti');
INSERT INTO country (country_code, country) VALUES ('HM', 'Heard Island and McDonald Islands');
INSERT INTO country (country_code, country) VALUES ('VA', 'Holy See');
INSERT INTO country (country_code, country) VALUES ('HN', 'Honduras');
INSERT INTO country (country_code, country) VALUES ('HK', 'Hong Kong');
INSERT INTO country (country_code, country) VALUES ('HU', 'Hungary');
INSERT INTO country (country_code, country) VALUES ('IS', 'Iceland');
INSERT INTO country (country_code, country) VALUES ('IN', 'India');
INSERT INTO country (country_code, country) VALUES ('IR', 'Iran');
INSERT INTO country (country_code, country) VALUES ('IQ', 'Iraq');
INSERT INTO country (country_code, country) VALUES ('IE', 'Ireland');
INSERT INTO country (country_code, country) VALUES ('IM', 'Isle of Man');
INSERT INTO country (country_code, country) VALUES ('IL', 'Israel');
INSERT INTO country (country_code, country) VALUES ('IT', 'Italy');
INSERT INTO country (country_code, country) VALUES ('JM', 'Jamaica');
INSERT INTO country (country_code, country) VALUES ('JP', 'Japan');
INSERT INTO country (country_code, country) VALUES ('JE', 'Jersey');
INSERT INTO country (country_code, country) VALUES ('JO', 'Jordan');
INSERT INTO country (country_code, country) VALUES ('KZ', 'Kazakhstan');
INSERT INTO country (country_code, country) VALUES ('KE', 'Kenya');
INSERT INTO country (country_code, country) VALUES ('KI', 'Kiribati');
INSERT INTO country (country_code, country) VALUES ('KP', 'Korea, Democratic People''s Republic of');
INSERT INTO country (country_code, country) VALUES ('KR', 'Korea, Republic of');
INSERT INTO country (country_code, country) VALUES ('KW', 'Kuwait');
INSERT INTO country (country_code, country) VALUES ('KG', 'Kyrgyzstan');
INSERT INTO country (country_code, country) VALUES ('LA', 'Lao People''s Democratic Republic');
INSERT INTO country (country_code, country) VALUES ('LV', 'Latvia');
INSERT INTO country (country_code, country) VALUES ('LB', 'Lebanon');
INSERT INTO country (country_code, country) VALUES ('LS', 'Lesotho');
INSERT INTO country (country_code, country) VALUES ('LR', 'Liberia');
INSERT INTO country (country_code, country) VALUES ('LY', 'Libya');
INSERT INTO country (country_code, country) VALUES ('LI', 'Liechtenstein');
INSERT INTO country (country_code, country) VALUES ('LT', 'Lithuania');
INSERT INTO country (country_code, country) VALUES ('LU', 'Luxembourg');
INSERT INTO country (country_code, country) VALUES ('MO', 'Macao');
INSERT INTO country (country_code, country) VALUES ('MG', 'Madagascar');
INSERT INTO country (country_code, country) VALUES ('MW', 'Malawi');
INSERT INTO country (country_code, country) VALUES ('MY', 'Malaysia');
INSERT INTO country (country_code, country) VALUES ('MV', 'Maldives');
INSERT INTO country (country_code, country) VALUES ('ML', 'Mali');
INSERT INTO country (country_code, country) VALUES ('MT', 'Malta');
INSERT INTO country (country_code, country) VALUES ('MH', 'Marshall Islands');
INSERT INTO country (country_code, country) VALUES ('MQ', 'Martinique');
INSERT INTO country (country_code, country) VALUES ('MR', 'Mauritania');
INSERT INTO country (country_code, country) VALUES ('MU', 'Mauritius');
INSERT INTO country (country_code, country) VALUES ('YT', 'Mayotte');
INSERT INTO country (country_code, country) VALUES ('MX', 'Mexico');
INSERT INTO country (country_code, country) VALUES ('FM', 'Micronesia');
INSERT INTO country (country_code, country) VALUES ('MD', 'Moldova');
INSERT INTO country (country_code, country) VALUES ('MC', 'Monaco');
INSERT INTO country (country_code, country) VALUES ('MN', 'Mongolia');
INSERT INTO country (country_code, country) VALUES ('ME', 'Montenegro');
INSERT INTO country (country_code, country) VALUES ('MS', 'Montserrat');
INSERT INTO country (country_code, country) VALUES ('MA', 'Morocco');
INSERT INTO country (country_code, country) VALUES ('MZ', 'Mozambique');
INSERT INTO country (country_code, country) VALUES ('MM', 'Myanmar');
INSERT INTO country (country_code, country) VALUES ('NA', 'Namibia');
INSERT INTO country (country_code, country) VALUES ('NR', 'Nauru');
INSERT INTO country (country_code, country) VALUES ('NP', 'Nepal');
INSERT INTO country (country_code, country) VALUES ('NL', 'Netherlands');
INSERT INTO country (country_code, country) VALUES ('NC', 'New Caledonia');
INSERT INTO country (country_code, country) VALUES ('NZ', 'New Zealand');
INSERT INTO country (country_code, country) VALUES ('NI', 'Nicaragua');
INSERT INTO country (country_code, country) VALUES ('NE', 'Niger');
INSERT INTO country (country_code, country) VALUES ('NG', 'Nigeria');
INSERT INTO country (country_code, country) VALUES ('NU', 'Niue');
INSERT INTO country (country_code, country) VALUES ('NF', 'Norfolk Island');
INSERT INTO country (country_code, country) VALUES ('MK', 'North Macedonia');
INSERT INTO country (country_code, country) VALUES ('MP', 'Northern Mariana Islands');
INSERT INTO country (country_code, country) VALUES ('NO', 'Norway');
INSERT INTO country (country_code, country) VALUES ('OM', 'Oman');
INSERT INTO country (country_code, country) VALUES ('PK', 'Pakistan');
INSERT INTO country (country_code, country) VALUES ('PW', 'Palau');
INSERT INTO country (country_code, country) VALUES ('PS', 'Palestine, State of');
INSERT INTO country (country_code, country) VALUES ('PA', 'Panama');
INSERT INTO country (country_code, country) VALUES ('PG', 'Papua New Guinea');
INSERT INTO country (country_code, country) VALUES ('PY', 'Paraguay');
INSERT INTO country (country_code, country) VALUES ('PE', 'Peru');
INSERT INTO country (country_code, country) VALUES ('PH', 'Philippines');
INSERT INTO country (country_code, country) VALUES ('PN', 'Pitcairn');
INSERT INTO country (country_code, country) VALUES ('PL', 'Poland');
INSERT INTO country (country_code, country) VALUES ('PT', 'Portugal');
INSERT INTO country (country_code, country) VALUES ('PR', 'Puerto Rico');
INSERT INTO country (country_code, country) VALUES ('QA', 'Qatar');
INSERT INTO country (country_code, country) VALUES ('RE', 'Reunion');
INSERT INTO country (country_code, country) VALUES ('RO', 'Romania');
INSERT INTO country (country_code, country) VALUES ('RU', 'Russian Federation');
INSERT INTO country (country_code, country) VALUES ('RW', 'Rwanda');
INSERT INTO country (country_code, country) VALUES ('BL', 'Saint Barthelemy');
INSERT INTO country (country_code, country) VALUES ('SH', 'Saint Helena, Ascension and Tristan da Cunha');
INSERT INTO country (country_code, country) VALUES ('KN', 'Saint Kitts and Nevis');
INSERT INTO country (country_code, country) VALUES ('LC', 'Saint Lucia');
INSERT INTO country (country_code, country) VALUES ('MF', 'Saint Martin (French part)');
INSERT INTO country (country_code, country) VALUES ('PM', 'Saint Pierre and Miquelon');
INSERT INTO country (country_code, country) VALUES ('VC', 'Saint Vincent and the Grenadines');
INSERT INTO country (country_code, country) VALUES ('WS', 'Samoa');
INSERT INTO country (country_code, country) VALUES ('SM', 'San Marino');
INSERT INTO country (country_code, country) VALUES ('ST', 'Sao Tome and Principe');
INSERT INTO country (country_code, country) VALUES ('SA', 'Saudi Arabia');
INSERT INTO country (country_code, country) VALUES ('SN', 'Senegal');
INSERT INTO country (country_code, country) VALUES ('RS', 'Serbia');
INSERT INTO country (country_code, country) VALUES ('SC', 'Seychelles');
INSERT INTO country (country_code, country) VALUES ('SL', 'Sierra Leone');
INSERT INTO country (country_code, country) VALUES ('SG', 'Singapore');
INSERT INTO country (country_code, country) VALUES ('SX', 'Sint Maarten (Dutch part)');
INSERT INTO country (country_code, country) VALUES ('SK', 'Slovakia');
INSERT INTO country (country_code, country) VALUES ('SI', 'Slovenia');
INSERT INTO country (country_code, country) VALUES ('SB', 'Solomon Islands');
INSERT INTO country (country_code, country) VALUES ('SO', 'Somalia');
INSERT INTO country (country_code, country) VALUES ('ZA', 'South Africa');
INSERT INTO country (country_code, country) VALUES ('GS', 'South Georgia and the South Sandwich Islands');
INSERT INTO country (country_code, country) VALUES ('SS', 'South Sudan');
INSERT INTO country (country_code, country) VALUES ('ES', 'Spain');
INSERT INTO country (country_code, country) VALUES ('LK', 'Sri Lanka');
INSERT INTO country (country_code, country) VALUES ('SD', 'Sudan');
INSERT INTO country (country_code, country) VALUES ('SR', 'Suriname');
INSERT INTO country (country_code, country) VALUES ('SJ', 'Svalbard and Jan Mayen');
INSERT INTO country (country_code, country) VALUES ('SE', 'Sweden');
INSERT INTO country (country_code, country) VALUES ('CH', 'Switzerland');
INSERT INTO country (country_code, country) VALUES ('SY', 'Syrian Arab Republic');
INSERT INTO country (country_code, country) VALUES ('TW', 'Taiwan');
INSERT INTO country (country_code, country) VALUES ('TJ', 'Tajikistan');
INSERT INTO country (country_code, country) VALUES ('TZ', 'Tanzania');
INSERT INTO country (country_code, country) VALUES ('TH', 'Thailand');
INSERT INTO country (country_code, country) VALUES ('TL', 'Timor-Leste');
INSERT INTO country (country_code, country) VALUES ('TG', 'Togo');
INSERT INTO country (country_code, country) VALUES ('TK', 'Tokelau');
INSERT INTO country (country_code, country) VALUES ('TO', 'Tonga');
INSERT INTO country (country_code, country) VALUES ('TT', 'Trinidad and Tobago');
INSERT INTO country (country_code, country) VALUES ('TN', 'Tunisia');
INSERT INTO country (country_code, country) VALUES ('TR', 'Turkey');
INSERT INTO country (country_code, country) VALUES ('TM', 'Turkmenistan');
INSERT INTO country (country_code, country) VALUES ('TC', 'Turks and Caicos Islands');
INSERT INTO country (country_code, country) VALUES ('TV', 'Tuvalu');
INSERT INTO country (country_code, country) VALUES ('UG', 'Uganda');
INSERT INTO country (country_code, country) VALUES ('UA', 'Ukraine');
INSERT INTO country (country_code, country) VALUES ('AE', 'United Arab Emirates');
INSERT INTO country (country_code, country) VALUES ('GB', 'United Kingdom');
INSERT INTO country (country_code, country) VALUES ('US', 'United States');
INSERT INTO country (country_code, country) VALUES ('UM', 'United States Minor Outlying Islands');
INSERT INTO country (country_code, country) VALUES ('UY', 'Uruguay');
INSERT INTO country (country_code, country) VALUES ('UZ', 'Uzbekistan');
INSERT INTO country (country_code, country) VALUES ('VU', 'Vanuatu');
INSERT INTO country (country_code, country) VALUES ('VE', 'Venezuela');
INSERT INTO country (country_code, country) VALUES ('VN', 'Viet Nam');
INSERT INTO country (country_code, country) VALUES ('VG', 'Virgin Islands (British)');
INSERT INTO country (country_code, country) VALUES ('VI', 'Virgin Islands (U.S.)');
INSERT INTO country (country_code, country) VALUES ('WF', 'Wallis and Futuna');
INSERT INTO country (country_code, country) VALUES ('EH', 'Western Sahara');
INSERT INTO country (country_code, country) VALUES ('YE', 'Yemen');
INSERT INTO country (country_code, country) VALUES ('ZM', 'Zambia');
INSERT INTO country (country_code, country) VALUES ('ZW', 'Zimbabwe');
