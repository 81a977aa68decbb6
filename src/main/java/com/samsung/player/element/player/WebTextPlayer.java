/*
 * Renders a text element as HTML in a WebView, either as static aligned text or as a scrolling
 * marquee. prepareContent builds the WebView and loads its page from the LFDElement held in
 * textElement. renderElement then attaches and reloads the view, and removeElement detaches and
 * destroys it, so prepareContent has to run before renderElement. The page is built from string
 * templates: a header, div 'one' holding text div 'two', optional shadow and stroke divs, and a
 * script that positions 'one' once the DOM has loaded. Box sizes are converted from layout pixels
 * to dp, and font, shadow and stroke sizes are scaled by relativeFontForSize.
 */
package com.samsung.player.element.player;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.samsung.player.element.prop.ElementProperties;
import com.samsung.player.element.prop.WebTextElementProperties;

import app.media.LFDElement;
import app.media.PreviewLog;
import app.media.StorageUtils;

import org.apache.cordova.LOG;

/**
 * Suppresses lint for enabling JavaScript on the WebView and for the String.format calls without a
 * locale that build the HTML.
 */
@SuppressLint({ "DefaultLocale", "SetJavaScriptEnabled" })
public class WebTextPlayer extends ElementPlayer {

	// Each refreshLFDWebView call creates this view anew, and removeElement destroys it and sets
	// it to null; renderElement reads it, so it must be non-null by then.
	private WebView webView = null;
	// Holds the element data that every HTML builder reads: text, colours, alignments, direction,
	// speed, font, shadow and stroke values. These are kept as strings and parsed where used, so a
	// non-numeric value throws NumberFormatException at the parse.
	private LFDElement textElement = null;
	private boolean isDebugEnabled = true;
	private PreviewLog logger = new PreviewLog( this, isDebugEnabled );

	// Register this player for web text elements
	static {
		// Runs once when the class is initialized and maps the WEB_TXT player type to this class
		// in PlayerFactory.
		PlayerFactory.registerPlayer( ElementPlayer.PlayerType.WEB_TXT, WebTextPlayer.class );
	}

	/**
	 * Constructor for element player
	 * 
	 * @param properties
	 *            : Properties Object for this player
	 * @param context
	 *            Context
	 * @param htmlFilesPath
	 *            : ElementPath
	 */
	protected WebTextPlayer(final ElementProperties properties,
			final Context context, final String htmlFilesPath) {
		super( properties, context, htmlFilesPath );
	}

	/*
	 * This function is used to construct the object of the element player
	 */
	public static WebTextPlayer constructPlayer(final ElementProperties element,
			final Context context, final String basePath) {
		// The constructor is protected, so this static method lets callers outside the package and
		// hierarchy create an instance.
		return new WebTextPlayer( element, context, basePath );
	}

	@Override
	protected void prepareContent() {
		// Builds a fresh WebView and assembles and loads its page, all before renderElement
		// attaches the view.
		refreshLFDWebView();
	}

	@Override
	protected void renderElement() {
		PreviewLog.logPreview( "@renderElement" );
		// The WebView is added only when a parent layout exists, but reload runs either way, so
		// webView must already have been created by prepareContent.
		if ( null != parentLayout ) {
			parentLayout.addView( webView );
		}
		webView.reload();
	}

	@Override
	protected void removeElement() {
		PreviewLog.logPreview( "@removeElement" );
		// Clears every child of parentLayout before the base-class detach. It then destroys the
		// WebView and drops the reference, so the next prepareContent starts from a new view.
		parentLayout.removeAllViews();
		removeViewFromParent();
		if (webView != null) {
			webView.destroy();
			webView = null;
		}
	}

	@Override
	protected void restoreSavedState() {
		PreviewLog.logPreview( "restoreSavedState" );
	}

	@Override
	public Object getExistingState() {
		PreviewLog.logPreview( "getExistingState" );
		// No state is kept across updates: this returns null, and restoreSavedState and
		// updatePlayer only log.
		return null;
	}

	@Override
	protected void updatePlayer(final Object savedState) {
		PreviewLog.logPreview( "updatePlayer" );
	}

