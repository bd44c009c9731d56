/*
 * Contract for the component that does the editing inside an InputField. It exposes the text,
 * document, caret, focus, border, colour, font and listener calls of a Swing text component, plus
 * a link back to the owning field. Code that holds only the focus owner uses getInputField to
 * reach the field.
 */
package com.obnedor.inputs;

import com.obnedor.EComponent;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;

import javax.swing.InputVerifier;
import javax.swing.border.Border;
import javax.swing.text.Document;

public interface InputFieldEditor extends EComponent {
	
	public Component getEditorComponent();
	/**
	 * This back-link is how InputValidationTools gets from the keyboard focus owner to the field
	 * it validates.
	 */
	public InputField getInputField();
	public void setText(String value);
	public String getText();
	public void setInputVerifier(InputVerifier verifier);
	public void setFont(Font font);
	public Font getFont();
	public void setForeground(Color foregroundColor);
	public Color getForeground();
	public void setBackground(Color backgroundColor);
	public Color getBackground();
	public void setEnabled(boolean enabled);
	public void requestFocus();
	public boolean requestFocus(boolean temporary);
	public boolean requestFocusInWindow(); 
	public void transferFocus();
	public boolean hasFocus();
	public void setNextFocusableComponent(Component aComponent);
	public Component getNextFocusableComponent();
	public Border getBorder();
	public void setBorder(Border aBorder);
	public void selectAll();
	public void setEditable(boolean allowInput);
	public Document getDocument();
	public void setDocument(Document document);
	public void setCaretPosition(int position);
	public void setColumns(int columns);
	public void addActionListener(ActionListener listener);
	public void removeActionListener(ActionListener listener);
	public void addFocusListener(FocusListener listener);
	public void removeFocusListener(FocusListener listener);

}
