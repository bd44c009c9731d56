package com.obnedor.reports;

import com.obnedor.ETextPane;
import com.obnedor.Tools;

import java.awt.Font;

/**
 * Text pane for report output: it stores the raw text and shows it as font-styled HTML with
 * reference words turned into links.
 */
public class ReportTextPane extends ETextPane
{
	private String unformattedText;
 
	public ReportTextPane(String helpID)
	{
		super(helpID);
	}

  /**
   * This will parse the incoming text and set it as the text within this pane.
   * 
   * @param text - String[MARKS]The text for the pane.
   */
  public void setText(String text)
  {
    super.setText(text == null ? null : getHTMLComment(text));
    // The raw text is kept so that setFont can rebuild the HTML with the new font.
    this.unformattedText = text;
  }
	
	public String getUnformattedText()
	{
		return this.unformattedText;
	}
	
	public void setFont(Font font)
	{
	    super.setFont(font);
	    
	    // This also covers the case where the superclass constructor calls setFont before
	    // unformattedText has been set.
	    if (this.unformattedText == null || this.unformattedText.isBlank())
	    {
	    	return;
	    }
	    
    	// Re-setting the text would move the caret, so its position is saved and put back
    	// afterwards.
    	int pos = this.getCaretPosition();

	    super.setText(getHTMLComment(this.unformattedText));
	    
	    this.setCaretPosition(pos);
	}

  /**
   * This builds the HTML document for the pane, styled with the current font.
   * 
   * @param report_text -
   *          String, the report text to show in the pane.
   * 
   * @return - String, the HTML document containing the parsed report text.
   */
  protected String getHTMLComment(String report_text)
  {
    Font font = getFont();
    String fontFamilyTag = font.getFamily();
    // The point size is used as a CSS pixel size; a 12-point font becomes "12px".
    String fontSizeTag =  font.getSize()+"px";
    String fontStyle = "font-family: "+ fontFamilyTag + "; font-size: "+ fontSizeTag +";";

    if(font.isBold())
      fontStyle+=" font-weight: bold;";

    if(font.isItalic())
      fontStyle+=" font-style: italic;";

    StringBuffer comment = new StringBuffer("<html>");
    comment.append("<head><style type='text/css'>");
    // The style is set on both pre and body, so the preformatted text uses the pane font as well.
    comment.append("  pre { " ).append(fontStyle).append('}');
    comment.append("</style></head>");

    comment.append("<body style=\"").append(fontStyle).append("\">");

    comment.append("<pre>");
    comment.append(parseComment(report_text, 0));
    comment.append("</pre>");
    comment.append("</body></html>");

    return comment.toString();
  }

  /**
   * This parses the passed in comment, replacing words that link to a reference with HTML code so that there is a link to that reference.
   * 
   * @param src
   *          -
   *          Object, either a String or a dynamic array.
   * @return - StringBuffer, the parsed comment.
   */
  protected StringBuffer parseComment(Object src, int offs)
  {
    StringBuffer words = new StringBuffer(src.toString());

    int  end = 0;
    int  len = words.length();

    // Each pass skips separator characters, then reads one word up to the next separator; begin
    // and len are corrected whenever the buffer's length changes.
    for(int begin = 0; begin < len; begin = end)
    {
      char c = 0;

      while((begin < len) && Tools.isLinkStripable(c = words.charAt(begin)))
      {
        // Value and subvalue marks become a single "\n", so the length stays the same.
        if(c == '\u00fd'||c == '\u00fc') // Value and subvalue marks become line breaks
        {
          words.replace(begin, begin + 1, "\n");
          begin++;
        }
        else if (c == '<')  // Replace left-angle bracket with escape sequence
        {
          // "<" becomes the four characters "&lt;", so the buffer grows by 3, and both begin and
          // len move past the new text.
          words.replace(begin, begin+1, "&lt;");
          begin += 4;
          len += 3;
        }
        else
        {
          begin++;
        }
      }

      for(end = begin; (end < len) && !Tools.isLinkStripable(words.charAt(end)); end++);

      String word = words.substring(begin, end);

      // Only words of two or more characters are checked for a reference; end is moved past the
      // inserted anchor so the anchor is not read again.
      if((end > (begin + 1)) && (Tools.getReference(word) != null))
      {
        String ref = "<a href=\"" + word + "\">" + word + "</a>";
        words.replace(begin, end, ref);
        len = words.length();
        end = begin + ref.length();
      }
    }

    return words;
  }
}