	/**
	 * This method create and sets up to WebView for this text element with
	 * specified property
	 */
	private void refreshLFDWebView() {
		// The view's own layout params use the element width and height in raw pixels, while the
		// HTML boxes inside it use dp values.
		webView = new WebView( context );
		// Set the layout parameter of the WebView according to height
		// and width of the
		// element
		int width = elementProperties.getElementLayoutParams().getWidth();
		int height = elementProperties.getElementLayoutParams().getHeight();
		webView.setLayoutParams( new ViewGroup.LayoutParams( width, height ) );
		webView.getSettings().setDatabaseEnabled( true );

		// Build HTML string with the properties of the web text element
		String htmlString = "";
		try {
			// textElement changes only when elementContent is an LFDElement; the instanceof check
			// also rules out null.
			if(elementContent != null && elementContent instanceof LFDElement){
				textElement = (LFDElement)elementContent;
			}
		} catch ( Exception e1 ) {
			// On an exception the method returns with the WebView created, but with no page loaded
			// and no touch listener attached.
			PreviewLog.logPreview( e1 );
			return;
		}

		// Get Vertical Text Align value
		int valign = Integer.parseInt( textElement.verticalAlign.value.text );
		String stringAlign = getTextAlignmentVal( valign );
		// Marquee template used for the sliding directions
		StringBuilder sb = new StringBuilder();
		// The marquee template has eleven placeholders, filled in slideDirectionCaseHandler: three
		// font values, background, box width and height, font family, direction, scroll amount,
		// and marquee width and height. The marquee tag is left open so that a style attribute can
		// be appended.
		sb.append( "<html><head><meta name='viewport' content='width=device-width, initial-scale=1.0'/>" );
		sb.append( "<style type='text/css'>@font-face {font-family: %s;src: url('%s')}body {font-family: %s;}</style>" );
		sb.append( "</head><body id='parentBody' style='margin:0px !important; padding:0px !important;'> <div id='mybody' style='margin:0px !important; padding:0px !important;; overflow:hidden;position:fixed; background-color:%s; width:%dpx; height:%dpx; font-family:%s '><marquee id='mar' direction='%s' scrollamount='%d' width='%dpx' height='%dpx'" );
		String marqueeString = sb.toString();
		int direction = Integer.parseInt( textElement.direction.value.text );
		// Build HTML string on the basis of direction / movement of the text
		// element
		switch ( direction ) {
		case 1:
		case 2: {
			sb = new StringBuilder();
			marqueeString = slideDirectionCaseHandler( sb.append( marqueeString )
					.append( " style =\"display: -webkit-box;-webkit-box-align: %s; \">" ).toString(),
					stringAlign );
			break;
		}
		case 3:
		case 4: {
			sb = new StringBuilder();
			// This style has no alignment placeholder, and String.format ignores the extra
			// stringAlign argument passed for it.
			marqueeString = slideDirectionCaseHandler( sb.append( marqueeString )
					.append( " style =\"display: -webkit-box;\">" ).toString(),
					stringAlign );
			break;
		}
		default: {
			// Static page: the header from noSlideCaseHandler, then div 'one' holding the text,
			// shadow and stroke divs. Each builder opens a div that the following '</div>' closes,
			// and the last '</div>' closes 'one'. For that reason the shadow and stroke builders
			// return a bare '<div>' when disabled.
			htmlString = String
					.format( "%s <div id='one' style='position:relative;'>%s</div>%s</div>%s</div></div>%s",
							noSlideCaseHandler(
							"<html><head><style>@font-face {font-family: %s;src: url('%s');} div{overflow:hidden;}</style></head><body id='parentBody' style='margin:0px !important; padding:0px !important;'> <div id='mybody' style='margin:0px !important; padding:0px !important; overflow:hidden;position:fixed; background-color:%s;height:%dpx;width:%dpx;font-family: %s;display:-webkit-box;-webkit-box-align:%s;;'>",
							stringAlign ),
							getStringForS4(),
							getStringShadow(),
							getStringStroke(), "" );

			sb = new StringBuilder();
			// The leading '</div>' closes 'mybody' before the script starts.
			htmlString = sb.append( htmlString )
					.append( "</div><script>try { document.addEventListener( 'DOMContentLoaded', ready, false );" )
					.toString();
			sb = new StringBuilder();
			// Once the DOM is loaded, div 'one' takes the measured size of text div 'two'. If
			// 'one' is taller than 'mybody', it moves up by half the overflow unless box-align is
			// start or end; heights 100 and 140 give top -20px. For right alignment, right is set
			// to w2-w1; for left alignment, left is 0; otherwise left is (w1-w2)/2, so widths 300
			// and 200 give 50px.
			htmlString = sb
					.append( htmlString )
					.append( "function ready() { var h= document.getElementById('two').clientHeight; var w= document.getElementById('two').clientWidth; document.getElementById('one').style.width=w; document.getElementById('one').style.height=h; var h1= document.getElementById('mybody').style.height;h1 = parseInt(h1.substring(0, h1.length -  2));var h2= document.getElementById('one').style.height;h2 = parseInt(h2.substring(0, h2.length - 2));if (h2>h1){var alignDir =document.getElementById('mybody').style['-webkit-box-align'];if(alignDir == 'end') {document.getElementById('one').style.top='0px';}else if(alignDir == 'start'){document.getElementById ('one').style.top='0px';}else{document.getElementById('one').style.top='-'+((h2-h1)/2)+'px';}}var  w1=document.getElementById('mybody').style.width;w1 = parseInt(w1.substring(0, w1.length - 2));var w2=  document.getElementById('one').style.width;w2 = parseInt(w2.substring(0, w2.length - 2));var alignDirWth  =document.getElementById('two').style['text-align'];if(alignDirWth == 'right'){document.getElementById ('one').style.right=(w2-w1)+'px';}else if(alignDirWth == 'left'){document.getElementById ('one').style.left='0px';}else{document.getElementById('one').style.left=((w1-w2)/2)+'px';} } }catch(e){console.log('playerWebError: '+e)}</script>" )
					.toString();
			break;
		}
		}
		// For direction 0 the static page from the default branch is kept. Any other code replaces
		// htmlString with the marquee page, closed by '</div></marquee>'.
		if ( direction != 0 ) {
			htmlString = String
					.format( "%s <div id='one' style='position:relative;'>%s</div>%s</div>%s</div></div>%s",
							marqueeString,
							getString(), getStringShadow(),
							getStringStroke(), "</div></marquee>" );
			sb = new StringBuilder();
			htmlString = sb
					.append( htmlString )
					.append( "<script>try { document.addEventListener( 'DOMContentLoaded', ready, false );" )
					.toString();
			sb = new StringBuilder();
			// This is the same positioning script, except that vertical alignment is read from the
			// marquee 'mar', which carries the box-align style.
			htmlString = sb
					.append( htmlString )
					.append( "function ready() { var h= document.getElementById('two').clientHeight; var w= document.getElementById('two').clientWidth; document.getElementById('one').style.width=w; document.getElementById('one').style.height=h; var h1= document.getElementById('mybody').style.height;h1 = parseInt(h1.substring(0, h1.length -  2));var h2= document.getElementById('one').style.height;h2 = parseInt(h2.substring(0, h2.length - 2));if (h2>h1){var alignDir =document.getElementById('mar').style['-webkit-box-align'];if(alignDir == 'end') {document.getElementById('one').style.top='0px';}else if(alignDir == 'start'){document.getElementById ('one').style.top='0px';}else{document.getElementById('one').style.top='-'+((h2-h1)/2)+'px';}}var  w1=document.getElementById('mybody').style.width;w1 = parseInt(w1.substring(0, w1.length - 2));var w2=  document.getElementById('one').style.width;w2 = parseInt(w2.substring(0, w2.length - 2));var alignDirWth  =document.getElementById('two').style['text-align'];if(alignDirWth == 'right'){document.getElementById ('one').style.right=(w2-w1)+'px';}else if(alignDirWth == 'left'){document.getElementById ('one').style.left='0px';}else{document.getElementById('one').style.left=((w1-w2)/2)+'px';} } }catch(e){console.log('playerWebError: '+e)}</script>" )
					.toString();
		}
		sb = new StringBuilder();
		htmlString = sb.append( htmlString ).append( "</body></html>" )
				.toString();
		LOG.d( "htmlText", htmlString );
		PreviewLog.logPreview( "htmlString: " + htmlString );
		// A plain WebViewClient keeps navigation inside this WebView. The transparent background
		// lets what lies behind the view show wherever the page paints nothing.
		webView.setWebViewClient( new WebViewClient() );
		webView.setBackgroundColor( Color.TRANSPARENT );
		// JavaScript has to be on for the DOMContentLoaded positioning script to run.
		webView.getSettings().setJavaScriptEnabled( true );
		// The asset base URL lets a relative font URL in the @font-face rule resolve against the
		// app's assets.
		webView.loadDataWithBaseURL( "file:///android_asset/", htmlString,
				"text/html", "UTF-8", null );

		// Each touch is forwarded to the hosting Activity, and returning false lets the WebView
		// handle it as well; context must be an Activity, or the cast throws.
		webView.setOnTouchListener( new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				( (Activity) context ).onTouchEvent( event );
				return false;
			}
		} );
	}

	/**
	 * Fills the marquee HTML template according to the height and width of
	 * the element, its font, background, direction and scroll speed
	 * 
	 * @return : Formatted HTML string for a sliding text element
	 */

	private String slideDirectionCaseHandler(final String htmlString,
			final String stringAlign) {
		// Sets the marquee scroll amount: values under 10 become 2, and larger values are divided
		// by ten with integer division, so 45 gives 4 and 7 gives 2.
		int speed = Integer.parseInt( textElement.textSpeed.value.text );
		if ( speed < 10 ) {
			speed = 2;
		} else {
			speed = speed / 10;
		}
		String bgCol = backgroundColorForHtmlText();
		String direction = getDirection( Integer
				.parseInt( textElement.direction.value.text ) );
		// Layout pixels are converted to dp, rounded up, then truncated to int for the %d
		// placeholders, so a dp value of 533.3 becomes 534.
		float heightFromElement = StorageUtils
				.pixelsToDp( elementProperties.getElementLayoutParams().getHeight() );
		heightFromElement = (float) Math.ceil( heightFromElement );
		float widthElement = StorageUtils
				.pixelsToDp( elementProperties.getElementLayoutParams().getWidth() );
		widthElement = (float) Math.ceil( widthElement );

		// Chooses the argument list by whether the template carries a style with 'display'. The
		// first list ends with stringAlign to fill the box-align placeholder appended for codes 1
		// and 2.
		if ( htmlString.contains( "display" ) ) {
			return String.format( htmlString,
					textElement.fontFamily.value.text,
					textElement.fontUrl.value.text,
					textElement.fontFamily.value.text,
					bgCol, (int) widthElement, 
					(int) heightFromElement, textElement.fontFamily.value.text,
					direction, speed, (int) widthElement,
					(int) heightFromElement, stringAlign );
		} else {
			return String.format( htmlString,
					textElement.fontFamily.value.text, 
					textElement.fontUrl.value.text,
					textElement.fontFamily.value.text, 
					bgCol,
					textElement.fontFamily.value.text, direction,
					speed, (int)widthElement,
					(int)heightFromElement );
		}
	}

	// Fills the static header template in its own order: font family, font URL, background,
	// height, width, font family and box-align value. Height comes before width here, unlike in
	// the marquee template.
	private String noSlideCaseHandler(final String htmlString,
			final String stringAlign) {
		String defaultDataValue = backgroundColorForHtmlText();
		int direction = Integer.parseInt( textElement.direction.value.text );
		getDirection( direction );
		float heightFromElement = StorageUtils
				.pixelsToDp( elementProperties.getElementLayoutParams().getHeight() );
		heightFromElement = (float) Math.ceil( heightFromElement );
		float widthElement = StorageUtils
				.pixelsToDp( elementProperties.getElementLayoutParams().getWidth() );
		widthElement = (float) Math.ceil( widthElement );
		return String.format( htmlString,
				textElement.fontFamily.value.text, 
				textElement.fontUrl.value.text,
				defaultDataValue,
				(int) heightFromElement, (int) widthElement,
				textElement.fontFamily.value.text, stringAlign );

	}

	// Turns an 'r;g;b' string into a CSS rgba() value with the given alpha. For example,
	// '255;0;0;' with 0.5 gives 'rgba(255,0,0,0.5)', since split drops the trailing empty part. An
	// empty string or fewer than three parts returns the literal '0;0;0'.
	private String rgbaFromRGBValue(final String rgbString,
			final float alphaValue) {
		String returnString = "0;0;0";
		if ( rgbString.length() > 0 ) {
			String[] values = rgbString.split( ";" );
			if ( values.length > 2 ) {
				returnString = "rgba(" + values[0] + "," + values[1] + ","
						+ values[2] + "," + alphaValue + ")";
			}
		}
		return returnString;
	}

	// A fill equal to '0;0;0;' is returned as that literal. Any other fill becomes rgba, with
	// fillOpacity read as a percentage, so 80 gives alpha 0.8.
	private String backgroundColorForHtmlText() {
		String htmlBg = "0;0;0;";
		String bground = textElement.fillColor.value.text;
		if ( bground.equalsIgnoreCase("0;0;0;") ) {
			htmlBg = "0;0;0;";
		} else {
			float opacity = Float.parseFloat( textElement.fillOpacity.value.text )/100;
			htmlBg = rgbaFromRGBValue( bground, opacity );
		}
		return htmlBg;
	}

	/**
	 * Returns the string for the text of a sliding element
	 * 
	 * @return : HTML formatted string for the text and its alignment
	 */
	private String getString() {
		// Builds the opening of text div 'two' for the marquee page; the caller's template closes
		// it. The colour is the text colour at full opacity, and the scaled font size prints with
		// %f. Without '<br>', '&nbsp;' entities become plain spaces; with '<br>', the text is
		// inserted as is.
		String creatingString = "";
		String text = textElement.text.value.text;
		boolean hasBreak = text.contains( "<br>" );

		int direction = Integer.parseInt( textElement.direction.value.text );
		int valign = Integer.parseInt( textElement.verticalAlign.value.text );
		verticalAlignForValue( valign );
		int halign = Integer.parseInt( textElement.horizontalAlign.value.text );
		String horizantelAlignStr = horizontalAlignmentForValue( halign );
		String rgbColor = textElement.textColor.value.text;
		String returnColor = rgbaFromRGBValue( rgbColor, 1 );
		float fontSize = relativeFontForSize( Integer
				.parseInt( textElement.fontSize.value.text ) );
		StorageUtils
				.pixelsToDp( elementProperties.getElementLayoutParams().getHeight() );
		StorageUtils
				.pixelsToDp( elementProperties.getElementLayoutParams().getWidth() );
		// Cases 1 and 2 and the default produce the same markup apart from one space in the style.
		switch ( direction ) {
		case 1:
		case 2: {
			if ( hasBreak ) {
				creatingString = String
						.format( "<div id='two' style ='color:%s; font-size:%fpx; position:absolute; z-index:0; text-align:%s;white-space: nowrap;'> %s",
								returnColor, fontSize, horizantelAlignStr,
								text );
			} else {
				creatingString = String
						.format( "<div id='two' style ='color:%s; font-size:%fpx; position:absolute; z-index:0; text-align:%s;white-space: nowrap;'> %s",
								returnColor, fontSize, horizantelAlignStr,
								text.replace( "&nbsp;", " " ) );
			}
		}
		break;
		default: {
			String stringToSend = "";
			if ( hasBreak ) {
				stringToSend = text;
			} else {
				stringToSend = text.replace( "&nbsp;", " " );
			}
			creatingString = String
					.format( "<div id='two' style ='color:%s; font-size:%fpx; position:absolute; z-index:0; text-align:%s; white-space: nowrap;'> %s",
							returnColor, fontSize, horizantelAlignStr,
							stringToSend );
			break;
		}
		}
		return creatingString;
	}

	// Builds text div 'two' for the static page, which reaches only the default branch. For codes
	// 1 and 2 with '<br>', %d prints the size as an int, so 20.7 becomes 20; without '<br>', the
	// div also gets display: inline.
	private String getStringForS4() {
		String creatingString = "";

		String text = textElement.text.value.text;
		boolean hasBreak = text.contains( "<br>" );

		int direction = Integer.parseInt( textElement.direction.value.text );
		int valign = Integer.parseInt( textElement.verticalAlign.value.text );
		verticalAlignForValue( valign );
		int halign = Integer.parseInt( textElement.horizontalAlign.value.text );
		String horizantelAlignStr = horizontalAlignmentForValue( halign );
		String rgbColor = textElement.textColor.value.text;
		String returnColor = rgbaFromRGBValue( rgbColor, 1 );
		float fontSize = relativeFontForSize( Integer
				.parseInt( textElement.fontSize.value.text ) );

		StorageUtils
				.pixelsToDp( elementProperties.getElementLayoutParams().getHeight() );
		switch ( direction ) {
		case 1:
		case 2: {
			if ( hasBreak ) {
				creatingString = String
						.format( "<div id='two' style ='color:%s; font-size:%dpx; position:absolute; z-index:0; text-align:%s; white-space:nowrap;'> %s",
								returnColor, (int) fontSize, horizantelAlignStr,
								text );
			} else {
				String stringToSend = text.replace( "&nbsp;", " " );
				String displayTypenew = "";
				displayTypenew += "display: inline; white-space: nowrap;";
				creatingString = String
						.format( "<div id='two' style ='color:%s; font-size:%fpx; position:absolute; z-index:0; text-align:%s; %s'> %s",
								returnColor, fontSize, horizantelAlignStr,
								displayTypenew, stringToSend );
			}
			break;
		}
		default: {
			String stringToSend = "";
			if ( hasBreak ) {
				stringToSend = text;
			} else {
				stringToSend = text.replace( "&nbsp;", " " );
			}
			creatingString = String
					.format( "<div id='two' style ='color:%s; font-size:%fpx; position:absolute; z-index:0; text-align:%s; %s white-space: nowrap;'> %s",
							returnColor, fontSize, horizantelAlignStr,
							"", stringToSend );
			break;
		}
		}
		return creatingString;
	}

	/**
	 * Returns the string for shadow effect on the text
	 * 
	 * @return : HTML formatted string for shadowing and text alignment
	 */
	private String getStringShadow() {
		// Returns a bare '<div>' when shadowApplied is 'false' in any letter case, so that the
		// template's closing tag still pairs. Any other value draws a copy of the text in
		// shadowColor at shadowOpacity percent, placed at z-index -16, behind the text div at 0.
		String creatingString = "";
		if ( textElement.shadowApplied.value.text.equalsIgnoreCase("false") ) {
			creatingString = "<div>" + creatingString;

		} else {

			String text = textElement.text.value.text;
			boolean hasBreak = text.contains( "<br>" );

			int direction = Integer.parseInt( textElement.direction.value.text );
			int valign = Integer.parseInt( textElement.verticalAlign.value.text );
			verticalAlignForValue( valign );
			int halign = Integer.parseInt( textElement.horizontalAlign.value.text );
			String horizantelAlignStr = horizontalAlignmentForValue( halign );
			float fontSize = relativeFontForSize( Integer
					.parseInt( textElement.fontSize.value.text ) );
			// The shadow depth is scaled like a font size and used for both top and left, so the
			// copy shifts down and right by the same amount.
			float shadowOffsetDraw = relativeFontForSize( Integer
					.parseInt( textElement.shadowDepth.value.text ) );
			float alphaValue = Float
					.parseFloat( textElement.shadowOpacity.value.text ) / 100;
			String rgbColor = textElement.shadowColor.value.text;
			String returnColor = rgbaFromRGBValue( rgbColor, alphaValue );

			StorageUtils
					.pixelsToDp( elementProperties.getElementLayoutParams().getHeight() );
			switch ( direction ) {
			case 1:
			case 2: {
				if ( hasBreak ) {
					creatingString = String
							.format( "<div style ='color:%s; font-size:%fpx; position:absolute;top:%fpx;left:%fpx;z-index:-16;text-align:%s;white-space:nowrap;'> %s",
									returnColor, fontSize, shadowOffsetDraw,
									shadowOffsetDraw, horizantelAlignStr, text );

				} else {
					String stringToSend = text.replace( "&nbsp;", " " );
					String displayTypenew = "";
					displayTypenew += "display: inline; white-space: nowrap;";
					creatingString = String
							.format( "<div style ='color:%s; font-size:%fpx; position:absolute;top:%fpx;left:%fpx;z-index:-16;text-align:%s; %s'> %s",
									returnColor, fontSize, shadowOffsetDraw,
									shadowOffsetDraw, horizantelAlignStr,
									displayTypenew, stringToSend );
				}
				break;
			}
			default: {
				String stringToSend = "";
				if ( hasBreak ) {
					stringToSend = text;
				} else {
					stringToSend = text.replace( "&nbsp;", " " );
				}
				// This branch prints the font size with %s, so a float appears in Java's default
				// form, such as 20.0.
				creatingString = String
						.format( "<div style =' color:%s; font-size:%spx; position:absolute;top:%fpx;left:%fpx;z-index:-16;text-align:%s; %s white-space: nowrap;'> %s",
								returnColor, fontSize, shadowOffsetDraw,
								shadowOffsetDraw, horizantelAlignStr, "",
								stringToSend );
				break;
			}
			}
		}
		return creatingString;
	}

	/**
	 * Returns the string for stroke effect on the text
	 * 
	 * @return : HTML formatted string for stroke and alignment
	 */
	private String getStringStroke() {
		// Returns '<div>' when strokeApplied is 'false', as the shadow builder does. Otherwise it
		// draws the text with -webkit-text-stroke in strokeColor at strokeOpacity percent, at
		// z-index -10, above the shadow and below the text div.
		String creatingString = "";
		if ( textElement.strokeApplied.value.text.equalsIgnoreCase("false") ) {
			creatingString = "<div>" + creatingString;

		} else {
			String text = textElement.text.value.text;
			boolean hasBreak = text.contains( "<br>" );
			int direction = Integer.parseInt( textElement.direction.value.text );

			int valign = Integer.parseInt( textElement.verticalAlign.value.text );
			verticalAlignForValue( valign );

			int halign = Integer.parseInt( textElement.horizontalAlign.value.text );
			String horizantelAlignStr = horizontalAlignmentForValue( halign );
			float fontSize = relativeFontForSize( Integer
					.parseInt( textElement.fontSize.value.text ) );
			// The stroke width is scaled like a font size and printed with %s, so 2.5 appears as
			// '2.5'.
			float strokeWidth = relativeFontForSize( Integer
					.parseInt( textElement.strokeDepth.value.text ) );
			float alphaValue = Float
					.parseFloat( textElement.strokeOpacity.value.text ) / 100;
			String rgbColor;
			rgbColor = textElement.strokeColor.value.text;
			String rgbColorNew = rgbaFromRGBValue( rgbColor, alphaValue );

			StorageUtils
					.pixelsToDp( elementProperties.getElementLayoutParams().getHeight() );
			switch ( direction ) {
			case 1:
			case 2: {
				if ( hasBreak ) {
					creatingString = String
							.format( "<div style ='font-size:%fpx; position:absolute;-webkit-text-stroke: %spx %s;z-index:-10;text-align:%s;white-space:nowrap;'> %s",
									fontSize, strokeWidth, rgbColorNew,
									horizantelAlignStr, text );

				} else {
					String stringToSend = text.replace( "&nbsp;", " " );
					String displayTypenew = "";
					displayTypenew += "display: inline; white-space: nowrap;";
					creatingString = String
							.format( "<div style =' font-size:%fpx; position:absolute;-webkit-text-stroke: %spx %s;z-index:-10;text-align:%s; %s'> %s",
									fontSize, strokeWidth, rgbColorNew,
									horizantelAlignStr, displayTypenew,
									stringToSend );
				}
				break;
			}
			default: {
				String stringToSend = "";
				if ( hasBreak ) {
					stringToSend = text;
				} else {
					stringToSend = text.replace( "&nbsp;", " " );
				}
				creatingString = String
						.format( "<div style =' font-size:%fpx; position:absolute;-webkit-text-stroke: %spx %s;z-index:-10;text-align:%s; %s white-space: nowrap;'> %s",
								fontSize, strokeWidth, rgbColorNew,
								horizantelAlignStr, "", stringToSend );
				break;
			}
			}
		}
		return creatingString;
	}

	/**
	 * Returns the string for direction of the text
	 * 
	 * @param direction
	 *            : Direction in "integer" form
	 * @return : Direction string of the text
	 */
	private String getDirection(final int direction) {
		// Maps codes 1 to 4 to the marquee direction keywords right, left, down and up; any other
		// code gives an empty string.
		String directionStringParam = "";
		switch ( direction ) {
		case 1:
			directionStringParam = "right";
			break;
		case 2:
			directionStringParam = "left";
			break;
		case 3:
			directionStringParam = "down";
			break;
		case 4:
			directionStringParam = "up";
			break;
		default:
			directionStringParam = "";
			break;
		}
		return directionStringParam;
	}

	/**
	 * Returns string for Vertical Text Alignment
	 * 
	 * @param vAlign
	 *            : Vertical alignment in "int" form
	 * @return : Box alignment keyword for vertical alignment
	 */

	private String getTextAlignmentVal(final int vAlign) {
		// Unknown codes give 'blank', which is not a box-align keyword; the positioning script
		// then applies its centering offset.
		String alignmentString = "blank";

		switch ( vAlign ) {
		case 0:
			alignmentString = "start";
			break;
		case 1:
			alignmentString = "center";
			break;
		case 2:
			alignmentString = "end";
			break;
		default:
			alignmentString = "blank";
			break;
		}
		return alignmentString;
	}

	/**
	 * Returns string for Horizontal Text Alignment
	 * 
	 * @param hAlign
	 *            : Horizontal Text Alignment
	 * @return : Horizontal Text Alignment string
	 */

	private String horizontalAlignmentForValue(final int hAlign) {
		// Maps 0, 1 and 2 to left, center and right, and any other code to left. The positioning
		// script also reads this CSS text-align value.
		String hAlignString = "";
		switch ( hAlign ) {
		case 0:
			hAlignString = "left";
			break;
		case 1:
			hAlignString = "center";
			break;
		case 2:
			hAlignString = "right";
			break;
		default:
			hAlignString = "left";
			break;
		}
		return hAlignString;
	}

	/**
	 * Returns string for vertical Text Alignment value
	 * 
	 * @param vAlign
	 *            : Vertical Text Alignment value
	 * @return : Vertical Text Alignment value in string form
	 */

	private String verticalAlignForValue(final int vAlign) {
		// Uses the same codes as getTextAlignmentVal, but an unknown value gives center rather
		// than 'blank'.
		String vAlignString = "";
		switch ( vAlign ) {
		case 0:
			vAlignString = "start";
			break;
		case 1:
			vAlignString = "center";
			break;
		case 2:
			vAlignString = "end";
			break;
		default:
			vAlignString = "center";
			break;
		}
		return vAlignString;
	}

	/**
	 * This method is used to calculate relative font value for specified
	 * fontSize value
	 * 
	 * @param fontSize
	 *            : Font Size
	 * @return : Relative Font Size
	 */

	private float relativeFontForSize(final int fontSize) {

		// The cast requires elementProperties to be a WebTextElementProperties. The size is scaled
		// by the dp value of the main parent height minus 128, divided by getLFDHeight. If that
		// ratio is 540/1080, size 40 becomes 20.
		WebTextElementProperties elementProperties = (WebTextElementProperties) this.elementProperties;
		float temp = StorageUtils
				.pixelsToDp( elementProperties.getMainParentHeight() - 128 );
		return (temp / elementProperties.getLFDHeight() ) * fontSize;
	}

}
