/*
 * Holds one hot key's settings as strings. hotKeyXY and hotKeyPos each hold two "~"-separated
 * numbers, which the getters parse on every call: hotKeyXY yields x then y, and hotKeyPos yields
 * the length then the character position.
 */
package com.obnedor.userdefined;

import com.obnedor.Tools;

public class UDHotKey
{
    private String hotKeyXY = "";
    private String hotKeyPos = "";
    private String hotKeyScreen = "";
    private String hotKeyPassID = "";
    private String hotKeyChar = "";

    public UDHotKey()
    {
    }

    public String getHotKeyPassID() {
        return hotKeyPassID;
    }

    public void setHotKeyPassID(String hotKeyPassID) {
        this.hotKeyPassID = hotKeyPassID;
    }

    public String getHotKeyPos() {
        return hotKeyPos;
    }

    public void setHotKeyPos(String hotKeyPos) {
        this.hotKeyPos = hotKeyPos;
    }

    public String getHotKeyScreen() {
        return hotKeyScreen;
    }

    public void setHotKeyScreen(String hotKeyScreen) {
        this.hotKeyScreen = hotKeyScreen;
    }

    public String getHotKeyXY() {
        return hotKeyXY;
    }

    public void setHotKeyXY(String hotKeyXY) {
        this.hotKeyXY = hotKeyXY;
    }

    /**
     * Reads the second part of hotKeyPos, so "4~2" gives 2.
     */
    public int getHotkeyCharPosition() {
        return Tools.uniInt(Tools.field(hotKeyPos, "~", 2));
    }

    public int getHotKeyLength() {
        return Tools.uniInt(Tools.field(hotKeyPos, "~", 1));
    }

    public int getHotKeyX() {
        return Tools.uniInt(Tools.field(hotKeyXY, "~", 1));
    }

    public int getHotKeyY() {
        return Tools.uniInt(Tools.field(hotKeyXY, "~", 2));
    }

    public String getHotKeyChar() {
        return hotKeyChar;
    }

    public void setHotKeyChar(String hotKeyChar) {
        this.hotKeyChar = hotKeyChar;
    }

    /**
     * True only when the XY, position and character strings are all non-empty; the screen and pass
     * ID are not checked.
     */
    public boolean hotKeyExists() {
        return !hotKeyXY.toString().equals("") && !hotKeyPos.toString().equals("") && !hotKeyChar.toString().equals("");

    }

}
