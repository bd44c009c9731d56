/*
 * Builds a text skeleton of a phantom subroutine from rows of window input definitions and shows
 * it in a scrollable text area with copy and OK buttons. The static generateSkeletonCode produces
 * the string. The constructor stores it, and frameOpened places it in the text area. The first
 * generated line is the argument header, which the copy-arguments button copies on its own. The
 * conversion helpers translate user-facing labels into conversion codes and pass unknown labels
 * through unchanged.
 */
package com.obnedor.userdefined.content;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.text.BadLocationException;

/** 
 * Generates OO Skeleton code based on a dynamic array of user inputs, and presents 
 * it in a window with buttons to copy all to clipboard, copy arguments to clipboard, and OK.
 */
@SuppressWarnings("serial")
public class SkeletonCodeBuilder extends ContentPane {
	private JTextArea codeWindow;
	private String code;
	private EButton copyArgsButton, copyAllButton, okButton;
	
	private static final String LINE_BREAK = "\n";
	/**
	 * Each generated code line starts with a newline followed by ten spaces of indentation.
	 */
	private static final String SPACES = LINE_BREAK + "          ";
	/**
	 * Starts with a newline, so each appended separator begins its own line.
	 */
	private static final String SEPARATOR = LINE_BREAK + "*-------------------------------------------------------------------------*";
	private static final String CONV_COMMENT = SPACES + "* --- Convert parameters for display --- *";
	
	public SkeletonCodeBuilder(String code, String routine) {
		super("Phantom Code Framework - " + routine);
		this.code = code;
	}
	
	@Override
	public void initContent() {
		codeWindow = new JTextArea();
		codeWindow.setFont(new Font("Courier New", Font.PLAIN, 12));
		
		setLayout(new BorderLayout());
		JScrollPane pane = new JScrollPane(codeWindow);
		pane.setPreferredSize(new Dimension(800, 600));
		add(pane, BorderLayout.CENTER);
		
		JPanel buttonPanel = new JPanel(new FlowLayout());
		copyArgsButton = new EButton("copy~args", "Copy Arguments To Clipboard", 'C', this);
		copyAllButton = new EButton("copy~all", "Copy All To Clipboard", 'A', this);
		okButton = new EButton("ok~button", "OK", 'O', this);
		buttonPanel.add(copyArgsButton);
		buttonPanel.add(copyAllButton);
		buttonPanel.add(okButton);
		
		add(buttonPanel, BorderLayout.SOUTH);
	}
	
	@Override
	public void frameOpened(EclipseFrameEvent evt) {
		// The text is set only here, so the code passed to the constructor is what appears when
		// the frame opens.
		codeWindow.setText(code);
	}
	
	@Override
	public void actionPerformed(ActionEvent evt) {
		Object src = evt.getSource();
		if (src == copyAllButton) {
			codeWindow.selectAll();
			copySelectionToClipboard();
		} else if (src == copyArgsButton) {
			try {
				int end_of_line = codeWindow.getLineEndOffset(0);
				codeWindow.select(0, end_of_line);
				copySelectionToClipboard();
			} catch (BadLocationException ble) {
				EclipseOptionPane.showErrorMessage("no~code", this, "No arguments found to copy to the clipboard!");
			}
		} else if (src == okButton) {
			closeWindow();
		}
	}
	
	/**
	 * The StringSelection is both the clipboard contents and its owner. Selecting (0,0) afterwards
	 * clears the highlight that selectAll or select left behind.
	 */
	private void copySelectionToClipboard() {
		String selection = codeWindow.getSelectedText();
		StringSelection data = new StringSelection(selection);
		Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		clipboard.setContents(data, data);
		codeWindow.select(0, 0);
	}
	
