/*
 * Models an element as a flat set of nullable TypedValue slots plus a bitmap, a child list and two
 * flags. The constructor uses createValue to give fourteen slots their own Number-typed defaults;
 * every other slot is left for callers to assign through the public fields. toString reads only
 * the five geometry slots, so it works only once a caller has filled them. Nothing in the class
 * checks, parses or converts the text a slot holds.
 */
package app.media;

import android.graphics.Bitmap;

import java.util.List;

/**
 * Property bag for one element: label, position, size, rotation, a bitmap and several hundred
 * TypedValue slots. Every slot starts null except the fourteen the constructor fills, so code that
 * reads a slot must handle null. Nested elements go in children, which builds a tree of the same
 * type.
 */
public class LFDElement
{
	/**
	 * A plain String rather than a TypedValue, so it holds bare text with no type name or holder.
	 * It starts null and the constructor leaves it that way.
	 */
	public String type = null;
	private String tag = null;
	/**
	 * One of three List<TypedValue> fields. Like the single slots, it stays null until assigned,
	 * and the class never allocates a list for it.
	 */
	private List<TypedValue> itemList = null;
	/**
	 * Public slots such as this one are written by callers directly. No setter stands in between,
	 * so nothing checks the type name or the text placed in them.
	 */
	public TypedValue filePath = null;
	public TypedValue opacity = null;
	public TypedValue mode = null;
	public TypedValue fillOpacity = null;
	/**
	 * The effect slots start null except effectDurationNode and outDelayNode below, which the
	 * constructor fills, so an effect's name and direction must be set before anything reads them.
	 */
	public TypedValue effectName = null;
	/**
	 * Position, size and rotation are public and get no default here. They stay null until a
	 * caller assigns them, and toString needs all five to be set.
	 */
	public TypedValue positionX = null;
	public TypedValue positionY = null;
	public TypedValue width = null;
	public TypedValue height = null;
	public TypedValue rotation = null;
	public TypedValue effectDirectionNode = null;
	private TypedValue field7 = null;
	/**
	 * The four clip slots are the only ones in this run that the constructor fills, each with its
	 * own "0" holder. On a new element they read as zero, while position, size and rotation above
	 * are still null.
	 */
	public TypedValue clipLeft = null;
	public TypedValue clipRight = null;
	public TypedValue clipTop = null;
	public TypedValue clipBottom = null;
	private TypedValue field12 = null;
	private TypedValue field13 = null;
	private TypedValue field14 = null;
	public TypedValue elementId = null;
	private TypedValue field16 = null;
	private TypedValue field17 = null;
	private TypedValue field18 = null;
	private TypedValue field19 = null;
	/**
	 * Public and set to "3" by the constructor, unlike the private slots around it, which stay
	 * null.
	 */
	public TypedValue field20 = null;
	/**
	 * After construction start holds "00:00:00.00" and duration holds "600000". The two use
	 * different text formats, so code that compares or adds them must convert each one separately.
	 */
	public TypedValue start = null;
	public TypedValue duration = null;
	public TypedValue durationPolicyNode = null;
	/**
	 * Given "5" by the constructor. field20 above gets "3", so the two do not share one default
	 * even though both are unnamed public slots.
	 */
	public TypedValue field24 = null;
	private TypedValue field25 = null;
	private TypedValue field26 = null;
	private TypedValue field27 = null;
	private TypedValue field28 = null;
	private TypedValue field29 = null;
	private TypedValue field30 = null;
	private TypedValue field31 = null;
	private TypedValue field32 = null;
	private TypedValue field33 = null;
	private TypedValue field34 = null;
	private TypedValue field35 = null;
	private TypedValue field36 = null;
	private TypedValue field37 = null;
	private TypedValue field38 = null;
	private TypedValue field39 = null;
	/**
	 * Left null by the constructor, so a reader that needs a count must treat null as absent
	 * rather than as zero.
	 */
	public TypedValue slideCount = null;
	public TypedValue effectDurationNode = null;
	public TypedValue reloadIntervalNode = null;
	private TypedValue field43 = null;
	private TypedValue field44 = null;
	private TypedValue field45 = null;
	private TypedValue field46 = null;
	/**
	 * Starts as "00:00:01.00", the same text as effectDurationNode, but each comes from its own
	 * createValue call, so changing one does not change the other.
	 */
	public TypedValue outDelayNode = null;
	private TypedValue field48 = null;
	private TypedValue field49 = null;
	private TypedValue field50 = null;
	private TypedValue field51 = null;
	private TypedValue field52 = null;
	private TypedValue field53 = null;
	/**
	 * The text-styling slots from here on all start null. A reader of fontSize, the colours or the
	 * alignments has to supply its own fallback when one is missing.
	 */
	public TypedValue textLen = null;
	/**
	 * htmlFile and fontUrl below hold their path or address as holder text; nothing here checks
	 * that it points anywhere.
	 */
	public TypedValue htmlFile = null;
	public TypedValue buttonModeNode = null;
	public TypedValue fontSize = null;
	public TypedValue direction = null;
	public TypedValue textSpeed = null;
	public TypedValue textColor = null;
	public TypedValue fillColor = null;
	public TypedValue horizontalAlign = null;
	/**
	 * Public and the last slot the constructor fills, with "10"; the private slot after it stays
	 * null.
	 */
	public TypedValue field63 = null;
	private TypedValue field64 = null;
	public TypedValue verticalAlign = null;
	/**
	 * text and textValue are separate slots, and setting one does not update the other.
	 */
	public TypedValue text = null;
	public TypedValue textValue = null;
	public TypedValue fontFamily = null;
	public TypedValue fontUrl = null;
	private TypedValue field70 = null;
	private TypedValue field71 = null;
	private TypedValue field72 = null;
	/**
	 * Bold, italic, underline and the stroke and shadow applied slots are TypedValues, not
	 * Booleans, so their state is whatever text the holder carries, and null means not set.
	 */
	public TypedValue textBold = null;
	private TypedValue field74 = null;
	public TypedValue textItalic = null;
	public TypedValue textUnderline = null;
	/**
	 * Stroke opacity, depth and colour are kept as separate slots from the shadow ones below, so
	 * styling a stroke leaves the shadow unchanged.
	 */
	public TypedValue strokeOpacity = null;
	public TypedValue strokeDepth = null;
	public TypedValue strokeColor = null;
	public TypedValue strokeApplied = null;
	public TypedValue shadowColor = null;
	private TypedValue field82 = null;
	private TypedValue field83 = null;
	public TypedValue shadowOpacity = null;
	public TypedValue shadowDepth = null;
	private TypedValue field86 = null;
	private TypedValue field87 = null;
	private TypedValue field88 = null;
	private TypedValue field89 = null;
	private TypedValue field90 = null;
	private TypedValue field91 = null;
	private TypedValue field92 = null;
	private TypedValue field93 = null;
	private TypedValue field94 = null;
	private TypedValue field95 = null;
	/**
	 * Like the other shadow slots it starts null, so a shadow that has a colour but no direction
	 * still carries null here.
	 */
	public TypedValue shadowDirection = null;
	/**
	 * The bitmap is held as given; nothing in this class creates, copies or recycles it.
	 */
	public Bitmap bitmap = null;
	private TypedValue field97 = null;
	public TypedValue shadowApplied = null;
	public TypedValue wrap = null;
	public TypedValue showBorder = null;
	/**
	 * The clock slots (format, GMT offset, daylight, language and the hand images) all start null.
	 */
	public TypedValue timeFormat = null;
	public TypedValue digitalClockGmt = null;
	private TypedValue field103 = null;
	public TypedValue digitalClockDaylight = null;
	public TypedValue displayLanguage = null;
	private TypedValue field106 = null;
	/**
	 * The back, hour, minute and second images are four independent slots; any of them may be null
	 * while the others are set.
	 */
	public TypedValue clockBackImage = null;
	private TypedValue field108 = null;
	public TypedValue clockHourImage = null;
	public TypedValue clockMinuteImage = null;
	public TypedValue clockSecondImage = null;
	private TypedValue field112 = null;
	private TypedValue field113 = null;
	private TypedValue field114 = null;
	private TypedValue field115 = null;
	private TypedValue field116 = null;
	private TypedValue field117 = null;
	private TypedValue field118 = null;
	private TypedValue field119 = null;
	private TypedValue field120 = null;
	private TypedValue field121 = null;
	private TypedValue field122 = null;
	private TypedValue field123 = null;
	private TypedValue field124 = null;
	/**
	 * analogDaylight and analogGmt further down are distinct from the digital clock's slots above,
	 * so a value set for one clock kind is not seen by the other.
	 */
	public TypedValue analogDaylight = null;
	private TypedValue field126 = null;
	private TypedValue field127 = null;
	private TypedValue field128 = null;
	private TypedValue field129 = null;
	private TypedValue field130 = null;
	private TypedValue field131 = null;
	private TypedValue field132 = null;
	public TypedValue analogGmt = null;
	private TypedValue field134 = null;
	private TypedValue field135 = null;
	private TypedValue field136 = null;
	private TypedValue field137 = null;
	/**
	 * The news feed slots keep title, publication date and description styling apart, each with
	 * its own size, colour and horizontal alignment, all null until set.
	 */
	public TypedValue rssUrl = null;
	public TypedValue newsDisplayOption = null;
	private TypedValue field140 = null;
	public TypedValue titleFontSize = null;
	private TypedValue field142 = null;
	private TypedValue field143 = null;
	private TypedValue field144 = null;
	private TypedValue field145 = null;
	public TypedValue titleColorNode = null;
	public TypedValue titleHAlign = null;
	private TypedValue field148 = null;
	public TypedValue pubDateFontSize = null;
	private TypedValue field150 = null;
	private TypedValue field151 = null;
	private TypedValue field152 = null;
	private TypedValue field153 = null;
	public TypedValue pubDateColor = null;
	public TypedValue pubDateHAlign = null;
	public TypedValue descFontSize = null;
	public TypedValue descColor = null;
	public TypedValue descHAlign = null;
	private TypedValue field159 = null;
	/**
	 * displayCycle and rssReloadDuration are stored as text like every other slot; no unit or
	 * range is enforced here.
	 */
	public TypedValue displayCycle = null;
	public TypedValue rssReloadDuration = null;
	/**
	 * The media feed slots are separate from the news feed ones: mediaRssReloadDuration and
	 * mediaRssFillInType further down go with this address, not with rssReloadDuration.
	 */
	public TypedValue mediaRssUrl = null;
	private TypedValue field163 = null;
	private TypedValue field164 = null;
	private TypedValue field165 = null;
	private TypedValue field166 = null;
	private TypedValue field167 = null;
	private TypedValue field168 = null;
	private TypedValue field169 = null;
	private TypedValue field170 = null;
	private TypedValue field171 = null;
	private TypedValue field172 = null;
	private TypedValue field173 = null;
	private TypedValue field174 = null;
	private TypedValue field175 = null;
	private TypedValue field176 = null;
	private TypedValue field177 = null;
	private TypedValue field178 = null;
	private TypedValue field179 = null;
	private TypedValue field180 = null;
	private TypedValue field181 = null;
	private TypedValue field182 = null;
	private TypedValue field183 = null;
	private TypedValue field184 = null;
	private TypedValue field185 = null;
	private TypedValue field186 = null;
	private TypedValue field187 = null;
	private TypedValue field188 = null;
	private TypedValue field189 = null;
	private TypedValue field190 = null;
	private TypedValue field191 = null;
	private TypedValue field192 = null;
	private TypedValue field193 = null;
	private TypedValue field194 = null;
	private TypedValue field195 = null;
	private TypedValue field196 = null;
	private TypedValue field197 = null;
	private TypedValue field198 = null;
	private TypedValue field199 = null;
	private TypedValue field200 = null;
	private TypedValue field201 = null;
	private TypedValue field202 = null;
	private TypedValue field203 = null;
	private TypedValue field204 = null;
	private TypedValue field205 = null;
	private TypedValue field206 = null;
	private TypedValue field207 = null;
	private TypedValue field208 = null;
	private TypedValue field209 = null;
	private TypedValue field210 = null;
	private TypedValue field211 = null;
	private TypedValue field212 = null;
	private TypedValue field213 = null;
	private TypedValue field214 = null;
	private TypedValue field215 = null;
	private TypedValue field216 = null;
	private TypedValue field217 = null;
	private TypedValue field218 = null;
	private TypedValue field219 = null;
	private TypedValue field220 = null;
	private TypedValue field221 = null;
	private TypedValue field222 = null;
	private TypedValue field223 = null;
	private TypedValue field224 = null;
	private TypedValue field225 = null;
	private TypedValue field226 = null;
	private TypedValue field227 = null;
	private TypedValue field228 = null;
	private TypedValue field229 = null;
	private TypedValue field230 = null;
	private TypedValue field231 = null;
	private TypedValue field232 = null;
	private TypedValue field233 = null;
	private TypedValue field234 = null;
	private TypedValue field235 = null;
	private TypedValue field236 = null;
	private TypedValue field237 = null;
	private TypedValue field238 = null;
	private TypedValue field239 = null;
	private TypedValue field240 = null;
	private TypedValue field241 = null;
	private TypedValue field242 = null;
	private TypedValue field243 = null;
	private TypedValue field244 = null;
	private TypedValue field245 = null;
	private TypedValue field246 = null;
	private TypedValue field247 = null;
	private TypedValue field248 = null;
	private TypedValue field249 = null;
	private TypedValue field250 = null;
	private TypedValue field251 = null;
	private TypedValue field252 = null;
	private TypedValue field253 = null;
	private TypedValue field254 = null;
	private TypedValue field255 = null;
	private TypedValue field256 = null;
	private TypedValue field257 = null;
	private TypedValue field258 = null;
	private TypedValue field259 = null;
	private TypedValue field260 = null;
	private TypedValue field261 = null;
	private TypedValue field262 = null;
	private TypedValue field263 = null;
	private TypedValue field264 = null;
	private TypedValue field265 = null;
	private TypedValue field266 = null;
	private TypedValue field267 = null;
	private TypedValue field268 = null;
	private TypedValue field269 = null;
	private TypedValue field270 = null;
	private TypedValue field271 = null;
	private TypedValue field272 = null;
	private TypedValue field273 = null;
	private TypedValue field274 = null;
	private TypedValue field275 = null;
	private TypedValue field276 = null;
	private TypedValue field277 = null;
	private TypedValue field278 = null;
	private TypedValue field279 = null;
	/**
	 * A list field placed among the single slots. It starts null and nothing here allocates it, so
	 * a reader must check for null before iterating.
	 */
	private List<TypedValue> list2 = null;
	private TypedValue field280 = null;
	private TypedValue field281 = null;
	private TypedValue field282 = null;
	private TypedValue field283 = null;
	private TypedValue field284 = null;
	private TypedValue field285 = null;
	private TypedValue field286 = null;
	private TypedValue field287 = null;
	private TypedValue field288 = null;
	private TypedValue field289 = null;
	private TypedValue field290 = null;
	private TypedValue field291 = null;
	private TypedValue field292 = null;
	private TypedValue field293 = null;
	private TypedValue field294 = null;
	private TypedValue field295 = null;
	private TypedValue field296 = null;
	private TypedValue field297 = null;
	private TypedValue field298 = null;
	private TypedValue field299 = null;
	private TypedValue field300 = null;
	private TypedValue field301 = null;
	private TypedValue field302 = null;
	private TypedValue field303 = null;
	private TypedValue field304 = null;
	private TypedValue field305 = null;
	private TypedValue field306 = null;
	private TypedValue field307 = null;
	private TypedValue field308 = null;
	private TypedValue field309 = null;
	private TypedValue field310 = null;
	private TypedValue field311 = null;
	private TypedValue field312 = null;
	private TypedValue field313 = null;
	private TypedValue field314 = null;
	private TypedValue field315 = null;
	private TypedValue field316 = null;
	private TypedValue field317 = null;
	private TypedValue field318 = null;
	private TypedValue field319 = null;
	private TypedValue field320 = null;
	private TypedValue field321 = null;
	private TypedValue field322 = null;
	private TypedValue field323 = null;
	private TypedValue field324 = null;
	private TypedValue field325 = null;
	private TypedValue field326 = null;
	private TypedValue field327 = null;
	private TypedValue field328 = null;
	private TypedValue field329 = null;
	private TypedValue field330 = null;
	private TypedValue field331 = null;
	private TypedValue field332 = null;
	private TypedValue field333 = null;
	private TypedValue field334 = null;
	private TypedValue field335 = null;
	private TypedValue field336 = null;
	private TypedValue field337 = null;
	private TypedValue field338 = null;
	private TypedValue field339 = null;
	private TypedValue field340 = null;
	private TypedValue field341 = null;
	private TypedValue field342 = null;
	private TypedValue field343 = null;
	private TypedValue field344 = null;
	private TypedValue field345 = null;
	private TypedValue field346 = null;
	private TypedValue field347 = null;
	private TypedValue field348 = null;
	private TypedValue field349 = null;
	private TypedValue field350 = null;
	private TypedValue field351 = null;
	private TypedValue field352 = null;
	private TypedValue field353 = null;
	private TypedValue field354 = null;
	private TypedValue field355 = null;
	private TypedValue field356 = null;
	private TypedValue field357 = null;
	private TypedValue field358 = null;
	private TypedValue field359 = null;
	private TypedValue field360 = null;
	private TypedValue field361 = null;
	private TypedValue field362 = null;
	private TypedValue field363 = null;
	private TypedValue field364 = null;
	private TypedValue field365 = null;
	private TypedValue field366 = null;
	private TypedValue field367 = null;
	private TypedValue field368 = null;
	private TypedValue field369 = null;
	private TypedValue field370 = null;
	private TypedValue field371 = null;
	private TypedValue field372 = null;
	private TypedValue field373 = null;
	private TypedValue field374 = null;
	private TypedValue field375 = null;
	private TypedValue field376 = null;
	private TypedValue field377 = null;
	private TypedValue field378 = null;
	private TypedValue field379 = null;
	private TypedValue field380 = null;
	private TypedValue field381 = null;
	private TypedValue field382 = null;
	private TypedValue field383 = null;
	private TypedValue field384 = null;
	private TypedValue field385 = null;
	private TypedValue field386 = null;
	private TypedValue field387 = null;
	private TypedValue field388 = null;
	private TypedValue field389 = null;
	private TypedValue field390 = null;
	private TypedValue field391 = null;
	private TypedValue field392 = null;
	private TypedValue field393 = null;
	private TypedValue field394 = null;
	private TypedValue field395 = null;
	private TypedValue field396 = null;
	private TypedValue field397 = null;
	private TypedValue field398 = null;
	private TypedValue field399 = null;
	private TypedValue field400 = null;
	private TypedValue field401 = null;
	private TypedValue field402 = null;
	private TypedValue field403 = null;
	private TypedValue field404 = null;
	private TypedValue field405 = null;
	private TypedValue field406 = null;
	private TypedValue field407 = null;
	private TypedValue field408 = null;
	private TypedValue field409 = null;
	private TypedValue field410 = null;
	private TypedValue field411 = null;
	private TypedValue field412 = null;
	private TypedValue field413 = null;
	private TypedValue field414 = null;
	private TypedValue field415 = null;
	private TypedValue field416 = null;
	private TypedValue field417 = null;
	private TypedValue field418 = null;
	private TypedValue field419 = null;
	private TypedValue field420 = null;
	private TypedValue field421 = null;
	private TypedValue field422 = null;
	private TypedValue field423 = null;
	private TypedValue field424 = null;
	private TypedValue field425 = null;
	private TypedValue field426 = null;
	private TypedValue field427 = null;
	private TypedValue field428 = null;
	private TypedValue field429 = null;
	private TypedValue field430 = null;
	private TypedValue field431 = null;
	private TypedValue field432 = null;
	private TypedValue field433 = null;
	private TypedValue field434 = null;
	private TypedValue field435 = null;
	private TypedValue field436 = null;
	private TypedValue field437 = null;
	private TypedValue field438 = null;
	private TypedValue field439 = null;
	private TypedValue field440 = null;
	private TypedValue field441 = null;
	private TypedValue field442 = null;
	private TypedValue field443 = null;
	/**
	 * These two media feed slots start null, unlike duration, which has a default; a reader must
	 * handle a missing reload duration itself.
	 */
	public TypedValue mediaRssReloadDuration = null;
	public TypedValue mediaRssFillInType = null;
	private TypedValue field446 = null;
	private TypedValue field447 = null;
	private TypedValue field448 = null;
	private TypedValue field449 = null;
	private TypedValue field450 = null;
	private TypedValue field451 = null;
	private TypedValue field452 = null;
	private TypedValue field453 = null;
	private TypedValue field454 = null;
	private TypedValue field455 = null;
	private TypedValue field456 = null;
	private TypedValue field457 = null;
	private TypedValue field458 = null;
	private TypedValue field459 = null;
	/**
	 * The weather slots from here to cityNode start null. Unit, language code, date and the option
	 * pair are stored as raw text, and whoever reads them has to parse it.
	 */
	public TypedValue locationKey = null;
	private TypedValue field461 = null;
	private TypedValue field462 = null;
	private TypedValue field463 = null;
	public TypedValue refresh = null;
	/**
	 * backgroundNode belongs to the weather group and is separate from fillColor and fillOpacity
	 * in the text group.
	 */
	public TypedValue backgroundNode = null;
	public TypedValue unit = null;
	private TypedValue field467 = null;
	public TypedValue languageCode = null;
	public TypedValue date = null;
	public TypedValue weatherOption = null;
	public TypedValue weatherSubOption = null;
	public TypedValue countryNode = null;
	private TypedValue field473 = null;
	private TypedValue field474 = null;
	private TypedValue field475 = null;
	private TypedValue field476 = null;
	private TypedValue field477 = null;
	private TypedValue field478 = null;
	private TypedValue field479 = null;
	private TypedValue field480 = null;
	/**
	 * Like list2, null until assigned.
	 */
	private List<TypedValue> list3 = null;
	private TypedValue field481 = null;
	private TypedValue field482 = null;
	private TypedValue field483 = null;
	/**
	 * The last weather slot; it is null on a new element like the country slot above it.
	 */
	public TypedValue cityNode = null;
	/**
	 * Both flags are boxed Booleans that start at FALSE rather than null, unlike every other
	 * field. Callers can still store null, and unboxing a null flag in a condition throws
	 * NullPointerException.
	 */
	public Boolean mainFrameNode = Boolean.FALSE;
	public Boolean webFlag = Boolean.FALSE;
	/**
	 * Child elements of the same type. The list is null, not empty, until assigned, so a leaf and
	 * an element whose list was never set look the same.
	 */
	public List<LFDElement> children = null;
	
