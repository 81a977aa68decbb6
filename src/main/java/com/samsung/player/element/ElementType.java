/*
 * Holds string constants that identify element kinds: display names for web, sound, media slide
 * and four figure shapes, plus numeric codes stored as strings.
 */
package com.samsung.player.element;

/**
 * Elements Identifiers.
 *
 */

public class ElementType {
    /**
     * Every identifier here is a String, so comparisons need equals rather than ==.
     */
    public static final String WEB = "Web";
    public static final String SOUND = "Sound";
    public static final String MEDIASLIDE = "MediaSlide";

    /**
     * Each figure identifier is the prefix "Figure " followed by a shape name.
     */
    public static final String LINE = "Figure Line";
    public static final String RECTANGLE = "Figure Rect";
    public static final String ELLIPSE = "Figure Ellipse";
    public static final String TRIANGLE = "Figure Triangle";

    /**
     * Numeric type codes are decimal strings, not ints, listed out of numeric order; no two codes
     * in this block share a value.
     */
    public static final String ELEMENT_TYPE_IMAGE = "18";
    public static final String ELEMENT_TYPE_DECO_IMAGE = "34";
    public static final String ELEMENT_TYPE_INPUTSRC = "19";
    public static final String ELEMENT_TYPE_TEXT = "21";
    public static final String ELEMENT_TYPE_STICKER = "22";
    public static final String ELEMENT_TYPE_VIDEO = "24";
    public static final String ELEMENT_TYPE_WEB = "51";
    public static final String ELEMENT_TYPE_HW = "27";
    public static final String ELEMENT_TYPE_SHAPES = "500";
    public static final String ELEMENT_TYPE_MRSS = "50";
    public static final String ELEMENT_TYPE_RSS = "52";
    public static final String ELEMENT_TYPE_WEATHER_TODAY = "53";
    public static final String ELEMENT_TYPE_WEATHER_WEEK = "54";
    public static final String ELEMENT_TYPE_WEATHER_HOUR = "55";
    public static final String ELEMENT_TYPE_DIGITAL_CLOCK = "56";
    /**
     * The five analog clock codes run consecutively from 57 to 61.
     */
    public static final String ELEMENT_TYPE_ANALOG_CLOCK_1 = "57";
    public static final String ELEMENT_TYPE_ANALOG_CLOCK_2 = "58";
    public static final String ELEMENT_TYPE_ANALOG_CLOCK_3 = "59";
    public static final String ELEMENT_TYPE_ANALOG_CLOCK_4 = "60";
    public static final String ELEMENT_TYPE_ANALOG_CLOCK_5 = "61";
    /**
     * Unlike its neighbours, this identifier is a word rather than a numeric code.
     */
    public static final String ELEMENT_TYPE_TEXT_STICKER_HTML = "Text_Sticker_Layer";
    public static final String ELEMENT_TYPE_PPT = "36";
    public static final String ELEMENT_TYPE_PDF = "39";
}
