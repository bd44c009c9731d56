/*
 * Shows modal JavaFX dialogs through static calls that take Swing-style option codes and return an
 * int code, an index or a value. Each convenience method fixes a message type and a set of
 * buttons, then ends in a showOptionDialog overload. That overload creates the shared instance on
 * first use and builds an inner EclipseOptionPaneDialog from it. The dialog object builds its
 * Dialog on the FX thread in its constructor, and showDialog shows it, waits, and maps the pressed
 * button back to a constant or an option index. The button labels are also the keys for that
 * mapping, so the label constants and the switch in showDialog must change together.
 */
package com.obnedor;

import com.obnedor.fx.EclipseMainWindowFX;
import com.obnedor.fx.EclipseWindow;
import com.obnedor.threading.EclipseThreadHelper;
import com.obnedor.threading.EclipseThreadResultsWorker;
import com.obnedor.util.EclipseIcon;
import com.intuit.dms.framework.logging.Logger;

import java.awt.Color;
import java.net.PasswordAuthentication;
import java.util.Optional;

import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Rectangle2D;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Dialog;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;
import javafx.scene.effect.Effect;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.scene.paint.Paint;
import javafx.scene.text.Text;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import javax.swing.Icon;

/**
 * This class maps the option pane style dialog calls onto JavaFX dialogs,
 * keeping the original parameterization so that clients do not need to change.
 * 
 */
public class EclipseOptionPaneUI {

    /**
     * The singleton entry into this class
     */
    public static EclipseOptionPaneUI instance;
    /**
     * These codes serve both as entries of an int[] option list and as return values. When there
     * is no result, a Question dialog returns CANCEL and any other type returns OK.
     */
    public static final int CANCEL = 0;
    public static final int OK = 1;
    public static final int YES = 2;
    public static final int NO = 3;

    /**
     * These are the button labels. The leading underscore marks the mnemonic, which takes effect
     * through setMnemonicParsing on each button, and showDialog compares the pressed button's text
     * against these exact strings to recover the code.
     */
    public static final String NO_OPT = "_No";
    public static final String YES_OPT = "_Yes";
    public static final String CANCEL_OPT = "_Cancel";
    public static final String OK_OPT = "_Ok";

    /**
     * A null title gives the fixed default title set in initDialog. The message goes to the body
     * with no header.
     */
    public static int showErrorDialog(String help, EclipseWindow parent, String message) {
        return showOptionDialog(help, parent, message, null, MessageType.Error);
    }

    /**
     * The empty summary leaves the header unset, because initDialog only sets header text for a
     * non-empty summary.
     */
    public static int showErrorDialog(String help, EclipseWindow parent, String message, String title) {
        return showOptionDialog(help, parent, "", message, title, MessageType.Error);
    }

    /**
     * A non-empty summary appears as the dialog's header text above the message body.
     */
    public static int showErrorDialog(String help, EclipseWindow parent, String summary, String message, String title) {
        return showOptionDialog(help, parent, summary, message, title, MessageType.Error);
    }

    public static int showWarningDialog(String help, EclipseWindow parent, String message) {
        return showOptionDialog(help, parent, message, null, MessageType.Warning);
    }

    public static int showWarningDialog(String help, EclipseWindow parent, String message, String title) {
        return showOptionDialog(help, parent, message, title, MessageType.Warning);
    }

    /**
     * Confirm dialogs reuse the Information type with one OK button. showDialog maps both the OK
     * label and an absent result to OK, so this returns OK in each case.
     */
    public static int showConfirmDialog(String help, EclipseWindow parent, String message) {
        return showInformationDialog(help, parent, message);
    }

    public static int showConfirmDialog(String help, EclipseWindow parent, String message, String title) {
        return showInformationDialog(help, parent, message, title);
    }

    public static int showInformationDialog(String help, EclipseWindow parent, String message) {
        return showOptionDialog(help, parent, message, null, MessageType.Information);
    }

    public static int showInformationDialog(String help, EclipseWindow parent, String message, String title) {
        return showOptionDialog(help, parent, message, title, MessageType.Information);
    }

    /**
     * Uses the Information type, so an absent result returns OK here, whereas the titled overload
     * below uses Question and returns CANCEL.
     */
    public static int showOkCancelDialog(String help, EclipseWindow parent, String message) {
        return showOptionDialog(help, parent, message, null, MessageType.Information,
                new int[]{EclipseOptionPaneUI.OK, EclipseOptionPaneUI.CANCEL});
    }

