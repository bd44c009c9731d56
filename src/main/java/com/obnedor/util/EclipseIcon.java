/*
 * Gives each named UI icon one or more font glyphs and renders those glyphs either as JavaFX
 * controls or as Swing Icon images. The JavaFX path builds a Label whose text joins the unicode of
 * every glyph and whose inline style sets the glyph font and size; buttons, tabs, menu items and
 * tree items then take that Label as their graphic. The Swing path narrows every getImage overload
 * down to ImageLoader.getFontAwesomeIcon, which receives the whole glyph array. Two constants
 * override the three-argument getImage to assemble their glyphs into a composite image. Char, font
 * name and measured bounds use only the first glyph.
 */
package com.obnedor.util;

import com.obnedor.EclipseFontManager;
import com.obnedor.ImageLoader;
import com.obnedor.util.fx.fontawesome.AwesomeIcon5;
import com.microsoft.applicationinsights.core.dependencies.apachecommons.io.output.ByteArrayOutputStream;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javafx.scene.control.Button;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.Labeled;
import javafx.scene.control.MenuItem;
import javafx.scene.control.Tab;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.TreeItem;
import javafx.scene.image.Image;

import javax.imageio.ImageIO;
import javax.swing.Icon;

/**
 * Several constants share one glyph, so equal pictures do not mean equal constants: DELETE and
 * REMOVE both use TRASH_ALT, and EXIT, CLOSE and CLEAR_RECENT all use TIMES.
 */
public enum EclipseIcon {

  FILE(AwesomeIcon5.FILE_OUTLINE),
  FILES(AwesomeIcon5.COPY),
  EDIT(AwesomeIcon5.EDIT_SOLID),
  EDIT_PENCIL(AwesomeIcon5.PEN),
  COPY(AwesomeIcon5.COPY),
  CUT(AwesomeIcon5.CUT),
  PASTE(AwesomeIcon5.PASTE),
  HELP(AwesomeIcon5.QUESTION),
  HELP_CIRCLE(AwesomeIcon5.QUESTION_CIRCLE_SOLID),
  NEW(AwesomeIcon5.PLUS_SQUARE_SOLID),
  LOG(AwesomeIcon5.BOOK),
  PREFERENCES(AwesomeIcon5.COG),
  SAVE(AwesomeIcon5.SAVE),
  DELETE(AwesomeIcon5.TRASH_ALT),
  REMOVE(AwesomeIcon5.TRASH_ALT),
  NEXT(AwesomeIcon5.ARROW_CIRCLE_RIGHT),
  START(AwesomeIcon5.CARET_SQUARE_RIGHT),
  EXIT(AwesomeIcon5.TIMES),
  ROOT(AwesomeIcon5.HOME),
  HOME(AwesomeIcon5.HOME),
  RECENT(AwesomeIcon5.HISTORY),
  CLEAR_RECENT(AwesomeIcon5.TIMES),
  FAVORITE(AwesomeIcon5.HEART_SOLID),
  SUBMENU(AwesomeIcon5.CARET_RIGHT),
  WIDGET_COLLAPSED(AwesomeIcon5.CARET_RIGHT),
  WIDGET_EXPANDED(AwesomeIcon5.CARET_DOWN),
  INLINE_ACTION_MENU(AwesomeIcon5.ELLIPSIS_V),
  TRACKER(AwesomeIcon5.STREAM),
  TRACKERS(AwesomeIcon5.STREAM),
  ECLIPSE_MESSAGE(AwesomeIcon5.ENVELOPE_OUTLINE),
  BULLETIN_BOARD(AwesomeIcon5.STACK_EXCHANGE),

  CUSTOMER(AwesomeIcon5.BUILDING_SOLID),
  BILL_TO(AwesomeIcon5.BUILDING_SOLID),
  SHIP_TO(AwesomeIcon5.TRUCK),
  VENDOR(AwesomeIcon5.BUILDING_OUTLINE),
  BRANCH(AwesomeIcon5.CUBE),
  BRANCHES(AwesomeIcon5.CUBES),
  TERRITORY(AwesomeIcon5.CUBES),
  PRODUCT(AwesomeIcon5.TAGS),
  CONTACT(AwesomeIcon5.STREET_VIEW),
  USER(AwesomeIcon5.USER_SOLID),
  USERS(AwesomeIcon5.USERS),