	// Wraps the given text in a value of type "Number"
	private static TypedValue createValue(final String text)
	{
		// Each call builds a new TypedValue and ValueHolder, so no two fields share a default.
		// Changing clipLeft.value.text leaves clipRight untouched, as well as clipLeft of any other
		// instance.
		final TypedValue value = new TypedValue();
		// The holder carries the text and the kind, and the outer value carries the type name, so
		// reading a slot's text always goes through value.value.text.
		final ValueHolder holder = new ValueHolder();
		// The kind is always "0" and the type name always "Number", whatever the text holds. The
		// text is stored unparsed, so a non-numeric string is accepted as it is.
		holder.kind = "0";
		// A null argument would be stored as null text, which toString prints as "null" rather
		// than throwing.
		holder.text = text;
		value.typeName = "Number";
		value.value = holder;
		return value;
	}
	
	/**
	 * Fills fourteen slots with defaults and leaves every other TypedValue field null, including
	 * position, size and rotation. Assignment order does not matter, because each default is its
	 * own object.
	 */
	public LFDElement()
	{
		// The four clips default to "0", so a new element reads as unclipped on every side until a
		// caller changes them.
		clipLeft = createValue("0");
		clipRight = createValue("0");
		clipTop = createValue("0");
		clipBottom = createValue("0");
		// field24, field20 and field63 are the only unnamed slots that get a default; all other
		// unnamed slots stay null after construction.
		field24 = createValue("5");
		field20 = createValue("3");
		// Kept as text, so "600000" is not parsed or range-checked here.
		duration = createValue("600000");
		// These three defaults are time-style strings, yet createValue still gives them the
		// "Number" type name. Nothing here converts them, so whoever reads them must parse the
		// text.
		effectDurationNode = createValue("00:00:01.00");
		outDelayNode = createValue("00:00:01.00");
		start = createValue("00:00:00.00");
		// durationPolicyNode and buttonModeNode both start at "0", so a reader sees text rather
		// than null for these two, unlike most slots.
		durationPolicyNode = createValue("0");
		buttonModeNode = createValue("0");
		elementId = createValue("");
		field63 = createValue("10");
	}
	