    public static int showOkCancelDialog(String help, EclipseWindow parent, String message, String title) {
        return showOptionDialog(help, parent, message, title, MessageType.Question,
                new int[]{EclipseOptionPaneUI.OK, EclipseOptionPaneUI.CANCEL});
    }

    /**
     * Passes an empty title rather than null, so the window title is blank instead of the default;
     * only null triggers the default in initDialog.
     */
    public static int showYesNoDialog(String help, EclipseWindow parent, String message) {
        return showOptionDialog(help, parent, message, "", MessageType.Question,
                new int[]{EclipseOptionPaneUI.YES, EclipseOptionPaneUI.NO});
    }

    /**
     * Returns YES or NO for the pressed button. An absent result yields CANCEL, not NO, because
     * the type is Question.
     */
    public static int showYesNoDialog(String help, EclipseWindow parent, String message, String title) {
        return showOptionDialog(help, parent, message, title, MessageType.Question,
                new int[]{EclipseOptionPaneUI.YES, EclipseOptionPaneUI.NO});
    }

    public static int showYesNoDialog(String help, EclipseWindow parent, String message, String title, MessageType type) {
        return showOptionDialog(help, parent, message, title, type,
                new int[]{EclipseOptionPaneUI.YES, EclipseOptionPaneUI.NO});
    }

    /**
     * Buttons are added in the order YES, NO, CANCEL, and only CANCEL gets the CANCEL_CLOSE button
     * data.
     */
    public static int showYesNoCancelDialog(String help, EclipseWindow parent, String message) {
        return showOptionDialog(help, parent, message, null, MessageType.Question,
                new int[]{EclipseOptionPaneUI.YES, EclipseOptionPaneUI.NO, EclipseOptionPaneUI.CANCEL});
    }

    public static int showYesNoCancelDialog(String help, EclipseWindow parent, String message, String title) {
        return showOptionDialog(help, parent, message, title, MessageType.Question,
                new int[]{EclipseOptionPaneUI.YES, EclipseOptionPaneUI.NO, EclipseOptionPaneUI.CANCEL});
    }

    public static int showYesNoCancelDialog(String help, EclipseWindow parent, String message, String title, MessageType type) {
        return showOptionDialog(help, parent, message, title, type,
                new int[]{EclipseOptionPaneUI.YES, EclipseOptionPaneUI.NO, EclipseOptionPaneUI.CANCEL});
    }

    /**
     * Returns null unless OK is pressed; the Question type makes an absent result count as CANCEL
     * too. Both field texts pass through Tools.uniString before the PasswordAuthentication is
     * built.
     */
    public static PasswordAuthentication showUserPasswordDialog(String help_id, EclipseWindow parent,
            String message, String title) {

        TextField userField = new TextField();
        PasswordField passField = new PasswordField();

        GridPane input_panel = new GridPane();
        input_panel.setHgap(5);
        input_panel.setVgap(10);

        Text prompt_label = new Text(message);
        prompt_label.setWrappingWidth(300);
        GridPane.setVgrow(prompt_label, Priority.ALWAYS);
        GridPane.setHgrow(prompt_label, Priority.ALWAYS);

        // The prompt spans two columns so it sits above both the labels and the fields. Rows 1 and
        // 2 pair each label with its field.
        input_panel.add(prompt_label, 0, 0, 2, 1);
        input_panel.add(new Label("User Name:"), 0, 1);
        input_panel.add(userField, 1, 1);
        input_panel.add(new Label("Password:"), 0, 2);
        input_panel.add(passField, 1, 2);

        // The null summary leaves the header empty. Passing the grid as a Node makes initDialog
        // insert it directly and request focus on it when the dialog is shown.
        int result = showOptionDialog(help_id, parent, null, input_panel, title,
                MessageType.Question, new int[]{OK, CANCEL}, 0, true, null);

        PasswordAuthentication return_value = null;
        if (result == OK) {
            String user = Tools.uniString(userField.getText());
            String pass = Tools.uniString(passField.getText());
            return_value = new PasswordAuthentication(user, pass.toCharArray());
        }
        return return_value;
    }