  SALES_ORDER(AwesomeIcon5.FILE_ALT_OUTLINE),
  PURCHASE_ORDER(AwesomeIcon5.FILE_ALT_OUTLINE),
  TRANSFER_ORDER(AwesomeIcon5.FILE_ALT_OUTLINE),
  OPEN_ORDER(AwesomeIcon5.FILE_ALT_OUTLINE),
  BID_ORDER(AwesomeIcon5.FILE_OUTLINE),
  INVOICE(AwesomeIcon5.FILE_ALT_SOLID),
  INVOICES(AwesomeIcon5.COPY),
  RECEIVED(AwesomeIcon5.FILE_ALT_SOLID),
  SHIPMENT(AwesomeIcon5.PAPER_PLANE_SOLID),
  GENERATION(AwesomeIcon5.PAPER_PLANE_SOLID),
  PAYMENT(AwesomeIcon5.MONEY_BILL_WAVE_ALT),

  AR(AwesomeIcon5.MONEY_BILL_WAVE),
  AR_HISTORY(AwesomeIcon5.CLOCK),

  ACCOUNTS_RECEIVABLE(AwesomeIcon5.MONEY_BILL_WAVE),
  JOB(AwesomeIcon5.WRENCH),
  OPPORTUNITY(AwesomeIcon5.BULLSEYE),
  BUSINESS_SUMMARY(AwesomeIcon5.SUITCASE),
  AVALARA(AwesomeIcon5.CASH_REGISTER),
  TAX(AwesomeIcon5.CALCULATOR),
  ELEMENT(AwesomeIcon5.CREDIT_CARD),
  CREDIT_CARD(AwesomeIcon5.CREDIT_CARD),
  IMAGING(AwesomeIcon5.IMAGE),
  CYCLE_COUNT(AwesomeIcon5.LIST_OL),
  INVENTORY(AwesomeIcon5.LIST_OL),
  TIME_CLOCK(AwesomeIcon5.STOPWATCH),
  PARCEL_PENDING(AwesomeIcon5.ARCHIVE),
  EPA(AwesomeIcon5.MONEY_CHECK_ALT),
  ROCKWELL(AwesomeIcon5.FILE_IMPORT),
  KYKLO(AwesomeIcon5.BOOK),

  PRINT(AwesomeIcon5.PRINT),

  HOLD(AwesomeIcon5.NEWSPAPER),
  EMAIL(AwesomeIcon5.ENVELOPE_SOLID),
  PHONE(AwesomeIcon5.PHONE),
  FAX(AwesomeIcon5.FAX),

  // Special Mail
  REPLY(AwesomeIcon5.REPLY),
  REPLY_ALL(AwesomeIcon5.REPLY_ALL),
  FORWARD(AwesomeIcon5.FORWARD),

  PRINT_PRINT(AwesomeIcon5.PRINT),
  PRINT_HOLD(AwesomeIcon5.NEWSPAPER),
  PRINT_EMAIL(AwesomeIcon5.ENVELOPE_SOLID),
  PRINT_FAX(AwesomeIcon5.FAX),
  PRINT_PDF(AwesomeIcon5.FILE_PDF),

  PRINT_BEGIN(AwesomeIcon5.CARET_SQUARE_RIGHT),
  PRINT_SWITCH(AwesomeIcon5.EXCHANGE_ALT),

  FIT_TO_SCREEN(AwesomeIcon5.DESKTOP),
  FIT_TO_PAGE(AwesomeIcon5.FILE_ALT_OUTLINE),
  PRINT_CSV(AwesomeIcon5.FILE_EXCEL),