	/**
	 * Generates OO Phantom code skeleton from a list of inputs and returns it.
	 * @param routine_name - Name of the phantom subroutine shown in the generated header.
	 * @param input_data - Rows of window inputs; each parameter is added to the generated code.
	 * @param SelectionType - REQUIRED. Unique identifier for the f.suite selection screen to
	 *                        populate in the OO skeleton frame.
	 */
	public static String generateSkeletonCode(String routine_name, EDynArray input_data, String SelectionType) {
		String code = "";
		String header = "          PH.ARGS DRPT";
		EDynArray addl_params = new EDynArray();
		int param_ct = 0;
		// The loop stops at dcount() - 1, so the last row of input_data is never read. Separator
		// rows are skipped, and rows whose field 12 is empty add no parameter.
		for (int row = 1; row <= input_data.dcount() - 1; row++) {
			String type = input_data.toString(row, 1, 1);
			if (type.equals("Separator")) continue;
			
			String parameter = input_data.toString(row, 12, 1);
			if (!parameter.isEmpty()) {
				param_ct++;
				// From the 15th parameter on, values are passed inside ADDL.DATA
				if (param_ct == 15) {
					addl_params.append(parameter);
					header = header + ",ADDL.DATA";
				} else if (param_ct >= 15) {
					addl_params.append(parameter);
				} else {
					header = header + "," + parameter;
				}
			}
		}
		
		code = header + LINE_BREAK + LINE_BREAK;
		code = code + "*** Subroutine - " + routine_name;
		code = code + SEPARATOR;
		code = code + LINE_BREAK + "*** Replace with Description";
		code = code + SEPARATOR;
		code = code + LINE_BREAK + "*** Parameter Definitions";
		// The comparison ignores case, so "NONE" also leaves out the selection-options line.
		if (!SelectionType.equalsIgnoreCase("none")) {
			code = code + LINE_BREAK;
			code = code + "*** FITEM - Selection Options (" + SelectionType + " )";
		}
		code = code + SEPARATOR + LINE_BREAK;
		
		if (addl_params.dcount() > 0) {
			code = code + SPACES + "* Pull out parameters from ADDL.DATA";
		}
		// Each extra parameter is unpacked in order. The 15th becomes "X = ADDL.DATA<1,1>" and the
		// 16th "Y = ADDL.DATA<1,2>".
		for (int ct = 1; ct <= addl_params.dcount(); ct++) {
			String parameter = addl_params.toString(ct);
			code = code + SPACES + parameter + " = ADDL.DATA<1," + ct + ">";
		}
		code = code + LINE_BREAK;
		
		// Ensures the conversion heading is written once, just before the first parameter that
		// needs a conversion block.
		boolean conv_comment_added = false;
		for (int row = 1; row <= input_data.dcount() - 1; row++) {
			String parameter = input_data.toString(row, 12, 1);
			String type = input_data.toString(row, 1, 1);
			String prompt = input_data.toString(row, 2, 1);
			String conversion = input_data.toString(row, 6, 1);
			boolean multi = Tools.uniBoolean(input_data.toString(row, 9, 1));
			
			if (!parameter.isEmpty()) { 
				// Only Branch, Date, Yes/No, String with a conversion or the multi flag, and
				// Number with a conversion produce code. Every other type, including separators,
				// adds nothing here.
				if (type.equals("Branch")) {
					if (!conv_comment_added) {
						conv_comment_added = true;
						code = code + CONV_COMMENT;
					}
					code = code + SPACES + "* " + prompt;
					// The display value is taken from <1,2> before the parameter is overwritten
					// with <1,1>, which matches the two-part value a branch field produces.
					code = code + SPACES + parameter + ".DISP = " + parameter + "<1,2>";
					code = code + SPACES + parameter + " = " + parameter + "<1,1>";
					code = code + LINE_BREAK;
				} else if (type.equals("Date")) {
					if (!conv_comment_added) {
						conv_comment_added = true;
						code = code + CONV_COMMENT;
					}
					code = code + SPACES + "* " + prompt;
					code = code + SPACES + "TMP.DT = REALDATE(" + parameter + ")";
					code = code + SPACES + parameter + ".DISP = OCONV(TMP.DT,\"D4/\")";
					code = code + LINE_BREAK;
				} else if (type.equals("String") && (!conversion.isEmpty() || multi)) {
					if (!conv_comment_added) {
						conv_comment_added = true;
						code = code + CONV_COMMENT;
					}
					code = code + SPACES + "* " + prompt;
					String conv_function = "OCONV";
					// Multi-valued strings use OCONVS and first reassign the parameter to RAISE of
					// its <1,1> value. The display line is written only when a conversion is set.
					if (multi) {
						conv_function = "OCONVS";
						code = code + SPACES + parameter + " = RAISE(" + parameter + "<1,1>)";
					}
					if (!conversion.isEmpty()) {
						code = code + SPACES + parameter + ".DISP = " + conv_function + "(" + parameter 
							 + ",\"" + getRealConversion(conversion) + "\")";
					}
					code = code + LINE_BREAK;
				} else if (type.equals("Number") && !conversion.isEmpty()) {
					if (!conv_comment_added) {
						conv_comment_added = true;
						code = code + CONV_COMMENT;
					}
					code = code + SPACES + "* " + prompt;
					// "MR" is prefixed to the translated conversion, so a Number with conversion
					// "2" yields "MR2".
					code = code + SPACES + parameter + ".DISP = OCONV(" + parameter + ",\"MR" 
						+ getRealConversion(conversion) + "\")";
					code = code + LINE_BREAK;
				} else if (type.equals("Yes/No")) {
					if (!conv_comment_added) {
						conv_comment_added = true;
						code = code + CONV_COMMENT;
					}
					code = code + SPACES + "* " + prompt;
					code = code + SPACES + "IF (" + parameter + " = \"1\") THEN " + parameter + " = YES ELSE " + parameter + " = NO";
				}
			}
		}
		
		return code;
	}
	
	/**
	 * Maps a validation label to its code. Sell Group and Buy Group map to the same value, and
	 * unlisted labels are returned unchanged.
	 */
	public static String getRealValidation(String validation) {
		if (validation.equals("Customer")) {
			return "S:VERF.CUS.ID";
		} else if (validation.equals("Vendor")) {
			return "S:VERF.VEN.ID";
		} else if (validation.equals("Product")) {
			return "S:VERF.PRD.ID";
		} else if (validation.equals("Price Line")) {
			return "PRICE.LINE";
		} else if (validation.equals("Buy Line")) {
			return "S:VERF.BLNE.ID";
		} else if (validation.equals("Sell Group")) {
			return "PRICE-GRP,1";
		} else if (validation.equals("Buy Group")) {
			return "PRICE-GRP,1";
		} else if (validation.equals("User")) {
			return "S:VERF.USER.ID";
		} else {
			return validation;
		}
	}
	
	/**
	 * Maps a conversion label to its code. Any label not listed, such as a literal code, is
	 * returned as given.
	 */
	public static String getRealConversion(String conversion) {
		if (conversion.equals("Entity Desc")) {
			return "TENTITY;X;1;1";
		} else if (conversion.equals("Product Desc")) {
			return "TPRODUCT;X;1;1";
		} else if (conversion.equals("Price Line Desc")) {
			return "TPRICE.LINE;X;1;1";
		} else if (conversion.equals("Buy Line Desc")) {
			return "TBUY.LINE;X;1;1";
		} else if (conversion.equals("User Name")) {
			return "TINITIALS;X;3;3";
		} else if (conversion.equals("Upper Case")) {
			return "MCU";
		} else if (conversion.equals("Lower Case")) {
			return "MCL";
		} else {
			return conversion;
		}
	}
}