    public static EDynArray showInputDialog(String help_id, EclipseWindow parent, String message,
            String title, String defaultValue) {
        final TextField inputField = new TextField(defaultValue);

        // Forwards focus requests to the text field, because initDialog focuses the content node
        // on show. Without this override the grid, not the field, would receive the focus.
        GridPane input_panel = new GridPane() {

            @Override
            public void requestFocus() {
                inputField.requestFocus();
            }
        };
        input_panel.setHgap(5);
        input_panel.setVgap(10);

        Text prompt_label = new Text(message);
        prompt_label.setWrappingWidth(300);
        input_panel.add(prompt_label, 0, 0);
        input_panel.add(inputField, 0, 1);

        int result = showOptionDialog(help_id, parent, null, input_panel, title,
                MessageType.Information, new int[]{OK, CANCEL}, 0, true, null);

        // Slot 1 is filled only for an OK result; any other result returns the EDynArray as newly
        // constructed.
        EDynArray return_value = new EDynArray();
        if (result == OK) {
            return_value.set(1, Tools.uniString(inputField.getText()));
        }
        return return_value;
    }

    /**
     * The overloads from here on fill in defaults: a null title, an empty summary, a single OK
     * button and a default button index of 0.
     */
    public static int showOptionDialog(String help, EclipseWindow parent, String message,
            MessageType type) {
        return showOptionDialog(help, parent, message, null, type, new int[]{OK}, 0);
    }

    public static int showOptionDialog(String help, EclipseWindow parent, String message,
            String title, MessageType type) {
        return showOptionDialog(help, parent, "", message, title, type, new int[]{OK}, 0);
    }

    public static int showOptionDialog(String help, EclipseWindow parent, String summary,
            String message, String title, MessageType type) {
        return showOptionDialog(help, parent, summary, message, title, type, new int[]{OK}, 0);
    }

    public static int showOptionDialog(String help, EclipseWindow parent, String message,
            MessageType type, String[] options) {
        return showOptionDialog(help, parent, message, null, type, options, 0);
    }

    public static int showOptionDialog(String help, EclipseWindow parent, String message,
            String title, MessageType type, int[] options) {
        return showOptionDialog(help, parent, message, title, type, options, 0);
    }

    public static int showOptionDialog(String help, EclipseWindow parent, String message,
            String title, MessageType type, String[] options) {
        return showOptionDialog(help, parent, message, title, type, options, 0);
    }

    public static int showOptionDialog(String help, EclipseWindow parent, String message,
            MessageType type, String[] options, int default_button) {
        return showOptionDialog(help, parent, message, null, type, options, default_button);
    }

    public static int showOptionDialog(String help, EclipseWindow parent, String message,
            String title, MessageType type, String[] options, int default_button) {
        return showOptionDialog(help, parent, "", message, title, type, options, default_button);
    }

    /**
     * Creates the shared instance on first use, because EclipseOptionPaneDialog is an inner class
     * and needs an enclosing object; each call still builds a fresh dialog. With String options,
     * the returned value is the index of the chosen label.
     */
    public static int showOptionDialog(String help, EclipseWindow parent, String summary,
            String message, String title, MessageType type, String[] options, int default_button) {
        if (instance == null) {
            instance = new EclipseOptionPaneUI();
        }

        EclipseOptionPaneDialog dialog = instance.new EclipseOptionPaneDialog(help, parent, summary,
                message, title, type, options, default_button, false, null);
        return dialog.showDialog();
    }

    public static int showOptionDialog(String help, EclipseWindow parent, String summary,
            String message, String title, MessageType type, String[] options, int default_button,
            boolean lightweight, Effect backgroundEffect) {
        if (instance == null) {
            instance = new EclipseOptionPaneUI();
        }

        EclipseOptionPaneDialog dialog = instance.new EclipseOptionPaneDialog(help, parent, summary,
                message, title, type, options, default_button, lightweight, backgroundEffect);
        return dialog.showDialog();
    }

    public static int showOptionDialog(String help, EclipseWindow parent, String message,
            String title, MessageType type, int[] options, int default_button) {
        return showOptionDialog(help, parent, "", message, title, type, options, default_button);
    }

    /**
     * With int options, the returned value is one of the OK, YES, NO or CANCEL codes.
     */
    public static int showOptionDialog(String help, EclipseWindow parent, String summary,
            String message, String title, MessageType type, int[] options, int default_button) {
        if (instance == null) {
            instance = new EclipseOptionPaneUI();
        }

        EclipseOptionPaneDialog dialog = instance.new EclipseOptionPaneDialog(help, parent, summary,
                message, title, type, options, default_button, false, null);
        return dialog.showDialog();
    }