  ATTACHMENT(AwesomeIcon5.PAPERCLIP),
  MINIMIZE(AwesomeIcon5.MINUS),
  MAXIMIZE(AwesomeIcon5.EXTERNAL_LINK_SQUARE_ALT),
  CLOSE(AwesomeIcon5.TIMES),
  BADGE_NOTIFY(AwesomeIcon5.EXCLAMATION),
  BADGE_CIRCLE(AwesomeIcon5.CIRCLE_SOLID),
  CHECKBOX_SELECTED(AwesomeIcon5.CHECK_SQUARE),
  CHECKBOX_UNSELECTED(AwesomeIcon5.SQUARE),
  RADIO_SELECTED(AwesomeIcon5.DOT_CIRCLE),
  RADIO_UNSELECTED(AwesomeIcon5.CIRCLE_OUTLINE),
  REQUIRED(AwesomeIcon5.ASTERISK),
  CARET_DOWN(AwesomeIcon5.CARET_DOWN),
  CARET_UP(AwesomeIcon5.CARET_UP),

  WARNING(AwesomeIcon5.EXCLAMATION_TRIANGLE),
  ERROR(AwesomeIcon5.TIMES_CIRCLE_SOLID),
  QUESTION(AwesomeIcon5.QUESTION_CIRCLE_SOLID),
  INFORMATION(AwesomeIcon5.INFO_CIRCLE),

  WARNING_CIRCLE(AwesomeIcon5.EXCLAMATION_CIRCLE),

  EMOTE_SMILE(AwesomeIcon5.SMILE_SOLID),
  EMOTE_FROWN(AwesomeIcon5.FROWN_SOLID),
  UNREAD(AwesomeIcon5.CIRCLE_SOLID),

  MSG_READ_LAST(AwesomeIcon5.EYE),
  MSG_USER(AwesomeIcon5.USER_SOLID),
  MSG_USERS(AwesomeIcon5.USERS),
  MSG_GROUP(AwesomeIcon5.USER_FRIENDS),
  MSG_PHANTOM(AwesomeIcon5.ROBOT),

  MENU_PIN(AwesomeIcon5.THUMBTACK),
  PUSH_PIN(AwesomeIcon5.THUMBTACK),
  TACK(AwesomeIcon5.THUMBTACK),
  THUMB_TACK(AwesomeIcon5.THUMBTACK),

  UPDATE(AwesomeIcon5.SYNC_ALT),
  REFRESH(AwesomeIcon5.SYNC_ALT),

  LANGUAGE(AwesomeIcon5.LANGUAGE),
  CHANGE_LANGUAGE(AwesomeIcon5.LANGUAGE),

  SCAN(AwesomeIcon5.BARCODE),
  BARCODE(AwesomeIcon5.BARCODE),
  RF(AwesomeIcon5.BARCODE),
  REPORTS(AwesomeIcon5.NEWSPAPER),
  DASHBOARD(AwesomeIcon5.TACHOMETER_ALT),
  WEBSITE(AwesomeIcon5.GLOBE),
  EXTERNAL_LINK(AwesomeIcon5.EXTERNAL_LINK_ALT),
  REORDER(AwesomeIcon5.RETWEET),
  SORT(AwesomeIcon5.SORT_AMOUNT_UP),
  SORT_ASCENDING(AwesomeIcon5.SORT_AMOUNT_UP_ALT),
  SORT_DESCENDING(AwesomeIcon5.SORT_AMOUNT_UP),
  MAP(AwesomeIcon5.MAP_MARKER),
  MAP_ALT(AwesomeIcon5.MAP_MARKER_ALT),
  SPECIFICATIONS(AwesomeIcon5.INFO_CIRCLE),
  CART(AwesomeIcon5.SHOPPING_CART),
  SHOPPING_CART(AwesomeIcon5.SHOPPING_CART),
  CHART(AwesomeIcon5.CHART_BAR),
  BAR_CHART(AwesomeIcon5.CHART_BAR),
  LINE_CHART(AwesomeIcon5.CHART_LINE),
  AREA_CHART(AwesomeIcon5.CHART_AREA),
  PIE_CHART(AwesomeIcon5.CHART_PIE),
  LIST_CHART(AwesomeIcon5.TH_LIST),
  LOGIN(AwesomeIcon5.KEY),
  LOGON(AwesomeIcon5.KEY),
  PASSWORD(AwesomeIcon5.KEY),
  LOCK(AwesomeIcon5.LOCK),
  LOGOFF(AwesomeIcon5.POWER_OFF),
  HELPER(AwesomeIcon5.H_SQUARE),
  FILTER(AwesomeIcon5.FILTER),
  SERVER(AwesomeIcon5.SERVER),
  SETTINGS(AwesomeIcon5.COG),
  SETTINGS_MULTI(AwesomeIcon5.COGS),
  MAINT_GENERAL(AwesomeIcon5.COG),
  GENERAL(AwesomeIcon5.COG),
  IMAGE(AwesomeIcon5.IMAGE),
  NO_IMAGE(AwesomeIcon5.IMAGE),
  SEARCH(AwesomeIcon5.SEARCH),
  MENU(AwesomeIcon5.BARS),
  MENUS(AwesomeIcon5.BARS),

