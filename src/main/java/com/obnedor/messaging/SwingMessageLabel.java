package com.obnedor.messaging;

import com.obnedor.ContentPane;
import com.obnedor.EclipseFontManager;
import com.obnedor.Tools;
import com.obnedor.laf.EclipseColorManager;
import com.obnedor.messaging.fx.EclipseConversationHelper;
import com.obnedor.messaging.fx.datamodel.MessageInfo;
import com.obnedor.messaging.fx.datamodel.MessageType;
import com.obnedor.threading.EclipseThreadWorker;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.awt.geom.Rectangle2D;
import java.text.AttributedString;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellRenderer;

/**
 * One message as the Swing conversation window shows it: the message's text laid out with the
 * window's message font, the references in it that can be opened (order, tracker... numbers, web
 * addresses), and where those links were last drawn, so a click can open them. The table draws it
 * with a MessageLabelCellRenderer.
 */
public class SwingMessageLabel
{
  /** How much of a message asText gives. */
  public enum DetailLevel
  {
    /** The text only. */
    NO_DETAIL,
    /** The sender and the text. */
    LIGHT_DETAIL,
    /** The date and time, the sender and the text. */
    FULL_DETAIL
  }

  private final SwingSingleMessageWindow window;
  private final MessageInfo messageInfo;
  private final String rawText;
  private final AttributedString attributedText;
  private final List<String> links;
  private final Hashtable<String, Rectangle2D> linkPositions = new Hashtable<String, Rectangle2D>();
  private String armedLink = null;
  private long armStamp = -1;

  /**
   * @param window the window showing the message
   * @param messageInfo the message
   */
  public SwingMessageLabel(SwingSingleMessageWindow window, MessageInfo messageInfo)
  {
    this.window = window;
    this.messageInfo = messageInfo;
    String text = messageInfo.getMessageText().replace('\u00FD', '\n').replace('\u00FC', '\n');
    this.rawText = EclipseConversationHelper.pruneMessage(text);
    this.attributedText = new AttributedString(rawText.isEmpty() ? " " : rawText, buildMessageAttributeMap());
    this.links = Collections.unmodifiableList(findLinks(rawText));
  }

  /**
   * Returns the text attributes messages are drawn with: the application's font.
   * @return the attributes
   */
  public static Map<TextAttribute, Object> buildMessageAttributeMap()
  {
    Map<TextAttribute, Object> map = new HashMap<TextAttribute, Object>();
    Font font = EclipseFontManager.getEclipseFont();
    if (font != null) {
      map.put(TextAttribute.FONT, font);
    }
    map.put(TextAttribute.FOREGROUND, Color.BLACK);
    return map;
  }

  /**
   * Returns each distinct word of the text that names something the application can open, in
   * order of first appearance; single characters are never links.
   */
  private static List<String> findLinks(String text)
  {
    ArrayList<String> found = new ArrayList<String>();
    int len = text.length();
    int begin = 0;
    while (begin < len) {
      while (begin < len && Tools.isLinkStripable(text.charAt(begin))) {
        begin++;
      }
      int end = begin;
      while (end < len && !Tools.isLinkStripable(text.charAt(end))) {
        end++;
      }
      String word = text.substring(begin, end);
      if (end > begin + 1 && !found.contains(word) && Tools.getReference(word) != null) {
        found.add(word);
      }
      begin = end;
    }
    return found;
  }

  public MessageInfo getMessageInfo()
  {
    return messageInfo;
  }

  public String getMessageID()
  {
    return messageInfo.getMessageId();
  }

  public String getFromUser()
  {
    return messageInfo.getSenderUserId();
  }

  /**
   * Returns when the message was sent, as the host shows it.
   */
  public String getDateTimeText()
  {
    return messageInfo.getWhen();
  }

  /**
   * Returns the message text with line breaks as '\n'.
   */
  public String getRawText()
  {
    return rawText;
  }

  public AttributedString getAttributedText()
  {
    return attributedText;
  }

  /**
   * Returns the links of the message, which the renderer draws under its text.
   */
  public List<String> getLinkList()
  {
    return links;
  }

  /**
   * Returns where each link was last drawn, relative to the table cell.
   */
  public Hashtable<String, Rectangle2D> getLinkPositions()
  {
    return linkPositions;
  }

  /**
   * Marks a link as pressed; it opens when released with the same stamp.
   * @param link the link
   * @param stamp the time of the press
   */
  public void armLink(String link, long stamp)
  {
    armedLink = link;
    armStamp = stamp;
  }

  /**
   * Forgets the pressed link.
   */
  public void disarmLink()
  {
    armedLink = null;
    armStamp = -1;
  }

  /**
   * Opens the link when it is the one pressed with the same stamp; the message is shown with its
   * links in the view/edit window, on a worker.
   * @param link the link released on
   * @param stamp the time of the press
   */
  public void fireLink(String link, long stamp)
  {
    boolean armed = link.equals(armedLink) && stamp == armStamp;
    disarmLink();
    if (!armed) {
      return;
    }
    final ContentPane parent = (ContentPane) SwingUtilities.getAncestorOfClass(ContentPane.class, window);
    new EclipseThreadWorker() {

      @Override
      protected Void run() {
        Tools.viewEditString(parent, rawText, false, false, false);
        return null;
      }
    }.runLaterWithoutUI();
  }

  boolean isArmed(String link)
  {
    return link.equals(armedLink);
  }