    public static int showOptionDialog(String help, EclipseWindow parent, String summary,
            String message, String title, MessageType type, int[] options, int default_button,
            boolean lightweight, Effect backgroundEffect) {
        if (instance == null) {
            instance = new EclipseOptionPaneUI();
        }

        EclipseOptionPaneDialog dialog = instance.new EclipseOptionPaneDialog(help, parent, summary,
                message, title, type, options, default_button, lightweight, backgroundEffect);
        return dialog.showDialog();
    }

    /**
     * Takes any Node as the body instead of text. The node is placed as is and receives focus when
     * the dialog is shown.
     */
    public static int showOptionDialog(String help, EclipseWindow parent, String summary,
            Node content, String title, MessageType type, int[] options, int default_button,
            boolean lightweight, Effect backgroundEffect) {
        if (instance == null) {
            instance = new EclipseOptionPaneUI();
        }

        EclipseOptionPaneDialog dialog = instance.new EclipseOptionPaneDialog(help, parent, summary,
                content, title, type, options, default_button, lightweight, backgroundEffect);
        return dialog.showDialog();
    }

    /**
     * Each type pairs an icon with an AWT color, and Warning and Question share orange. Question
     * also switches the fallback result in showDialog to CANCEL.
     */
    public enum MessageType {
        Warning(EclipseIcon.WARNING,
                Color.ORANGE), Error(EclipseIcon.ERROR,
                        Color.RED), Question(EclipseIcon.QUESTION,
                                Color.ORANGE), Information(EclipseIcon.INFORMATION, Color.BLUE);
        final EclipseIcon typeIcon;
        final Color iconColor;

        MessageType(final EclipseIcon icon, final Color color) {
            this.typeIcon = icon;
            this.iconColor = color;
        }

        /**
         * The icon size is two and a half font heights, truncated to an int, so a 12 px font
         * height gives a 30 px icon.
         */
        public Icon getIcon() {
            return this.typeIcon
                    .getAsIcon((int) (EclipseFontManager.getEclipseFontHeight() * 2.5), iconColor);
        }

        /**
         * Uses the same size rule as getIcon. It adds a top padding of half a font height (6 px
         * for a 12 px font) and converts the AWT color for the label's text fill.
         */
        public Label getFxIconLabel() {
            Label label = this.typeIcon.createFXIconLabel(
                    (int) (EclipseFontManager.getEclipseFontHeight() * 2.5));
            label.setPadding(
                    new Insets(EclipseFontManager.getEclipseFontHeight() * 0.5, 0.0, 0.0, 0.0));
            label.setTextFill(colorToPaint(iconColor));
            return label;
        }

        /**
         * Maps the 0-255 alpha to a 0.0-1.0 opacity, so Color.BLUE with alpha 255 becomes rgb(0,
         * 0, 255) at opacity 1.0.
         */
        private Paint colorToPaint(Color awtColcoloror) {
            int r = awtColcoloror.getRed();
            int g = awtColcoloror.getGreen();
            int b = awtColcoloror.getBlue();
            int a = awtColcoloror.getAlpha();
            double opacity = (a / 255.0);

            return javafx.scene.paint.Color.rgb(r, g, b, opacity);
        }
    }
    private final static Logger LOGGER = Logger.getLogger(EclipseOptionPaneUI.class);

    /**
     * Builds one dialog and shows it. The constructor sets either options or standard_options,
     * never both, and showDialog decodes the result from whichever is non-null.
     */
    private class EclipseOptionPaneDialog {

        private Dialog<ButtonType> dialog;
        /**
         * Holds the result of showAndWait and is kept after showDialog returns; the Optional is
         * empty when the dialog yields no result.
         */
        private Optional<ButtonType> action;
        private javafx.stage.Stage stage;
        private MessageType type;
        private int[] standard_options;
        private String[] options;

        /**
         * Stores the labels before scheduling initDialog on the FX thread, since initDialog reads
         * options to build the buttons.
         */
        public EclipseOptionPaneDialog(String help, EclipseWindow parent, String summary, String message,
                String title, MessageType type, String[] options, int default_button, boolean lightweight, Effect backgroundEffect) {
            this.options = options;
            EclipseThreadResultsWorker<Void> fxRun = new EclipseThreadResultsWorker<Void>() {
                @Override
                public Void run() {
                    initDialog(help, parent, summary, message, title, type, default_button, lightweight, backgroundEffect);
                    return null;
                }

            };
            EclipseThreadHelper.executeFXUI(fxRun);
        }