  SHARING(AwesomeIcon5.EXCHANGE_ALT),
  SPINNER(AwesomeIcon5.SPINNER),
  WIZARD(AwesomeIcon5.MAGIC),
  CLICKABLE_ROW(AwesomeIcon5.ANGLE_RIGHT),
  COLLAPSED(AwesomeIcon5.CHEVRON_CIRCLE_RIGHT),
  EXPANDED(AwesomeIcon5.CHEVRON_CIRCLE_DOWN),
  TABLE(AwesomeIcon5.TABLE),
  CONFIG(AwesomeIcon5.SLIDERS_H),
  ELC(AwesomeIcon5.LIGHTBULB),
  KEY(AwesomeIcon5.KEY),
  LINK(AwesomeIcon5.LINK),
  FAILED_WINDOW(AwesomeIcon5.EXCLAMATION_CIRCLE),
  ROBOT(AwesomeIcon5.ROBOT),
  SAFE_ENCRYPTED(AwesomeIcon5.LOCK),
  WEAK_ENCRYPTED(AwesomeIcon5.EYE_SLASH),
  NOT_ENCRYPTED(AwesomeIcon5.EYE),

  NETWORK_WIRED(AwesomeIcon5.NETWORK_WIRED),
  FLAG_ISSUE(AwesomeIcon5.FLAG),

