package cz.prideria.gnssmonitor

/** Languages of the app's texts; Czech is the default. */
enum class AppLanguage { CS, EN }

/** Picks the Czech or the English text for the given language. */
fun t(language: AppLanguage, czech: String, english: String): String =
    if (language == AppLanguage.CS) czech else english
