/*
 * Renders an EclipseTable as HTML text by overriding the TableDataParser hooks, each of which
 * appends one piece of markup to a shared StringBuffer. The pieces nest correctly only if they are
 * called in order: table start, header start, header cells, header end, body start, then a start,
 * cells and end for each row, and finally table end. Header and body cell text is written into the
 * markup as given.
 */
package com.obnedor.table;

import com.obnedor.Tools;

import java.awt.Color;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.SystemFlavorMap;

/**
 * A TableDataParser to format the EclipseTable into the HTML table format
 */
public class HTMLTableDataParser extends TableDataParser {
    /**
     * Constructs a new HTMLTableDataParser object.
     *
     * @param table
     *        The EclipseTable to parse.
     */
    public HTMLTableDataParser(EclipseTable table, boolean use_selection) {
        super(table, use_selection);
    }

    /**
     * Returns the first DataFlavor this parser supports.
     *
     * @return The supported DataFlavor.
     */
    public DataFlavor getDataFlavor() {
        // Comes from the platform flavor map's entry for the native "HTML Format", so it is null
        // when no such native is mapped.
        return data_flavor;
    }

    @Override
    protected void appendTableStartFlag(StringBuffer buffer) {
        buffer.append("<HTML><BODY><TABLE><!--Start Fragment-->");
    }

    @Override
    protected void appendHeaderStartFlag(StringBuffer buffer) {
        buffer.append("<THEAD>\n<TR>");
    }

    @Override
    protected void appendHeaderCell(int col, int width, String data, StringBuffer buffer) {
        buffer.append("<TH WIDTH=\"").append(width).append("\">").append(data).append("</TH>");
    }

    @Override
    protected void appendHeaderEndFlag(StringBuffer buffer) {
        buffer.append("</TR>\n</THEAD>\n");
    }

    @Override
    protected void appendBodyStartFlag(StringBuffer buffer) {
        buffer.append("<TBODY>\n");
    }

    @Override
    protected void appendBodyRowStartFlag(int row, StringBuffer buffer) {
        // Row numbers here are one above the index getRowColor takes, so row 1 reads the colour at
        // index 0.
        Color color = table.getRowColor(row - 1);
        if (color != null) {
            buffer.append("<TR BGCOLOR=\"").append(Tools.colorToHexString(color)).append("\">");
        }
        else {
            buffer.append("<TR>");
        }
    }

    @Override
    protected void appendBodyCell(int row, int col, String data, StringBuffer buffer) {
        buffer.append("<TD>").append(data).append("</TD>");
    }

    @Override
    protected void appendBodyRowEndFlag(int row, StringBuffer buffer) {
        buffer.append("</TR>\n");
    }

    @Override
    protected void appendTableEndFlag(StringBuffer buffer) {
        // Also closes TBODY, because no separate body-end hook writes it.
        buffer.append("</TBODY><!--End Fragment--></TABLE></BODY></HTML>\n");
    }

    /**
     * The data flavor this parser supports.
     */
    private static final DataFlavor data_flavor = SystemFlavorMap.getDefaultFlavorMap().getFlavorsForNatives(null).get("HTML Format");
}
