package app.media;

/**
 * Holds the RSS date formats and the date localization; both stay null until assigned.
 */
public final class RssFormatSources {

    public StringFunction dateLocalization;
    public StringTransform dateFormats;
}