  // Composites
  FONT_ENLARGE(AwesomeIcon5.FONT, AwesomeIcon5.CARET_UP) {
    // Draws the letter at full size and the caret at three quarters of that size, so size 16 gives
    // a 12-point caret. The two are joined horizontally with bottom alignment.
    public Icon getImage(float size, Color foregroundColor, Color backgroundColor) {
      Icon imageOne = ImageLoader.getFontAwesomeIcon(size, foregroundColor, backgroundColor, BorderType.NONE, icons[0]);
      Icon imageTwo = ImageLoader.getFontAwesomeIcon(((size*3f)/4f), foregroundColor, backgroundColor, BorderType.NONE, icons[1]);
      ImageLoader.CompositeIcon compositeIcon = new ImageLoader.CompositeIcon(imageOne, imageTwo, ImageLoader.LayoutAxis.HORIZONTAL, ImageLoader.Alignment.BOTTOM);
      return compositeIcon;
    }
  },
  FONT_SHRINK(AwesomeIcon5.FONT, AwesomeIcon5.CARET_DOWN) {
    public Icon getImage(float size, Color foregroundColor, Color backgroundColor) {
      // Only fully transparent (alpha 0) or fully opaque (alpha 255) backgrounds pass this check,
      // so alpha 128 throws before anything is drawn.
      if (backgroundColor.getAlpha() != 0 && backgroundColor.getAlpha() != 255) throw new UnsupportedOperationException("Semi-transparent backgrounds are not supported");

      // The full-size letter is only measured, never painted; the letter and caret that are
      // painted are both the three-quarter size.
      Icon imageOneA = ImageLoader.getFontAwesomeIcon(size, foregroundColor, backgroundColor, BorderType.NONE, icons[0]);
      Icon imageOneB = ImageLoader.getFontAwesomeIcon(((size*3f)/4f), foregroundColor, backgroundColor, BorderType.NONE, icons[0]);
      Icon imageTwo = ImageLoader.getFontAwesomeIcon(((size*3f)/4f), foregroundColor, backgroundColor, BorderType.NONE, icons[1]);

      int trueHeight = imageOneA.getIconHeight();
      // Height gap between the full-size and reduced letter: for example, a 20-pixel full height
      // and a 15-pixel reduced height give topPad 5.
      int topPad = trueHeight - imageOneB.getIconHeight();

      // Pads the smaller glyph on top so it sits at the full-size glyph's baseline height,
      // filling the padding with the background color when it is opaque.
      Icon imageOneBPadded = new Icon() {
        // Paints on a copy of the Graphics and disposes it, so the colour set here does not leak
        // to the caller. The fill is skipped when alpha is 0, which leaves the padded strip clear.
        public void paintIcon(Component c, Graphics g, int x, int y) {
          Graphics2D g2d = (Graphics2D) g.create();
          if (backgroundColor.getAlpha() > 0) {
            g2d.setColor(backgroundColor);
            g2d.fillRect(x, y, getIconWidth(), getIconHeight());
          }
          imageOneB.paintIcon(c, g2d, x, y + topPad);
          g2d.dispose();
        }
        @Override public int getIconWidth() { return imageOneB.getIconWidth(); }
        // Reports the full-size height rather than the reduced one, so the composite is as tall as
        // an unshrunk letter and the caret bottom-aligns against that height.
        @Override public int getIconHeight() { return trueHeight; }
      };

      ImageLoader.CompositeIcon compositeIcon = new ImageLoader.CompositeIcon(imageOneBPadded, imageTwo, ImageLoader.LayoutAxis.HORIZONTAL, ImageLoader.Alignment.BOTTOM);
      return compositeIcon;
    }
  };

  /**
   * Glyphs in drawing order; the constant bodies above index it directly, with icons[0] as the
   * letter and icons[1] as the caret.
   */
  protected final AwesomeIcon5[] icons;

  private static final Color DFLT_FGCOLOR = Color.DARK_GRAY;
  /**
   * Alpha-zero black, used as the background by every overload that takes no background colour.
   */
  private static final Color TRANSPARENT = new Color(0, 0, 0, 0);

  /**
   * Point size used by both getSwitchableImage overloads.
   */
  public static final float SWITCHABLE = 36.0F;
  /**
   * Goes verbatim into -fx-font-size, so it carries no unit.
   */
  public static final String DEFAULT_ICON_SIZE = "16.0";
  public static final String DEFAULT_FONT_SIZE = "1em";

  public static final String FONT_AWESOME_TTF_PATH = "font/fontawesome-webfont.ttf";

  EclipseIcon(AwesomeIcon5... icons) {
    // Keeps a copy of the glyph array, so the constant does not share the varargs array with its
    // caller.
    this.icons = icons.clone();
  }

  @Override
  public String toString() {
    // Returns the first glyph's text rather than the constant name, so string concatenation with a
    // constant yields the glyph character.
    return icons[0].unicode;
  }

  public Character getChar() {
    return icons[0].unicode.charAt(0); // Only the first glyph; composites are not represented
  }

  public String getFontName() {
    return icons[0].getFontName();
  }

  public Label createFXIconLabel() {
      return createFXIconLabel(DEFAULT_ICON_SIZE);
  }

  public Label createFXIconLabel(float size) {
    // The float is turned into text as written, so 16f becomes "16.0" with no unit.
    return createFXIconLabel("" + size);
  }