	/**
	 * Formats the five geometry values. For example, positionX "10", positionY "20", width "100",
	 * height "50" and rotation "0" give "[PositionX = 10, PositionY = 20, width = 100, height =
	 * 50, Rotation = 0]".
	 */
	@Override
	public String toString()
	{
		// The labels mix case (PositionX, width, Rotation), so any code that parses this output
		// has to match them exactly as written.
		final StringBuilder builder = new StringBuilder();
		builder.append("[");
		builder.append("PositionX = ");
		// Each of the five fields and its holder must be non-null before this runs. They are null
		// on a newly constructed object, so calling toString before assigning them throws
		// NullPointerException. A null text does not throw; StringBuilder appends it as "null".
		builder.append(this.positionX.value.text);
		builder.append(", ");
		builder.append("PositionY = ");
		// positionY is read second. If positionX is set but positionY is null, the exception is
		// thrown here, after the first part is appended, and no partial string is returned.
		builder.append(this.positionY.value.text);
		builder.append(", ");
		builder.append("width = ");
		builder.append(this.width.value.text);
		builder.append(", ");
		builder.append("height = ");
		builder.append(this.height.value.text);
		builder.append(", ");
		builder.append("Rotation = ");
		// The rotation text is appended as it is stored, so "90" appears as 90 with no degree sign
		// or normalising.
		builder.append(this.rotation.value.text);
		builder.append("]");
		// Each call builds a new string and nothing is cached, so later changes to the geometry
		// slots show up in the next call.
		return builder.toString();
	}
}