        public EclipseOptionPaneDialog(String help, EclipseWindow parent, String summary, String message,
                String title, MessageType type, int[] options, int default_button, boolean lightweight, Effect backgroundEffect) {
            standard_options = options;
            EclipseThreadResultsWorker<Void> fxRun = new EclipseThreadResultsWorker<Void>() {
                @Override
                public Void run() {
                    initDialog(help, parent, summary, message, title, type, default_button, lightweight, backgroundEffect);
                    return null;
                }

            };
            EclipseThreadHelper.executeFXUI(fxRun);
        }

        /**
         * Variant for a custom content node; the instanceof check in initDialog routes the node
         * into the pane unchanged.
         */
        public EclipseOptionPaneDialog(String help, EclipseWindow parent, String summary, Node content,
                String title, MessageType type, int[] options, int default_button, boolean lightweight, Effect backgroundEffect) {
            standard_options = options;
            EclipseThreadResultsWorker<Void> fxRun = new EclipseThreadResultsWorker<Void>() {
                @Override
                public Void run() {
                    initDialog(help, parent, summary, content, title, type, default_button, lightweight, backgroundEffect);
                    return null;
                }

            };
            EclipseThreadHelper.executeFXUI(fxRun);
        }

        /**
         * Runs on the FX thread. message is either a Node, used as the content, or any other
         * object, shown through its toString in a wrapping label. A null parent makes the main
         * window stage the owner.
         */
        private void initDialog(String help, EclipseWindow parent, String summary, Object message, String title, MessageType type, int default_button, boolean lightweight, Effect backgroundEffect) {
            this.type = type;
            dialog = new Dialog<>();
            dialog.getDialogPane().setId(help);
            if (parent == null) {
                stage = EclipseMainWindowFX.getInstance().getMainWindowStage();
            } else {
                stage = parent.getStage();
            }
            ImageView imageNode = null;
            dialog.setGraphic(type.getFxIconLabel());
            dialog.initOwner(stage);
            dialog.initStyle(StageStyle.UTILITY);
            
            if (title == null) {
                dialog.setTitle("Solar Eclipse");
            } else {
                dialog.setTitle(title);
            }

            if (summary != null && !summary.isEmpty()) {
                dialog.setHeaderText(summary);
            }
            if (message instanceof Node) {
                dialog.getDialogPane().setContent((Node) message);
                dialog.setOnShown(e -> ((Node) message).requestFocus());
            } else {
                // Text wider than three quarters of the primary screen is capped at that width so
                // the label wraps. On a 1920 px screen the cap is 1440 px, so a message measuring
                // 2000 px wraps while one of 800 px keeps its natural width.
                Rectangle2D bounds = Screen.getPrimary().getBounds();
                double maxWidth = bounds.getWidth() * 0.75;

                // Stops the pane from shrinking below its preferred height, so wrapped lines are
                // not clipped.
                dialog.getDialogPane().setMinHeight(javafx.scene.layout.Region.USE_PREF_SIZE);

                // An unwrapped Text in the same font gives the single-line width that the cap
                // check uses.
                javafx.scene.text.Text sizeCheck = new javafx.scene.text.Text(message.toString());
                sizeCheck.setFont(EclipseFontManager.getEclipseFxFont());
                double width = sizeCheck.getLayoutBounds().getWidth();

                javafx.scene.control.Label content = new javafx.scene.control.Label(message.toString());
                content.setWrapText(true);
                content.applyCss();

                content.setFont(EclipseFontManager.getEclipseFxFont());

                if (width > maxWidth) {
                    content.setPrefWidth(maxWidth);
                }

                dialog.getDialogPane().setMinHeight(javafx.scene.layout.Region.USE_PREF_SIZE);

                content.setAlignment(javafx.geometry.Pos.CENTER_LEFT);
                content.setTextAlignment(javafx.scene.text.TextAlignment.LEFT);
                dialog.getDialogPane().setContent(content);
            }

            /*
             * We need to convert Swing integer based options over to 
             * Java FX ButtonType Objects. In addition, we want to retain the
             * ability to use non-standard options as well. So we will proceed as
             * follows - 
             * 
             * 1) - If we have integer options, create a ButtonType
             *      object for each. 
             * 2) - Otherwise create a ButtonType for each non standard option.
             * 3) - If we have no options then display the FX dialog pane with 
             *      an OK button by default.
             */
            if (options == null && standard_options == null) {
                // With neither list given, the dialog falls back to a single OK button.
                standard_options = new int[1];
                standard_options[0] = EclipseOptionPaneUI.OK;
            }

            ButtonType[] buttons;
            if (standard_options != null) {
                // An out-of-range default index is reset to the first button.
                if (default_button >= standard_options.length) {
                    default_button = 0;
                }

                ButtonType[] standard_buttons = new ButtonType[standard_options.length];

                for (int index = 0; index < standard_buttons.length; index++) {
                    // Only CANCEL gets CANCEL_CLOSE data. Unrecognized codes fall to the default
                    // branch and become OK buttons.
                    switch (standard_options[index]) {
                        case EclipseOptionPaneUI.CANCEL:
                            standard_buttons[index] = new ButtonType(CANCEL_OPT, ButtonBar.ButtonData.CANCEL_CLOSE);
                            break;
                        case EclipseOptionPaneUI.YES:
                            standard_buttons[index] = new ButtonType(YES_OPT, ButtonBar.ButtonData.BACK_PREVIOUS);
                            break;
                        case EclipseOptionPaneUI.NO:
                            standard_buttons[index] = new ButtonType(NO_OPT, ButtonBar.ButtonData.BACK_PREVIOUS);
                            break;
                        case EclipseOptionPaneUI.OK:
                        default:
                            standard_buttons[index] = new ButtonType(OK_OPT, ButtonBar.ButtonData.BACK_PREVIOUS);
                    }
                }
                buttons = standard_buttons;
            } else {
                if (default_button >= options.length) {
                    default_button = 0;
                }
                ButtonType[] option_buttons = new ButtonType[options.length];
                for (int index = 0; index < option_buttons.length; index++) {
                    // Custom labels use ButtonType's single-argument constructor. showDialog
                    // recovers the choice by comparing label text, so labels that match
                    // case-insensitively all resolve to the first one's index.
                    option_buttons[index] = new ButtonType(options[index]);
                }
                buttons = option_buttons;
            }

            // Each button type is added to the pane before lookupButton, which can only return the
            // Button once its type is in the pane.
            for (int index = 0; index < buttons.length; index++) {
                final ButtonType currentButtonType = buttons[index];
                dialog.getDialogPane().getButtonTypes().add(currentButtonType);
                final Button currentButton = (Button) dialog.getDialogPane().lookupButton(currentButtonType);
                // Releasing Enter on a focused button selects that button and closes the dialog,
                // so Enter activates whichever button has focus.
                currentButton.setOnKeyReleased(new EventHandler<KeyEvent>() {
                    @Override
                    public void handle(KeyEvent evt) {
                        if (evt.getCode().equals(KeyCode.ENTER)) {
                            dialog.setResult(currentButtonType);
                            dialog.close();
                        }
                    }
                });
                currentButton.setMnemonicParsing(true);
                currentButton.setFocusTraversable(true);
            }
        }