  public Label createFXIconLabel(String size) {
    // Every glyph is appended, so FONT_ENLARGE's label shows the letter followed by the caret as
    // plain text at one size, unlike its getImage composite.
    StringBuilder text = new StringBuilder();
    for (AwesomeIcon5 icon : icons) {
      text.append(icon.unicode);
    }

    Label label = new Label(text.toString());
    label.getStyleClass().add(getStyleClass());
    label.setStyle(getStyleString(size));
    return label;
  }

  public String getStyleClass() {
    return "awesome";
  }

  /**
   * For size "16.0" this yields -fx-font-family: "<font name>"; -fx-font-size: 16.0; with the name
   * taken from the first glyph.
   */
  public String getStyleString(String size) {
    return "-fx-font-family: \"" + getFontName() + "\"; " +
            "-fx-font-size: " + size + ";";
  }

  public void setIconOnFXComponent(Tab tab) {
      setIconOnFXComponent(tab, DEFAULT_ICON_SIZE);
  }

  public void setIconOnFXComponent(Tab tab, String iconSize) {
    tab.setGraphic(createFXIconLabel(iconSize));
  }

  public void setIconOnFXComponent(Labeled labeled) {
      setIconOnFXComponent(labeled, DEFAULT_ICON_SIZE);
  }

  public void setIconOnFXComponent(Labeled labeled, ContentDisplay contentDisplay) {
      setIconOnFXComponent(labeled, DEFAULT_ICON_SIZE, contentDisplay);
  }

  public void setIconOnFXComponent(Labeled labeled, String iconSize) {
    setIconOnFXComponent(labeled, iconSize, ContentDisplay.LEFT);
  }

  /**
   * Replaces any existing graphic on the control; the null check runs before a Label is built.
   */
  public void setIconOnFXComponent(Labeled labeled, String iconSize, ContentDisplay contentDisplay) {
    if (labeled == null) throw new IllegalArgumentException("The component must not be 'null'!");

    labeled.setGraphic(createFXIconLabel(iconSize));
    labeled.setContentDisplay(contentDisplay);
  }

  public void setIconOnFXComponent(MenuItem menuItem) {
      // The literal "1em" is the same value as DEFAULT_FONT_SIZE.
      setIconOnFXComponent(menuItem, "1em", DEFAULT_ICON_SIZE);
  }

  public void setIconOnFXComponent(MenuItem menuItem, String iconSize) {
    setIconOnFXComponent(menuItem, "1em", iconSize);
  }

  public void setIconOnFXComponent(MenuItem menuItem, String fontSize, String iconSize) {
    if (menuItem == null) throw new IllegalArgumentException("The menu item must not be 'null'!");
    Label label = createFXIconLabel(iconSize);
    // The font size styles the item's text. The icon Label has its own inline -fx-font-size, and
    // an inline style takes precedence over an inherited value, so iconSize still governs the
    // glyph.
    menuItem.setStyle("-fx-font-size: " + fontSize);
    menuItem.setGraphic(label);
  }

  public void setIconOnFXComponent(TreeItem<?> treeItem) {
      setIconOnFXComponent(treeItem, DEFAULT_ICON_SIZE);
  }

  public void setIconOnFXComponent(TreeItem<?> treeItem, String iconSize) {
    if (treeItem == null) throw new IllegalArgumentException("The tree item must not be 'null'!");
    Label label = createFXIconLabel(iconSize);
    treeItem.setGraphic(label);
  }

  public Button createFXIconButton() {
    // Empty text gives a button that shows only the icon; font size and content display stay at
    // the control's defaults.
    return createFXIconButton("");
  }

  public Button createFXIconButton(String text) {
    Label label = createFXIconLabel(DEFAULT_ICON_SIZE);
    Button button = new Button(text);
    button.setGraphic(label);
    return button;
  }

  public Button createFXIconButton(String text, String iconSize, String fontSize, ContentDisplay contentDisplay) {
    Label label = createFXIconLabel(iconSize);
    Button button = new Button(text);
    // The text size and the icon size are set independently: the button's inline font size does
    // not resize the Label, which carries its own.
    button.setStyle("-fx-font-size: " + fontSize);
    button.setGraphic(label);
    button.setContentDisplay(contentDisplay);
    return button;
  }

