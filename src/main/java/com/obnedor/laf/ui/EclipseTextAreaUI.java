/*
 * Provides a text area delegate with a custom caret. For text areas that declare a column count,
 * it also supplies an editor kit whose views wrap lines at that many characters. getEditorKit
 * returns a FixedCharEditorKit, whose factory builds a FixedCharView for every element. That view
 * breaks each line at the last whitespace within the column limit, and takes its preferred width
 * from the width of 'M'. installUI sets the caret margin from UIManager's "Caret.width", then from
 * the component's "caretWidth" client property.
 */
package com.obnedor.laf.ui;

import java.awt.FontMetrics;

import javax.swing.JComponent;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicTextAreaUI;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.EditorKit;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.Segment;
import javax.swing.text.StyledEditorKit;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.text.WrappedPlainView;

public class EclipseTextAreaUI extends BasicTextAreaUI {
	private int caretMargin = 1;

	protected Caret createCaret() {
		return new EclipseTextUI.EclipseCaret();
	}
	
	public static ComponentUI createUI(JComponent c) {
		return new EclipseTextAreaUI();
	}

	@Override
	public EditorKit getEditorKit(JTextComponent tc) {
		boolean isFixedWidthWrapping = false;
		
		// Only a JTextArea with a positive column count gets the fixed-width kit. Every other
		// component gets the default kit.
		if(tc instanceof JTextArea && ((JTextArea)tc).getColumns() > 0) {		
			isFixedWidthWrapping = true;
		}
		
		if(tc instanceof JTextArea && isFixedWidthWrapping) {
			// A new kit is returned on each call, bound to this text area.
			return new FixedCharEditorKit((JTextArea)tc);
		}

        return super.getEditorKit(tc);
	}

	/**
	 * The client property overrides the UIManager value, and a missing or negative result falls
	 * back to 1. For example, a Caret.width of 2 with no client property gives 2, while a
	 * caretWidth of -3 gives 1.
	 */
	public void installUI(JComponent c) {
        if (c instanceof JTextComponent) {
            caretMargin = -1;
            Object property = UIManager.get("Caret.width");
            if (property instanceof Number) {
                caretMargin = ((Number)property).intValue();
            }
            property = c.getClientProperty("caretWidth");
            if (property instanceof Number) {
                caretMargin = ((Number)property).intValue();
            }
            if (caretMargin < 0) {
                caretMargin = 1;
            }
        }
        super.installUI(c);
    }

    public int getCaretMargin() {
        return caretMargin;
    }

    public static class FixedCharEditorKit extends StyledEditorKit {
		private static final long serialVersionUID = 1L;
		
		private JTextArea editor;

		public FixedCharEditorKit(JTextArea editor) {
			super();
			this.editor = editor;
		}
		
		public ViewFactory getViewFactory() {
			// Each call builds a new factory, but all its views share the same text area.
			return new FixedCharViewFactory(editor);
		}
	}
	
    public static class FixedCharViewFactory implements ViewFactory {
        private JTextArea editor;

        public FixedCharViewFactory(JTextArea editor) {
            super();
            this.editor = editor;
        }

        public View create(Element elem) {
            // Every element gets the same view type, whatever kind of element it is.
            return new FixedCharView(elem, editor);
        }
    }
	
    public static class FixedCharView extends WrappedPlainView {     
    	private JTextArea editor;
        public FixedCharView(Element elem, JTextArea editor) {
            // The true flag turns on word wrapping in WrappedPlainView.
            super(elem, true);
            this.editor = editor;
        }
        
        @Override
        protected int calculateBreakPosition(int start, int end) {
 	       int maxCharsPerLine = editor.getColumns();
 	       boolean wordWrap = editor.getLineWrap();
 	 
 	       // When wrapping is off or no columns are set, the default width-based break logic
 	       // applies.
 	       if (!wordWrap || maxCharsPerLine <= 0) {
 	           return super.calculateBreakPosition(start, end);
 	       }
 	 
 	       // default adjusted end (easy case)
 	       int adjustedEnd = start + maxCharsPerLine;
 	       // For example, with start 10, 20 columns and end 25, adjustedEnd is 30, which is past
 	       // 25, so the whole remainder fits and 25 is returned.
 	       if (adjustedEnd >= end) {
 	           // capacity > remaining
 	           return end;
 	       }
 	 
 	       // breaking naively would split a word -> get some more info
 	       Segment segment = getLineBuffer();
 	       try {
 	           // The text from start to end is copied into WrappedPlainView's shared line buffer,
 	           // so segment indexes are relative to start.
 	           this.getDocument().getText(start, end - start, segment);
 	           int endOfWord = findEndOfPreviousWord(segment, maxCharsPerLine);
 	           // no whitespace found: break at the column limit
 	           if (endOfWord < 0) {
 	               return adjustedEnd;
 	           }
 	           // Adding 1 keeps the whitespace on the current line. With start 10 and whitespace
 	           // at segment index 15, the line breaks at 26.
 	           return endOfWord + start + 1;
 	       } catch (BadLocationException e) {
 	       }
 	       // If the text cannot be read, end is returned, so this range gets no break.
 	       return end;
	    }

        private int findEndOfPreviousWord(Segment segment, int maxCharsPerLine) {
    	    // The scan starts at index maxCharsPerLine, one past the last character that fits, so
    	    // whitespace exactly at the limit is accepted. The clamp to count - 1 covers short
    	    // segments, and -1 is returned when no whitespace is found.
    	    int i = Math.min(segment.count - 1, maxCharsPerLine);
    	    for (; i >= 0; i--) {
    	        if (Character.isWhitespace(segment.charAt(i))) {
    	            break;
    	        }
    	    }
    	    return i;
    	}
        
        public float getPreferredSpan(int axis) {
    	    // The Y axis, and the X axis without fixed-width wrapping, defer to WrappedPlainView.
    	    if (axis == X_AXIS) {
    	       int maxCharsPerLine = editor.getColumns();
    	       boolean wordWrap = editor.getLineWrap();
    	 
    	       if (wordWrap && maxCharsPerLine > 0) {
    	           FontMetrics fm = getContainer().getFontMetrics(getContainer().getFont());
    	           // The width is columns plus half a character times the width of 'M'. For
    	           // example, 'M' at 9 pixels with 40 columns gives 364.5.
    	           return fm.charWidth('M') * (maxCharsPerLine + 0.5f);
    	           // FIXME allow string specification for representative char
    	       }
    	    }
    	    return super.getPreferredSpan(axis);
    	}
	}
}