  /**
   * Returns the message as text for the clipboard.
   * @param level how much of the message to give
   * @param first true for the first message copied; later ones are set apart by a blank line when
   *        they carry their date and time
   * @return the text
   */
  public String asText(DetailLevel level, boolean first)
  {
    switch (level) {
      case FULL_DETAIL:
        return (first ? "" : "\n") + getDateTimeText() + " " + getFromUser() + ":\n" + rawText;
      case LIGHT_DETAIL:
        return getFromUser() + ": " + rawText;
      default:
        return rawText;
    }
  }

  /**
   * Draws SwingMessageLabels in the message table: a bubble, on the right for the user's own
   * messages and on the left for others, with the sender and time above the text and the links
   * below it. Its size is that of the message at the window's wrap width.
   */
  @SuppressWarnings("serial")
  public static class MessageLabelCellRenderer extends JComponent implements TableCellRenderer, Cloneable
  {
    private static final int PAD = 6;
    private static final int MARGIN = 4;

    private SwingMessageLabel label;
    private boolean selected;
    private int cellWidth;

    public MessageLabelCellRenderer()
    {
      setOpaque(true);
    }

    /**
     * Returns the text attributes messages are drawn with.
     */
    public Map<TextAttribute, Object> getMessageAttributes()
    {
      return buildMessageAttributeMap();
    }

    /**
     * Returns the render context text is measured with.
     */
    public FontRenderContext getFontRendererContext()
    {
      Font font = EclipseFontManager.getEclipseFont();
      if (font == null) font = getFont();
      if (font == null) return new FontRenderContext(null, true, true);
      return getFontMetrics(font).getFontRenderContext();
    }

    @Override
    public MessageLabelCellRenderer clone()
    {
      return new MessageLabelCellRenderer();
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
    {
      label = (SwingMessageLabel) value;
      selected = isSelected;
      cellWidth = table.getColumnModel().getColumn(column).getWidth();
      setSize(cellWidth, preferredHeight());
      return this;
    }

    /**
     * Sizes this renderer for a message without it being the one the table paints with.
     */
    public Component getDummyTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row,
      int column)
    {
      return getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    }

    private int lineHeight()
    {
      Font font = EclipseFontManager.getEclipseFont();
      FontMetrics fm = getFontMetrics(font != null ? font : getFont() != null ? getFont() : new Font(Font.DIALOG, Font.PLAIN, 12));
      return fm.getHeight();
    }

    private int preferredHeight()
    {
      if (label == null) return 0;
      float textHeight = label.window.getTextHeight(label.attributedText, label.rawText);
      int height = MARGIN * 2 + PAD * 2 + lineHeight() + Math.max(0, Math.round(textHeight));
      height += label.links.size() * lineHeight();
      return height;
    }

    @Override
    protected void paintComponent(Graphics g)
    {
      if (label == null) return;
      Graphics2D g2 = (Graphics2D) g.create();
      g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      g2.setColor(EclipseColorManager.CONVERSATION_BACKGROUND);
      g2.fillRect(0, 0, getWidth(), getHeight());

      Font font = EclipseFontManager.getEclipseFont();
      if (font != null) g2.setFont(font);
      FontMetrics fm = g2.getFontMetrics();
      boolean sent = label.messageInfo.getMessageType() == MessageType.Sent;
      String header = label.getFromUser() + "  " + label.getDateTimeText();

      float textWidth = Math.max(label.window.getTextWidth(label.rawText), fm.stringWidth(header));
      for (String link : label.links) {
        textWidth = Math.max(textWidth, fm.stringWidth(linkCaption(link)));
      }
      int bubbleWidth = Math.min(getWidth() - MARGIN * 2, Math.round(textWidth) + PAD * 2);
      int bubbleHeight = getHeight() - MARGIN * 2;
      int x = sent ? getWidth() - MARGIN - bubbleWidth : MARGIN;
      int y = MARGIN;

      g2.setColor(selected ? EclipseColorManager.CONVERSATION_SELECTED : EclipseColorManager.CONVERSATION_UNSELECTED);
      g2.fillRoundRect(x, y, bubbleWidth, bubbleHeight, 12, 12);

      float drawY = y + PAD + fm.getAscent();
      g2.setColor(EclipseColorManager.CONVERSATION_USER);
      g2.drawString(header, x + PAD, drawY);
      drawY += fm.getDescent();

      g2.setColor(Color.BLACK);
      List<TextLayout> layouts = label.window.getTextLayout(label.attributedText, label.rawText);
      if (layouts != null) {
        boolean firstLine = true;
        for (TextLayout layout : layouts) {
          drawY += layout.getAscent() + (firstLine ? 0 : layout.getLeading());
          layout.draw(g2, x + PAD, drawY);
          drawY += layout.getDescent();
          firstLine = false;
        }
      }

      label.linkPositions.clear();
      for (String link : label.links) {
        String caption = linkCaption(link);
        drawY += fm.getAscent();
        g2.setColor(label.isArmed(link) ? EclipseColorManager.CONVERSATION_LINK_ARMED : EclipseColorManager.CONVERSATION_LINK);
        g2.drawString(caption, x + PAD, drawY);
        int w = fm.stringWidth(caption);
        g2.drawLine(x + PAD, Math.round(drawY) + 1, x + PAD + w, Math.round(drawY) + 1);
        label.linkPositions.put(link, new Rectangle2D.Float(x + PAD, drawY - fm.getAscent(), w, fm.getHeight()));
        drawY += fm.getDescent();
      }
      g2.dispose();
    }

    private static String linkCaption(String link)
    {
      return "Click to View " + (link.startsWith("http") ? "Web Links" : link);
    }
  }
}