  public ToggleButton createFXIconToggleButton(String text, String iconSize, ContentDisplay contentDisplay) {
    // Fills in DEFAULT_FONT_SIZE ("1em") for the button text.
    return createFXIconToggleButton(text, iconSize, DEFAULT_FONT_SIZE, contentDisplay);
  }

  public ToggleButton createFXIconToggleButton(String text, String iconSize, String fontSize, ContentDisplay contentDisplay) {
    Label label = createFXIconLabel(iconSize);
    ToggleButton button = new ToggleButton(text);
    button.setStyle("-fx-font-size: " + fontSize);
    button.setGraphic(label);
    button.setContentDisplay(contentDisplay);
    return button;
  }

  public Icon getSwitchableImage() {
    // 36-point dark grey glyph on a transparent background.
    return getImage(SWITCHABLE, DFLT_FGCOLOR, TRANSPARENT);
  }

  public Icon getSwitchableImage(Color color) {
    return getImage(SWITCHABLE, color, TRANSPARENT);
  }

  public Icon getImage(float size) {
    return getImage(size, DFLT_FGCOLOR, TRANSPARENT);
  }

  public Icon getImage(float size, Color foregroundColor) {
    return getImage(size, foregroundColor, TRANSPARENT);
  }

  /**
   * This is the overload FONT_ENLARGE and FONT_SHRINK override, and every shorter getImage,
   * getSwitchableImage and getAsIcon overload ends here, so those callers get the composites. The
   * four-argument overload below bypasses the overrides.
   */
  public Icon getImage(float size, Color foregroundColor, Color backgroundColor) {
    return getImage(size, foregroundColor, backgroundColor, BorderType.NONE);
  }

  public Icon getImage(float size, Color foregroundColor, Color backgroundColor, BorderType border) {
    // Hands ImageLoader the whole glyph array together with the border type.
    return ImageLoader.getFontAwesomeIcon(size, foregroundColor, backgroundColor, border, icons);
  }

  public Icon getImage() {
    // Font.getSize returns an int point size, which is widened to float for getImage(float).
    return getImage(EclipseFontManager.getEclipseFont().getSize());
  }

  @Deprecated
  public Icon getAsIcon() {
    return getAsIcon(EclipseFontManager.getEclipseFont().getSize());
  }

  @Deprecated
  public Icon getAsIcon(int size) {
    return getAsIcon(size, Color.BLACK);
  }

  @Deprecated
  public Icon getAsIcon(int size, Color color) {
    // Widens the int size to float and delegates, so getAsIcon adds only its default colour and
    // size.
    return getImage(size, color);
  }

  public Rectangle2D getBounds(float ptSize) {
    // getFont yields a font at Font.decode's default size, and deriveFont(float) then resets it to
    // ptSize.
    Font font = getFont().deriveFont(ptSize);
    String text = icons[0].unicode; // Only the first glyph is measured
    // A null transform means identity, with antialiasing and fractional metrics on. The bounds
    // returned are relative to the baseline, so y is negative above it.
    FontRenderContext frc = new FontRenderContext(null, true, true);
    return font.getStringBounds(text, frc);
  }

  public Font getFont() {
    return Font.decode(getFontName());
  }

  @Deprecated(since = "forever")
  public static Image toFxImage(Icon icon) throws IOException {
    // The image is sized from the icon, so an icon with zero width or height makes the
    // BufferedImage constructor throw IllegalArgumentException. TYPE_INT_RGB has no alpha channel,
    // so the painted result is opaque.
    BufferedImage image = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_RGB);
    Graphics g = image.createGraphics();
    // A null component is passed because no Swing component hosts the painting.
    icon.paintIcon(null, g, 0, 0);
    g.dispose();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ImageIO.write(image, "png", out);
    out.flush();
    // The PNG bytes are re-read from memory so the JavaFX Image constructor can decode them from a
    // stream.
    ByteArrayInputStream in = new ByteArrayInputStream(out.toByteArray());
    return new Image(in);
  }
}
