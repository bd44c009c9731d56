package com.obnedor.automation;

import com.obnedor.ContentPane;
import com.obnedor.EclipseWindowController;
import com.obnedor.fx.EclipseMainWindowFX;
import com.obnedor.table.MenuTable;

import java.awt.Component;
import java.lang.reflect.Constructor;

import javax.swing.Timer;

/**
 * Script facing wrapper around an AutoRobot. Each public method builds one action and runs it
 * against the wrapped ContentPane.
 */
public class SolarRobot {

    protected ContentPane container;
    protected Timer delayTimer;
    protected AutoRobot autoRobot;

    /**
     * This constructor creates an instance of the ContentPane class based on the
     * information provided, and instantiates a SolarRobot object for that
     * ContentPane.  This is used to find and manipulate components contained in
     * that ContentPane object.  This version calls constructors that take a
     * single String parameter.
     *
     * @param fqScreenClassName A String that represents the fully qualified class &
     *                          package name for the ContentPane subclass we want
     *                          to bring up and interact with.
     * @param parameter         The String parameter that will be passed into the
     *                          constructor for the above mentioned class.
     * @throws SolarRobotException
     */
    public SolarRobot(String fqScreenClassName, String parameter) throws SolarRobotException {
        this(fqScreenClassName, new Class[]{String.class}, new Object[]{parameter});
    }

    /**
     * This constructor creates an instance of the ContentPane class based on the
     * information provided, and instantiates a SolarRobot object for that
     * ContentPane, using the constructor that takes no parameters.
     *
     * @param fqScreenClassName A String that represents the fully qualified class &
     *                          package name for the ContentPane subclass we want
     *                          to bring up and interact with.
     * @throws SolarRobotException
     */
    public SolarRobot(String fqScreenClassName) throws SolarRobotException {
        this(fqScreenClassName, null, null);
    }

