/*
 * Plain holder for a layer's text settings: each setter stores its argument unchecked and each
 * getter returns it, with 0 or null until set.
 */
package com.samsung.eauthor.adclip.context;

/**
 * Text of a layer: font size, colours, font name, alignment and the text as HTML. Fields start as
 * zero or null until set.
 */
public class TextPropertiesJava {

	/**
	 * No range is enforced; zero until set.
	 */
	private int nTextFontSize;
	/**
	 * Colours and alignments are kept as strings exactly as given; nothing here parses or checks
	 * their form.
	 */
	private String FillColor;
	private String TextColor;
	private String TextFontname;
	private String TextHAlign;
	private String TextVAlign;
	/**
	 * The HTML text is stored as given, without escaping or parsing.
	 */
	private String TextHTML;
	
	public TextPropertiesJava() {
		
	}
	
	public int getnTextFontSize() {
		return nTextFontSize;
	}
	public void setnTextFontSize(int nTextFontSize) {
		this.nTextFontSize = nTextFontSize;
	}
	public String getFillColor() {
		return FillColor;
	}
	public void setFillColor(String fillColor) {
		FillColor = fillColor;
	}
	public String getTextColor() {
		return TextColor;
	}
	public void setTextColor(String textColor) {
		TextColor = textColor;
	}
	public String getTextFontname() {
		return TextFontname;
	}
	public void setTextFontname(String textFontname) {
		TextFontname = textFontname;
	}
	public String getTextHAlign() {
		return TextHAlign;
	}
	public void setTextHAlign(String textHAlign) {
		TextHAlign = textHAlign;
	}
	public String getTextVAlign() {
		return TextVAlign;
	}
	public void setTextVAlign(String textVAlign) {
		TextVAlign = textVAlign;
	}
	public String getTextHTML() {
		return TextHTML;
	}
	public void setTextHTML(String textHTML) {
		TextHTML = textHTML;
	}
}