        /**
         * Shows the dialog on the FX thread and reads the worker's result right after executeFXUI
         * returns, so this relies on that call having finished showAndWait. The pressed label is
         * mapped back to an index for custom options or to a constant for standard ones.
         */
        public int showDialog() {
            EclipseThreadResultsWorker<Optional<ButtonType>> fxRun = new EclipseThreadResultsWorker<Optional<ButtonType>>() {
                @Override
                public Optional<ButtonType> run() {
                    return dialog.showAndWait();
                }
            };
            EclipseThreadHelper.executeFXUI(fxRun);
            action = fxRun.getResult();

            if (action != null && action.isPresent()) {
                String text = action.get().getText();

                // For custom labels this returns the index of the case-insensitive match, or 0 if
                // none matches. For example, options {"Save", "Discard"} with Discard pressed
                // gives 1. An empty options array returns OK.
                if (standard_options == null) {
                    if (options != null && options.length > 0) {
                        for (int index = 0; index < options.length; index++) {
                            if (options[index].equalsIgnoreCase(text)) {
                                return index;
                            }
                        }
                        return 0;
                    }
                    return OK;
                } else {
                    // Labels not in this switch fall through to the type-based result below.
                    switch (text) {
                        case OK_OPT:
                            return OK;
                        case YES_OPT:
                            return YES;
                        case NO_OPT:
                            return NO;
                        case CANCEL_OPT:
                            return CANCEL;
                    }
                }

            }

            // When there is no result or no matching label, Question dialogs report CANCEL and
            // every other type reports OK.
            if (type == MessageType.Question) {
                return CANCEL;
            }

            return OK;
        }
    }
}