    /**
     * This constructor creates an instance of the ContentPane class based on the
     * information provided, and instantiates a SolarRobot object for that
     * ContentPane.  This is used to find and manipulate components contained in
     * that ContentPane object.  This version includes the latitude to pass in
     * the full class name used to create the screen object (including package
     * name), the types of the parameters that are required to be sent to the
     * constructor of the specified class, and the objects to be sent.
     *
     * @param fqScreenClassName A String that represents the fully qualified class &
     *                          package name for the ContentPane subclass we want
     *                          to bring up and interact with.
     * @param paramClassTypes   An array of Class objects, each object representing
     *                          the class of a parameter for the constructor, in
     *                          order.
     * @param params            An Object array containing any parameters required
     *                          for the constructor of the object named in the
     *                          first parameter, in order.
     * @throws SolarRobotException
     * @$.methodtype Java
     * @$.scope global
     * @$.args @$.arg::WELLFORMCHECK[ String fqScreenClassName; The fully qualified name of the ContentPane that gets instantiated. ]
     * @$.args @$.arg::WELLFORMCHECK[ Class[] paramClassTypes; The classes of the parameters that get sent into the constructor of the fullClassName class. ]
     * @$.args @$.arg::WELLFORMCHECK[ Object[] params; Parameters for the constructor of the object. ]
     * @$.return::WELLFORMCHECK[ SolarRobot() A SolarRobot object. ]
     * @$.returnscope @$.returnscopecomment[ global ]
     */
    public SolarRobot(String fqScreenClassName, Class[] paramClassTypes, Object[] params) throws SolarRobotException {

        // Screens can only be opened by class name once the main window exists.
        if (EclipseMainWindowFX.hasBeenInstantiated()) {
            try {
                Class c = Class.forName(fqScreenClassName);
                Constructor construct = c.getConstructor(paramClassTypes);
                Object o = construct.newInstance(params);
                if (o instanceof ContentPane) {
                    init((ContentPane) o, true);
                } else {
                    throw new SolarRobotException("The object is not of type ContentPane");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                throw new SolarRobotException(ex.getMessage());
            }
        } else {
            throw new SolarRobotException("EclipseMainWindowFX is not present.");
        }
    }

    /**
     * Wraps a pane that is already on screen, such as a dialog or window found by a wait, so no
     * new window is created.
     */
    SolarRobot(ContentPane pane) throws SolarRobotException {
        this.init(pane, false);
    }

    /**
     * The AutoRobot is bound to this pane, so every action on this object works within it.
     */
    private void init(ContentPane container, boolean openWindow) throws SolarRobotException {
        this.container = container;
        this.autoRobot = new AutoRobot(this.container);
        if (openWindow) {
            EclipseWindowController.createWindow(null, this.container);
        }
    }

    /**
     * This method pauses the current script for the given time in milliseconds
     *
     * @param milliseconds The length of time in milliseconds the script will pause for.
     * @$.methodtype Java
     * @$.scope global
     * @$.args @$.arg::WELLFORMCHECK[ int milliseconds; The length of time in milliseconds the script will pause for. ]
     */
    public void sleep(int milliseconds) {
        this.autoRobot.sleep(milliseconds);
    }

    /**
     * This method sends a character, or a string of characters to the screen.
     * If the Solar Robot is interacting with a windows which has focus, this
     * will redisplay the entire window.
     *
     * @param textCharacters The String which will be sent to the current component
     * @$.methodtype Java
     * @$.scope global
     * @$.args @$.arg::WELLFORMCHECK[ Object textCharacters; The text to be sent to the current component. ]
     * @$.note[ If the entire window is not redisplayed when the method is run then the SolarRobot object myRobot is not sending it's messages to the current window. ]
     * @$.returnscope @$.returnscopecomment[ global ]
     * @$.return::WELLFORMCHECK[ sendText(Object textCharacters); The sent text is displayed to the current component. ]
     */
    public void sendText(Object textCharacters) throws SolarRobotException {
        // Marked as not a single key so the whole string is typed rather than read as one key
        // name.
        Key key = new Key(textCharacters.toString(), "");
        key.setSingleKey(false);
        autoRobot.runAction(key);
    }

    /**
     * This method sends a character, or a string of characters to the screen and then presses enter.
     *
     * @param textCharacters The string of characters to be sent.Must be enclosed in quotes.
     * @$.methodtype Java
     * @$.scope global
     * @$.args @$.arg::WELLFORMCHECK[ Object textCharacters; The text to be sent to the current component. ]
     * @$.example::WELLFORMCHECK[ util.sendTextEnter("String of characters") ]
     * @$.note[ If the entire window is not redisplayed when the method is run then the SolarRobot object myRobot is not sending it's messages to the current window. ]
     * @$.returnscope @$.returnscopecomment[ global ]
     * @$.return::WELLFORMCHECK[ sendTextEnter(textCharacters); The sent text is displayed to the current component followed by the enter character. ]
     */
    public void sendTextEnter(Object textCharacters) throws SolarRobotException {
        sendText(textCharacters);
        // The key is sent by name; this only works if Key accepts "enter".
        sendKey("enter");
    }

    /**
     * This method sends a character or, using the Java virtual key code to
     * the screen.  For a list of values type java.awt.event.KeyEvent. in
     * your editor to see the popup list, or look at the definitions directly.
     * This is the way to send- for instance- non-text keystrokes like
     * function and arrow keys. To send plain text look at the Key class.
     *
     * @param keyChar (char) - the character to be sent to the current component, Must be enclosed in quotes.
     * @$.methodtype Java
     * @$.scope global
     * @$.args @$.arg::WELLFORMCHECK[ Object keyChar; The keyboard character we want to tyep into the current component. ]
     * @$.note[ If the entire window is not redisplayed when the method is run then the SolarRobot object myRobot is not sending it's messages to the current window. ]
     * @$.returnscope @$.returnscopecomment[ global ]
     * @$.return::WELLFORMCHECK[ sendKey(Object keyChar); The specified character is sent to the current component. ]
     */
    public void sendKey(Object keyChar) throws SolarRobotException {
        autoRobot.runAction(new Key(keyChar.toString(), ""));
    }

    /**
     * This method sends a character to the screen with modifyer keys ie: shift, alt, crtl.
     * It is the same as sendKey above, but with modifier keys.
     *
     * @param keyChar  (char) The character to be sent to the current component, must be in quotes.
     * @param modifier (char) One or more modifier keys. Must be in quotes.
     *                 A list of possible modifier keys is listed below:
     *                 <ul>
     *                 <li>space</li>
     *                 <li>ctrl</li>
     *                 <li>alt</li>
     *                 <li>shift</li>
     *                 <li>meta</li>
     *                 <li>alt graph</li>
     *                 </ul>
     * @$.methodtype Java
     * @$.scope global
     * @$.example::WELLFORMCHECK[ util.sendKey("Key", "OneModifier") util.sendKey("Key", "FirstModifier SecondModifier") ]
     * @$.args @$.arg::WELLFORMCHECK[ Object keyChar; The key character the user specifies that will be sent to the current component. ]
     * @$.args @$.arg::WELLFORMCHECK[ Object modifier; The modifier key (if any) that will be used with the key character. If more than one modifier is used they must be written one after the other, and separated by a space, like so: util.sendKey("Key", "FirstModifier SecondModifier") ]
     * @$.note[ If the entire window is not redisplayed when the method is run then the SolarRobot object myRobot is not sending its messages to the current window. ]
     * @$.returnscope @$.returnscopecomment[ global ]
     * @$.return::WELLFORMCHECK[ sendKey(Object keyChar, Object modifier); The specified key, along with any modifiers, was sent. ]
     */
    public void sendKey(Object keyChar, Object modifier) throws SolarRobotException {
        autoRobot.runAction(new Key(keyChar.toString(), modifier.toString()));
    }

    /**
     * This method sends a `left mouse click` to a button passed to the SolarRobot object through ButtonID.
     *
     * @param buttonID The name of the button, as given in the code, which you want to click.
     * @$.methodtype Java
     * @$.scope global
     * @$.args @$.arg::WELLFORMCHECK[ Object buttonID; The name of the button to click. ]
     * @$.returnscope @$.returnscopecomment[ global ]
     * @$.return::WELLFORMCHECK[ pressButton(Object buttonID); A sends a left mouse click to the specified button. ]
     */
    public void pressButton(Object buttonID) throws SolarRobotException {
        autoRobot.runAction(new ButtonPress(buttonID.toString()));
    }

    /**
     * This method seleects an indexed cell of a Table specified by tableID passed in from the SolarRobot object.
     * The selected cell is specified by passing row and column values.
     *
     * @param tableID The name or ID of the table, as listed in your code, you want to select a cell from.
     * @param row     An integer that specifies the row of the cell that will be selected.
     * @param col     An integer that specifies the column of the cell that will be selected.
     * @$.methodtype Java
     * @$.scope global
     * @$.args @$.arg::WELLFORMCHECK[ Object tableID; The name of the Table object that the cell will be selected from. Must be in quotes. ]
     * @$.args @$.arg::WELLFORMCHECK[ int row; An integer that defines the row of the cell we want to select. ]
     * @$.args @$.arg::WELLFORMCHECK[ int col; An integer that defines the column of the cell we want to select. ]
     * @$.return::WELLFORMCHECK[ selectTable(Object tableID, int row, Object col); A cell from the specified table is selected. ]
     */
    public void selectTable(Object tableID, int row, int col) throws SolarRobotException {
        autoRobot.runAction(new SelectTable(tableID.toString(), row, col));
    }

    /**
     * This method sends a nextRow signal to the table.  This is used to move down the rows
     * of a Table specified by tableID passed in from the calling SolarRobot object.
     *
     * @param tableID        The name or ID of the table, as listed in your code, you want to move down a row on.
     * @param selFirstColumn This boolean specifies if you want the first column of the new row selected or not.
     * @$.methodtype Java
     * @$.scope global
     * @$.args @$.arg::WELLFORMCHECK[ Object tableID; The name of the Table that we want to move down a row on. Must be in quotes. ]
     * @$.args @$.arg::WELLFORMCHECK[ boolean selFirstColumn; A boolean that specifies if you want the first column selected or not. ]
     * @$.return::WELLFORMCHECK[ nextRow(Object tableID, boolean selFirstColumn); Selection moves down a row on the specified table with or without selecting the first column of the new row. ]
     */
    public void nextRow(Object tableID, boolean selFirstColumn) throws SolarRobotException {
        autoRobot.runAction(new NextRow(tableID.toString(), selFirstColumn));
    }

    /**
     * This method moves the selected cell to the right one column on the Table specified by the calling SolarRobot object.
     *
     * @param tableID The name or ID of the Table -as listed in your script- you want to move to the right one column.
     * @$.methodtype Java
     * @$.scope global
     * @$.args @$.arg::WELLFORMCHECK[ Object componentID; The name of the Table object that the cell selection will move. Must be in quotes. ]
     * @$.return::WELLFORMCHECK[ nextColumn(Object tableID); The selected cell on the specified Table moves to the right one column. ]
     */
    public void nextColumn(Object tableID) throws SolarRobotException {
        autoRobot.runAction(new NextColumn(tableID.toString()));
    }

    /**
     * This method sets focus to the component the SolarRobot calling it has been given an ID for.
     * This method is essentially a preventative measure against possible timing issues caused by lag.
     *
     * @param componentID The name of the component, as written in your script, that you want to set focus on.
     * @$.methodtype Java
     * @$.scope global
     * @$.args @$.arg::WELLFORMCHECK[ Object componentID; The name of the component object that you want to put focus on) ]
     * @$.return::WELLFORMCHECK[ focus(Object componentID); Focus is set to the specified component. ]
     */
    public void focus(Object componentID) throws SolarRobotException {
        autoRobot.runAction(new Focus(componentID.toString(), true));
    }

    /**
     * This method sets focus to the component the SolarRobot object calling it has been given an ID for, with selectAll option.
     * This method is essentially a preventative measure against possible timing issues caused by lag.
     * If selectAll is sent as true, if this component is a InputField and the InputField does not has focus and isEditable is true,
     * then all of the value from the InputField will be selected.
     *
     * @param componentID A String that represents the name of the component, as written in your script, that you want to set focus on.
     * @param selectAll   A boolean that specifies if all of the text in the selected component should be highlighted or not.
     * @$.methodtype Java
     * @$.scope global
     * @$.args @$.arg::WELLFORMCHECK[ Object componentID; The name of the component that the user wants to put focus on. ]
     * @$.args @$.arg::WELLFORMCHECK[ boolean selectAll; A boolean that defines whether to select the text in the specified component or not. ]
     * @$.return::WELLFORMCHECK[ focus(Object componentID, boolean selectAll); Focus is set on the specified component, and the specified text in the component is selected (if selectAll is set to true). ]
     */
    public void focus(Object componentID, boolean selectAll) throws SolarRobotException {
        autoRobot.runAction(new Focus(componentID.toString(), selectAll));
    }

    /**
     * This method will wait a certain amount of time for the popup of a specific component to appear.
     *
     * @param fieldID The ID of the component which the popup belongs to.
     * @$.methodtype Java
     * @$.scope global
     * @$.args @$.arg::WELLFORMCHECK[ Object fieldID; The ID of the field that the popup would originate from. ]
     * @$.return::WELLFORMCHECK[ waitForPopup(Object fieldID); Returns a table, if it appears, linked the field specified. ]
     */
    public MenuTable waitForPopup(Object fieldID) throws SolarRobotException {
        Wait w = new Wait(Wait.POPUP);
        w.setId(fieldID.toString());

        // A null result is an error, but a non-null result that is not a MenuTable returns null
        // instead of throwing.
        Object o = autoRobot.runAction(w);
        if (o == null) {
            throw new SolarRobotException("Cannot find input field popup: " + fieldID);
        }
        if (o instanceof MenuTable) {
            return (MenuTable) o;
        }

        return null;
    }

    /**
     * This method will wait a set amount of time for a dialog window to appear, and if the specified window appears it will return a new SolarRobot object (called subDialog)
     * which will interact with the appearing dialog.
     *
     * @param name The name of the dialog window for which we are waiting.
     * @$.methodtype Java
     * @$.scope global
     * @$.args @$.arg::WELLFORMCHECK[ Object name; The name of the dialog window. ]
     * @$.return::WELLFORMCHECK[ waitForDailog(Object name); If the specified dialog window appears, then a new SolarRobot object will be instantiated to interact with it. ]
     */
    public SolarRobot waitForDialog(Object name) throws SolarRobotException {
        Wait w = new Wait(Wait.DIALOG);
        w.setId(name.toString());
        // The cast fails with ClassCastException if the wait returns anything other than a
        // ContentPane.
        ContentPane c = (ContentPane) autoRobot.runAction(w);
        SolarRobot subDialog = new SolarRobot(c);
        return subDialog;
    }

    /**
     * Returns the window title for the top most window. So if you have a Perspective within a window, this method will return
     * the title of your Perspective NOT the title of the window containing the Perspective.
     *
     * @$.methodtype Java
     * @$.scope global
     * @$.returnscope @$.returnscopecomment[ global ]
     * @$.return::WELLFORMCHECK[ getWindowTitle()  The title of the current window as a String. ]
     * @$.returntype Java
     */
    public String getWindowTitle() {
        return autoRobot.getContentPane().getTitle();
    }

    /**
     * Closes the current window.
     *
     * @$.methodtype Java
     * @$.scope global
     * @$.note[ Note: This method has the same effect of having a user close the window using the close button. ]
     * @$.return::WELLFORMCHECK[ closeWindow() The current window of the screen, if possible. ]
     */
    public void closeWindow() {
        autoRobot.getContentPane().closeWindow();
    }

    /**
     * Returns whether the current window has any notes showing.
     *
     * @$.methodtype Java
     * @$.scope ENV
     * @$.returnscope @$.returnscopecomment[ ENV ]
     * @$.return::WELLFORMCHECK[ isContentNoteShowing() The boolean status for whether the notes are showing or not. ]
     */
    public boolean isContentNoteShowing() {
        return autoRobot.getContentPane().hasMessagesShowing();
    }

    /**
     * Closes any and/or all notes that are displayed by the current window.
     *
     * @$.returnscope @$.returnscopecomment[ ENV ]
     * @$.return::WELLFORMCHECK[ closeAllContentMessages() Closes any and all notes for the current window. ]
     */
    public void closeAllContentMessages() {
        autoRobot.getContentPane().closeAllMessages();
    }

    /**
     * This method will wait until a frame appears before continuing
     *
     * @$.methodtype Java
     * @$.returnscope @$.returnscopecomment[ ENV ]
     * @$.return::WELLFORMCHECK[ waitForFrame() Suspends the program until a screen has become open in the environment. ]
     */
    public void waitForFrame() throws SolarRobotException {
        autoRobot.runAction(new Wait(Wait.FRAME));
    }

    /**
     * This method sets time in between actions
     *
     * @$.methodtype Java
     * @$.scope global
     * @$.args @$.arg::WELLFORMCHECK[ int milisecs; An integer representing the time to wait in between sending keystrokes. ]
     * @$.returnscope @$.returnscopecomment[ global ]
     * @$.return::WELLFORMCHECK[ setActionInterval(milisecs) Sets the time to wait in between keystrokes being sent by SolarRobot. ]
     */
    public void setActionInterval(int milisecs) {
        autoRobot.setActionInterval(milisecs);
    }

    /**
     * This method will look for a menu and click it based on text
     *
     * @$.methodtype Java
     * @$.scope global
     * @$.args @$.arg::WELLFORMCHECK[ String menu; The name of the menu to click. ]
     * @$.note[ To descend into the sub-menus of the menu which is clicked, use a command such as myRobot.clickMenu("InitialMenu.SubMenu1.SubMenu2"), with the InitialMenu being the name as written in the name of the first menu, and SubMenu1 being the name of the submenu located in the InitialMenu. SubMenu2 would be accessible through SubMenu1. ]
     * @$.returnscope @$.returnscopecomment[ global ]
     * @$.return::WELLFORMCHECK[ clickMenu(String menu) Sends a click to the specified menu, and all given submenus if they exist. ]
     */
    public void clickMenu(String menu) throws SolarRobotException {
        autoRobot.runAction(new Menu(menu));
    }

    /**
     * This method will send a left click to the component specified by componentID
     *
     * @param componentID        String A String that represents the name of the component, as written in your script, that you will send a left click to.
     * @param modifier           String A String that specifies a modifier key (such as shift or control) that will be pressed along with the mouse click.
     * @param clearMousePosition boolean A boolean that determines either if the robot's mouse cursor should be moved to a position which is known relative to the origin of the component being used, or if you want the robot to simply click the method with the mouse.
     * @$.methodtype Java
     * @$.scope global
     * @$.args @$.arg::WELLFORMCHECK[ String componentID; The name of the component on which to click, as written in your script. ]
     * @$.args @$.arg::WELLFORMCHECK[ String modifier; A modifier key (like shift or control) that you want to be held down while clicking on the component. ]
     * @$.args @$.arg::WELLFORMCHECK[ boolean clearMousePosition; A boolean that defines whether the mouse cursor should be moved to the site of the designated component. ]
     * @$.return::WELLFORMCHECK[ leftClickComponent(String componentID, String modifier, boolean clearMousePosition) Clicks on the specified component. ]
     */
    public void leftClickComponent(String componentID, String modifier, boolean clearMousePosition) throws SolarRobotException {
        // 1002: press, 1001: click
        Mouse m = new Mouse(Mouse.LEFT_MOUSE, Mouse.MOUSE_MOVE);

        m.setClearPosition(clearMousePosition);
        m.setComponentID(componentID);
        autoRobot.runAction(m);

        m.setModifier(modifier);
        m.setActionType(Mouse.MOUSE_CLICK);
        autoRobot.runAction(m);
    }

    /**
     * This method will send a left click to the component specified by componentID.
     *
     * @param componentID String A String that represents the name of the component, as written in your script, that you will send a left click to.
     * @$.methodtype Java
     * @$.scope global
     * @$.args @$.arg::WELLFORMCHECK[ String componentID; The name of the component on which to click, as written in your script. ]
     * @$.return::WELLFORMCHECK[ leftClickComponent(String componentID, String modifier, boolean clearMousePosition) Clicks on the specified component. ]
     */
    public void leftClickComponent(String componentID) throws SolarRobotException {
        // 1002: press, 1001: click
        Mouse m = new Mouse(Mouse.LEFT_MOUSE, Mouse.MOUSE_MOVE);
        m.setComponentID(componentID);
        autoRobot.runAction(m);

        m.setActionType(Mouse.MOUSE_CLICK);
        autoRobot.runAction(m);
    }

    /**
     * This method will look for a right click menu of a component, and click the item specified by 'menu'.
     *
     * @param componentID The name of the component that will be right-clicked on, as listed in your script. Must be in quotes.
     * @param menu        The name of the menu that will be clicked on, as listed in the menu. Must be in quotes.
     * @$.methodtype Java
     * @$.scope global
     * @$.args @$.arg::WELLFORMCHECK[ Object componentID; The name of the component on which you want to right-click. ]
     * @$.args @$.arg::WELLFORMCHECK[ Object menu; The name of the menu item to be clicked on, as written in the right-click menu. ]
     * @$.return::WELLFORMCHECK[ rightClickMenu(Object componentID, Object menu) Right-clicks on the specified component, and clicks the specified menu item. ]
     */
    public void rightClickMenu(String componentID, String menu) throws SolarRobotException {
        PopMenu pop = new PopMenu(componentID, menu);
        autoRobot.runAction(pop);
    }

    /**
     * This method will right click a specific cell on a table.
     *
     * @param tableID The name of the table, as written in the script, that is being right-clicked on. Must be in quotes.
     * @param menu    The menu item that is clicked on after the right click. Must be in quotes.
     * @param row     The row of the cell that will be right clicked.
     * @param col     The column of the cell that will be right clicked.
     * @$.methodtype Java
     * @$.scope global
     * @$.args @$.arg::WELLFORMCHECK[ Object componentID; The ID of the table that contains the cell that will be right-clicked. ]
     * @$.args @$.arg::WELLFORMCHECK[ Object menu; The menu item that will be selected after the right-click. ]
     * @$.args @$.arg::WELLFORMCHECK[ int row; The row of the cell to be right-clicked. ]
     * @$.args @$.arg::WELLFORMCHECK[ int col; The column of the cell to be right-clicked. ]
     * @$.return::WELLFORMCHECK[ rightClickTableMenu(Object componentID, Object menu, int row, int col) Right-clicks on the specified cell of the specified table. ]
     */
    public void rightClickTableMenu(String tableID, String menu, int row, int col) throws SolarRobotException {
        TablePopMenu pop = new TablePopMenu(tableID, menu, row, col);
        autoRobot.runAction(pop);
    }

    /**
     * This method will wait until the current window is closed.
     *
     * @$.methodtype Java
     * @$.scope global
     * @$.note[ Note: This method will freeze the script until the user manually closes the window for which this method is called. ]
     * @$.returnscope @$.returnscopecomment[ global ]
     * @$.return::WELLFORMCHECK[ waitForClose() The execution of the script will not continue until the window that has had this method called is closed. ]
     */
    public void waitForClose() throws SolarRobotException {
        autoRobot.runAction(new Wait(Wait.CLOSE_WINDOW));
    }

    /**
     * This method will wait until a new window, after having something done to it to get it to open, appears and then returns a new SolarRobot object to interact with it.
     *
     * @param windowID The name of the popup window, which needs to be in quotes.
     * @$.methodtype Java
     * @$.return::WELLFORMCHECK[ waitForWindow(String windowID); A SolarRobot object that will be used to interact with the new window. ]
     * @$.returntype Java
     */
    public SolarRobot waitForWindow(String windowID) throws SolarRobotException {
        Wait w = new Wait(Wait.OPEN_WINDOW);
        w.setId(windowID);
        // The cast fails with ClassCastException if the wait returns anything other than a
        // ContentPane.
        ContentPane c = (ContentPane) autoRobot.runAction(w);
        SolarRobot robot = new SolarRobot(c);
        return robot;
    }

    /**
     * This method will wait until the frame takes focus
     *
     * @$.methodtype Java
     * @$.scope global
     * @$.returnscope @$.returnscopecomment[ global ]
     * @$.return::WELLFORMCHECK[ waitForFrameFocus() Suspends the program until the frame takes focus. ]
     */
    public void waitForFrameFocus() throws SolarRobotException {
        autoRobot.runAction(new Wait(Wait.FRAME_HAS_FOCUS));
    }

    /**
     * This method makes the robot take a screen shot for debugging purposes
     * the screenshots will be several MB in size so only use when creating the script
     *
     * @param debug Should we enable debugging mode in the robot?
     * @$.methodtype Java
     * @$.scope global
     * @$.returnscope @$.returnscopecomment[ global ]
     * @$.return::WELLFORMCHECK[ setDebug(boolean debug) Enables or disables debugging mode for SolarRobot. ]
     */
    public void setDebug(boolean debug) {
        autoRobot.setDebug(debug);
    }

    /**
     * This method will return the value of the component by the given component ID
     *
     * @param componentID The ID of the component of the value to be returned.
     * @$.methodtype Java
     * @$.scope global
     * @$.args @$.arg::WELLFORMCHECK[ String componentID; The ID of the component, as defined in your script, for which you want to see the value. ]
     * @$.return::WELLFORMCHECK[ FieldValue getComponentValue(String componentID) FieldValue object that contains the value of the component specified ]
     */
    public FieldValue getComponentValue(String componentID) throws SolarRobotException {
        Value v = new Value(componentID);
        return (FieldValue) autoRobot.runAction(v);
    }

    /**
     * This method will return the component.
     *
     * @param componentID String The ID of the component that the user wants to return as a Component object.
     * @$.methodtype Java
     * @$.scope global
     * @$.args @$.arg::WELLFORMCHECK[ String componentID; The ID of the component that you want to return as a Component object. ]
     * @$.return::WELLFORMCHECK[ getComponent(String componentID) Returns a Component object of the specified component. ]
     * @$.returntype Java
     */
    public Component getComponent(String componentID) throws SolarRobotException {

        // Searches the pane this robot was built with directly, without going through an action.
        Component comp = AutomationTools.findComponent(container, componentID);

        if (comp == null) {
            throw new SolarRobotException("Can't find component " + componentID);
        } else {
            return comp;
        }
    }

    /**
     * This method will return the value of a specific cell in a table
     *
     * @param tableID The ID of the table that contains the cell (as defined in your script). Must be in quotes.
     * @param ud_view The user defined view that will be used for the operation.
     * @param row     The row of the cell to be returned.
     * @param col     The column of the cell to be returned.
     * @$.methodtype Java
     * @$.scope global
     * @$.args @$.arg::WELLFORMCHECK[ String tableID; The ID of the table that contains the cell. ]
     * @$.args @$.arg::WELLFORMCHECK[ String ud_view; The user-defined view that will be used. ]
     * @$.args @$.arg::WELLFORMCHECK[ int row; The row on which to return from. ]
     * @$.args @$.arg::WELLFORMCHECK[ int col; The column on which to return from. ]
     * @$.return::WELLFORMCHECK[ getTableCellValue(String tableID, String ud_view, int row, int col) Returns a FieldValue object of the specified cell. ]
     */
    public FieldValue getTableCellValue(String tableID, String ud_view, int row, int col) throws SolarRobotException {
        TableValue tv = new TableValue(tableID, ud_view, row, col);
        return (FieldValue) autoRobot.runAction(tv);
    }

    /**
     * This method will return the value of a specific cell within a table.
     *
     * @param tableID The ID of the table the user wants to get a value from. Must be in quotes.
     * @param view    The view of the cell the uses want to return.
     * @param row     The row of the cell in the table the uses want to return.
     * @param col     The column of the cell in the table the uses want to return.
     * @$.methodtype Java
     * @$.scope global
     * @$.args @$.arg::WELLFORMCHECK[ String tableID; The ID of the table that contains the cell. ]
     * @$.args @$.arg::WELLFORMCHECK[ int view; The view to use, as defined in your script. ]
     * @$.args @$.arg::WELLFORMCHECK[ int row; The row on which to return from. ]
     * @$.args @$.arg::WELLFORMCHECK[ int col; The column on which to return from. ]
     * @$.return::WELLFORMCHECK[ getTableCellValue(String tableID, String ud_view, int row, int col) Returns a FieldValue object of the specified cell. ]
     */
    public FieldValue getTableCellValue(String tableID, int view, int row, int col) throws SolarRobotException {
        TableValue tv = new TableValue(tableID, view, row, col);
        return (FieldValue) autoRobot.runAction(tv);
    }

    /**
     * This method will return the value of a specific cell in a table.
     *
     * @param tableID The ID of the table the user wants to get a value from. Must be in quotes.
     * @param row     The row of the cell in the table the uses want to return.
     * @param col     The column of the cell in the table the uses want to return.
     * @$.methodtype Java
     * @$.scope global
     * @$.args @$.arg::WELLFORMCHECK[ String tableID; The ID of the table that contains the cell. ]
     * @$.args @$.arg::WELLFORMCHECK[ int row; The row on which to return from. ]
     * @$.args @$.arg::WELLFORMCHECK[ int col; The column on which to return from. ]
     * @$.return::WELLFORMCHECK[ getTableCellValue(String tableID, String ud_view, int row, int col) Returns a FieldValue object of the specified cell. ]
     */
    public FieldValue getTableCellValue(String tableID, int row, int col) throws SolarRobotException {
        TableValue tv = new TableValue(tableID, row, col);
        return (FieldValue) autoRobot.runAction(tv);
    }

    /**
     * This method will return the length of the table specified by tableID.
     *
     * @param tableID The ID of the table that the user wants to select the length of. Must be in quotes.
     * @$.methodtype Java
     * @$.scope global
     * @$.args @$.arg::WELLFORMCHECK[ String tableID; The ID of the table that the user wants to get the length of. ]
     * @$.return::WELLFORMCHECK[ getTableLength(String tableID) The length, as an int, of the table specified by the user. ]
     * @$.returntype Java
     */
    public int getTableLength(String tableID) throws SolarRobotException {
        // The row count is only known once the action has found the table. If the table is empty,
        // the select fails and throws before the count is returned.
        SelectTable st = new SelectTable(tableID);
        autoRobot.runAction(st);
        return st.getRowCount();
    }

    /**
     * This method will return the value of a specific row in a list.
     *
     * @param listID The ID of the list you want to return the value of.
     * @param row    The row that will be returned.
     * @$.methodtype Java
     * @$.scope global
     * @$.args @$.arg::WELLFORMCHECK[ String listID; The ID of the list that contains the row. ]
     * @$.args @$.arg::WELLFORMCHECK[ int  row; The row that will be returned. ]
     * @$.return::WELLFORMCHECK[ getListCellValue(String listID, int row) The value of the row defined by the user. ]
     */
    public FieldValue getListCellValue(String listID, int row) throws SolarRobotException {
        ListValue lv = new ListValue(listID, row);
        return (FieldValue) autoRobot.runAction(lv);
    }

    /**
     * This method will return the total busy time as a long.
     *
     * @$.methodtype Java
     * @$.scope ENV
     * @$.returnscope @$.returnscopecomment[ ENV ]
     * @$.return::WELLFORMCHECK[ getTotalBusyTime() The busy time of the system. ]
     * @$.returntype Java
     */
    public long getTotalBusyTime() {
        return autoRobot.getTotalBusyTime();
    }

    /**
     * This method will move the mouse to the indicated x,y coordinates.
     *
     * @param x the x coordinate
     * @param y the y coordinate
     * @$.methodtype Java
     * @$.scope ENV
     * @$.returnscope @$.returnscopecomment[ ENV ]
     * @$.return::WELLFORMCHECK[ moveMouse(int int x, int y) Moves the mouse's location to the specified x, y coordinate ]
     */
    public void moveMouse(int x, int y) {
        autoRobot.moveMouse(x, y);
    }
}
