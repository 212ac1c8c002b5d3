package cz.prideria.gnssmonitor

/**
 * An airport of the DISTANCE picker: IATA code, name, ISO 3166 country code (what the country
 * selector shows, the same in both languages) and WGS84 position in degrees.
 */
data class Airport(
    val code: String,
    val name: String,
    val country: String,
    val lat: Double,
    val lon: Double,
)

/**
 * Real airports of the countries drawn on the globe. Each country has at least one, since picking
 * a country picks its first airport; the first entry is the default departure.
 */
val worldAirports: List<Airport> = listOf(
    Airport("PRG", "Praha – Václav Havel", "CZ", 50.1008, 14.2600),
    Airport("BRQ", "Brno – Tuřany", "CZ", 49.1513, 16.6944),
    Airport("OSR", "Ostrava – Leoš Janáček", "CZ", 49.6963, 18.1111),
    Airport("BTS", "Bratislava – M. R. Štefánik", "SK", 48.1702, 17.2127),
    Airport("KSC", "Košice", "SK", 48.6631, 21.2411),
    Airport("VIE", "Wien-Schwechat", "AT", 48.1103, 16.5697),
    Airport("FRA", "Frankfurt am Main", "DE", 50.0379, 8.5622),
    Airport("MUC", "München", "DE", 48.3538, 11.7861),
    Airport("BER", "Berlin Brandenburg", "DE", 52.3667, 13.5033),
    Airport("WAW", "Warszawa – Chopin", "PL", 52.1657, 20.9671),
    Airport("LHR", "London Heathrow", "GB", 51.4700, -0.4543),
    Airport("JFK", "New York – John F. Kennedy", "US", 40.6413, -73.7781),
    Airport("LAX", "Los Angeles", "US", 33.9416, -118.4085),
)
