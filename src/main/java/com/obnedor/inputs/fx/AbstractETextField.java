/*
 * Composite text input that puts an ETextField editor in a BorderPane, with an optional validation
 * button on the right and an empty popupInvoker pane at the bottom whose scene gives the window to
 * watch. Validation starts from the button, F10 or doValidation through
 * editor.fireValidationEvents; the editor reports back to this object as its ValidationListener,
 * and subclasses supply validate and the popup through createPopup. A pick in the popup arrives in
 * valueSelected, which stores the value, notifies FieldValueChangeListeners and moves focus on.
 * The popup is built lazily under popupLock and is cancelled on Escape, on focus loss or when the
 * window moves.
 */
package com.obnedor.inputs.fx;

import com.obnedor.ContentPane;
import com.obnedor.EComponent;
import com.obnedor.EFocusHandler;
import com.obnedor.EclipseWindowController;
import com.obnedor.fx.PopupOwner;
import com.obnedor.inputs.Validation;
import com.obnedor.sales.counter.prototype.inputs.FieldValue;
import com.obnedor.sales.counter.prototype.inputs.FieldValueChangeEvent;
import com.obnedor.sales.counter.prototype.inputs.FieldValueChangeListener;
import com.obnedor.sales.counter.prototype.inputs.ValidationEvent;
import com.obnedor.sales.counter.prototype.inputs.ValidationListener;
import com.obnedor.sales.counter.prototype.inputs.ValidationPopup;
import com.obnedor.sales.counter.prototype.inputs.ValidationSelectionEvent;
import com.obnedor.sales.counter.prototype.inputs.ValidationSelectionListener;
import com.obnedor.threading.EclipseThreadHelper;
import com.obnedor.threading.EclipseThreadResultsWorker;
import com.obnedor.threading.EclipseThreadWorker;
import com.intuit.dms.client.uif.threading.ApplicationThreadPool;
import com.intuit.dms.framework.logging.Logger;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Stack;

import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.skin.TextInputControlSkin;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;
import javafx.stage.Window;

import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;

/**
 * The abstract text field that contains an editor, popup window, and optionally
 * a button to trigger validation. Each concrete subclass must implement the
 * method to create their appropriate popup and to validate their entered data
 */
public abstract class AbstractETextField extends AnchorPane implements EventHandler<ActionEvent>,
ValidationSelectionListener, ValidationListener, EComponent, PopupOwner {

  /**
   * Created in configInput, so it is null until the constructor has run that method.
   */
  protected ETextField editor;

  protected Validation validation;
  private ValidationPopup popup;
  /**
   * Set only once the deferred run of installPopupListeners has found a window, and cleared again
   * on every removal.
   */
  private boolean popupListened = false;
  private Window popupListenedWindow;
  /**
   * Holds a clone of whatever setValue received, replaced wholesale on clear or selection.
   */
  protected FieldValue fieldValue = new FieldValue();
  protected Button validationButton;
  protected Stack<String> validationStack = new Stack<String>();
  protected boolean isEditable = true;

  protected BorderPane popupInvoker;
  protected WeakReference<ChangeListener<Number>> popupCancelationListener = null;
  private Object popupLock = new Object();

  public static Image SEARCH_ICON = new Image(EclipseWindowController.class.getResourceAsStream("images/search.png"));
  public static Image VALIDATING_ICON =
      new Image(EclipseWindowController.class.getResourceAsStream("images/validating.gif"));

  public static int MAX_HEIGHT = 20;
  public static int MIN_HEIGHT = 20;

  protected EventListenerList listenerList = new EventListenerList();
  private static final Logger LOGGER = Logger.getLogger(AbstractETextField.class);

  /**
   * Creates the text field with its editor and, when a validation is given, a validation button
   *
   * @param helpID The help id
   * @param charWidth The character width of the text field
   * @param validation The validation field for data entry
   */
  public AbstractETextField(String helpID, int charWidth, Validation validation) {
    this(helpID, charWidth, validation, null);
  }

  /**
   * Creates the text field with its editor and, when a validation is given, a validation button
   *
   * @param helpID The help id
   * @param charWidth number of characters width
   * @param validation the validation mechanism
   * @param value pre-populated entry value
   */
  public AbstractETextField(String helpID, int charWidth, Validation validation, FieldValue value) {
    // Must be stored before configInput, which creates the validation button only when validation
    // is non-null; setValue and setHelpID must follow configInput because the editor does not
    // exist before it.
    this.validation = validation;

    configInput();

    if (value != null) {
      setValue(value);
    }
    editor.setHelpID(helpID);

  }

  @Override
  public void handle(ActionEvent e) {
    // Only clicks from the validation button count, and only when the pane is enabled and the
    // editable flag is set.
    if (e.getSource().equals(validationButton) && isEditable()) {
      editor.requestFocus();
      editor.fireValidationEvents(ValidationEvent.EventType.INITIAL, true);
    }
  }

  public boolean isEditable() {
    return isEnabled() && isEditable;
  }

  public boolean isEnabled() {
    return !isDisabled();
  }

  public void setEditable(final boolean editable) {
    // Both the editor's disabled state and the flag that isEditable reads are updated inside the
    // worker, so they change together.
    new EclipseThreadResultsWorker<Void>() {
      @Override
      protected Void run() {
        getEditor().setDisable(!editable);
        isEditable = editable;
        return null;
      }
    }.runNowWithFXUI();
  }

  public void setEnabled(final boolean enabled) {
    new EclipseThreadResultsWorker<Void>() {

      @Override
      protected Void run() {
        // Resets the button graphic to the search icon, so an enable or disable also ends any
        // validating animation.
        enableValidatingMode(false);
        getEditor().setDisable(!enabled);
        if (validationButton != null) {
          validationButton.setDisable(!enabled);
        }
        return null;
      }
    }.runNowWithFXUI();
  }

  protected void handleEmptyValidationString() {
    // Blanks the three parts of the current value in place; unlike valueSelected, no change event
    // is fired.
    fieldValue.setDisplayValue("");
    fieldValue.setIdValue("");
    fieldValue.setOverridenValue("");
    cancelPopup();
  }

  public void setValue(FieldValue value) {
    // The caller's object is not kept; later changes go to the clone.
    this.fieldValue = value.clone();
    refreshDisplayValue();
  }

  public void setValue(FieldValue value, boolean shouldRefreshDisplay) {
    this.fieldValue = value.clone();
    if (shouldRefreshDisplay) {
      refreshDisplayValue();
    }
  }

  public FieldValue getFieldValue() {
    // Returns the stored instance itself, so callers see and can alter the live value.
    return fieldValue;
  }

  @Override
  public void clearValue() {
    clearFieldValue();
  }

  public void clearFieldValue() {
    // A fresh empty value replaces the old one before the editor text is emptied; no listeners are
    // told.
    fieldValue = new FieldValue();
    new EclipseThreadResultsWorker<Void>() {
      @Override
      public Void run() {

        getEditor().setText("");
        return null;
      }
    }.runNowWithFXUI();
  }

  public void selectAll() {
    new EclipseThreadResultsWorker<Void>() {
      @Override
      public Void run() {
        getEditor().selectAll();
        return null;
      }
    }.runNowWithFXUI();
  }

  /**
   * Add a change listener
   */
  public synchronized void addFieldValueChangeListener(FieldValueChangeListener listener) {
    listenerList.add(FieldValueChangeListener.class, listener);
  }

  /**
   * Remove a change listener
   */
  public synchronized void removeFieldValueChangeListener(FieldValueChangeListener listener) {
    listenerList.remove(FieldValueChangeListener.class, listener);
  }

  void fireFieldValueChanged(final FieldValue old, final FieldValue newValue) {
    // / On the EDT the listeners are handed to a background task; elsewhere
    // / they are notified synchronously
    Runnable r = new Runnable() {

      @Override
      public void run() {
        FieldValueChangeEvent e = new FieldValueChangeEvent(AbstractETextField.this, old, newValue);
        FieldValueChangeListener[] ls = listenerList.getListeners(FieldValueChangeListener.class);
        if (ls != null) {
          for (FieldValueChangeListener l : ls) {
            l.inputValueChanged(e);
          }
        }
      }
    };

    // getContentPane returns null in this class, so on the EDT the task goes to
    // ApplicationThreadPool unless a subclass supplies a pane.
    if (SwingUtilities.isEventDispatchThread()) {
      if (getContentPane() != null) {
        getContentPane().getTaskManager().submitTask(r);
      } else {
        ApplicationThreadPool.submit(r);
      }
    } else {
      r.run();
    }

  }

  void refreshDisplayValue() {
    new EclipseThreadResultsWorker<Void>() {

      @Override
      protected Void run() {
        getEditor().setText(fieldValue.getDisplayValue());
        return null;
      }
    }.runNowWithFXUI();
  }

  protected void configInput() {
    final BorderPane content = new BorderPane();
    // Zero anchors on every side make the content stretch to fill this AnchorPane.
    AnchorPane.setBottomAnchor(content, 0.0);
    AnchorPane.setTopAnchor(content, 0.0);
    AnchorPane.setLeftAnchor(content, 0.0);
    AnchorPane.setRightAnchor(content, 0.0);

    editor = new ETextField();
    editor.addValidationListener(this);
    editor.setMaxHeight(MAX_HEIGHT);
    editor.setMinHeight(MIN_HEIGHT);
    editor.setOnKeyPressed(new EventHandler<KeyEvent>() {

      @Override
      public void handle(KeyEvent event) {
        handleKeyEvent(event);
      }
    });

    setUpComponentListener();

    content.setCenter(editor);
    BorderPane.setAlignment(editor, Pos.BOTTOM_CENTER);

    if (validation != null && shouldCreateValidationButton()) {
      validationButton = createValidationButton();

      content.setRight(validationButton);
      BorderPane.setAlignment(validationButton, Pos.BOTTOM_RIGHT);

    }

    popupInvoker = new BorderPane();
    // When the field moves to another scene or leaves one, the listeners on the old window are
    // dropped, which clears popupListened so the next getPopup installs them on the new window.
    popupInvoker.sceneProperty().addListener(new ChangeListener<Scene>() {

      @Override
      public void changed(ObservableValue<? extends Scene> observable, Scene oldValue, Scene newValue) {
        removePopupListeners();
      }
    });
    content.setBottom(popupInvoker);

    // Leaves creation to getPopup, which builds the popup on first use.
    popup = null;

    getChildren().add(content);

  }

  public void handleKeyEvent(KeyEvent fEvent) {
    KeyCode type = fEvent.getCode();
    switch (type) {
      // Navigation keys act on the popup and are consumed only while it is visible; otherwise they
      // pass on to the editor.
      case DOWN:
        if (popup != null && popup.isVisible()) {
          // At the last row DOWN asks for the next page of data rather than moving the selection;
          // PAGE_DOWN below does the same.
          if (popup.isOnLastRow()) {
            popup.getNextPageData();
          } else {
            popup.selectNextRow();
          }
          fEvent.consume();
        }

        break;
      case UP:
        if (popup != null && popup.isVisible()) {
          popup.selectPreviousRow();
          fEvent.consume();
        }

        break;
      case END:
        if (popup != null && popup.isVisible()) {

          popup.gotoEnd();
          fEvent.consume();
        }

        break;
      case HOME:
        if (popup != null && popup.isVisible()) {
          popup.gotoTop();
          fEvent.consume();
        }
        break;
      case PAGE_DOWN:
        if (popup != null && popup.isVisible()) {
          if (popup.isOnLastRow()) {
            popup.getNextPageData();
          } else {
            popup.selectNextPage();
          }
          fEvent.consume();
        }
        break;
      case PAGE_UP:
        if (popup != null && popup.isVisible()) {
          popup.selectPreviousPage();
          fEvent.consume();
        }
        break;
      case LEFT:
        if (popup != null && popup.isVisible()) {
          popup.leftKey();
          fEvent.consume();
        }
        break;
      case RIGHT:
        if (popup != null && popup.isVisible()) {
          popup.rightKey();
          fEvent.consume();
        } else {

          int pos = getEditor().getCaretPosition();
          if (pos >= getEditor().getLength()) {

          }
        }
        break;
      case ESCAPE:
        // Escape and F10 are consumed whether or not a popup is showing.
        cancelPopup();
        fEvent.consume();
        break;
      case F10:
        getEditor().fireValidationEvents(ValidationEvent.EventType.INITIAL, true);
        fEvent.consume();
        break;
      default:
        break;
    }
  }

  @Override
  public void valueSelected(ValidationSelectionEvent e) {

    // / Set the FieldValue to the value appropriately
    FieldValue old = new FieldValue(fieldValue.getDisplayValue(), fieldValue.getIdValue(), fieldValue.getOverridenValue());
    try {
      // The display is not refreshed here; false skips refreshDisplayValue.
      setValue(e.getSelectedValue(), false);
    } finally {
      // Being in finally, listeners are told and focus moves on even when setValue throws.
      fireFieldValueChanged(old, fieldValue);
      EFocusHandler.transferFocus(this, false, false);
    }
  }

  /**
   * Returns the validation popup
   * 
   * @return the popup
   */
  public ValidationPopup getPopup() {
    // The lock makes concurrent first calls share one popup and register this object as its
    // selection listener only once.
    synchronized (popupLock) {
      if (popup == null) {
        popup = createPopup();
        popup.addValidationSelectionListener(this);
      }
      // Runs on every call, but returns at once after a successful install, and retries when an
      // earlier attempt found no scene or window.
      installPopupListeners();
    }
    return popup;
  }

  @Override
  public void pushOpenPopupsToFront() {
    synchronized (popupLock) {
      if (popup == null) {
        return;
      }
      // Only a visible popup is raised; a popup that was never built is left alone.
      if (popup.isVisible()) {
        popup.toFront();
      }
    }
  }

  /**
   * Create the popup in use.
   *
   * @return the validation popup
   */
  abstract protected ValidationPopup createPopup();

  /**
   * Validate the input field associated with the validation event
   *
   * @param event the validation event containing the value entered by the user
   */
  @Override
  abstract public void validate(ValidationEvent event);

  /**
   * Create the button that triggers validation of the text field.
   *
   * @return the button
   */
  protected Button createValidationButton() {
    // The empty requestFocus override and setFocusTraversable(false) keep focus in the editor, so
    // a click never fires the editor's focus-lost path that cancels the popup.
    Button b = new Button() {

      @Override
      public void requestFocus() {
        // never takes the focus
      }
    };
    b.setGraphic(getValidationIcon());
    b.setFocusTraversable(false);
    b.setOnAction(this);
    b.setMaxHeight(MAX_HEIGHT);
    b.setMinHeight(MIN_HEIGHT);
    // Min and max are both 18, fixing the button width.
    b.setMinWidth(18);
    b.setMaxWidth(18);

    b.getStyleClass().add("default-validation-button");
    return b;
  }

  /**
   * Execute the validation process based on the text in the input box.
   */
  public void doValidation() {
    requestFocus();
    editor.fireValidationEvents(ValidationEvent.EventType.INITIAL, false);
  }

  @Override
  public void requestFocus() {
    new EclipseThreadResultsWorker<Void>() {

      @Override
      protected Void run() {
        getEditor().requestFocus();
        return null;
      }
    }.runNowWithFXUI();
  }

  protected boolean shouldCreateValidationButton() {
    return true;
  }

  public String getTextNonNull() {
    String currentText = editor.getText();
    return (currentText == null) ? "" : currentText;
  }

  public ETextField getEditor() {
    return editor;
  }

  public void cancelPopup() {
    new EclipseThreadWorker() {

      @Override
      protected Void run() {
        if (popup != null) {
          popup.cancelPopup();
        }
        return null;
      }
    }.runLaterWithSwingUI();
  }

  public void showPopup() {
    new EclipseThreadWorker() {

      @Override
      protected Void run() {
        // Returns without building or showing anything when the field's window is not focused.
        if (!windowHasFocus()) {
          return null;
        }
        if (popup == null) {
          getPopup();
        }
        popup.showPopup();
        return null;
      }
    }.runLaterWithSwingUI();
  }

  private boolean windowHasFocus() {
    EclipseThreadResultsWorker<Boolean> doRun =
        new EclipseThreadResultsWorker<Boolean>() {

          @Override
          protected Boolean run() {
            // The result is read from the worker after runNowWithFXUI returns.
            return getScene().getWindow().isFocused();
          }
        };
        doRun.runNowWithFXUI();
    return doRun.getResult();
  }

  private void installPopupListeners() {
    if (popupListened) {
      return;
    }
    // Deferred with runLaterWithFXUI, so popupListened stays false until this body runs.
    new EclipseThreadResultsWorker<Void>() {

      @Override
      protected Void run() {
        Scene scene = null;
        ReadOnlyObjectProperty<Scene> property = popupInvoker.sceneProperty();
        if (property != null) {
          scene = property.get();
        }
        if (scene == null) {
          popupListened = false;
          return null;
        }

        Window window = scene.getWindow();
        if (window != null) {
          // Removing first keeps a window from holding two copies of the canceller when the field
          // is moved.
          removePopupListeners();
          ChangeListener<Number> listener = getPopupCancellerListener();
          window.xProperty().addListener(listener);
          window.yProperty().addListener(listener);
          popupListenedWindow = window;
          // Marks success so later getPopup calls skip the install.
          popupListened = true;
        } else {
          popupListened = false;
        }
        return null;
      }
    }.runLaterWithFXUI();
  }

  @Deprecated
  private void removePopupListeners() {
    if (popupListenedWindow != null) {
      // Removal works only because getPopupCancellerListener returns the same instance that was
      // added, while it is still reachable.
      ChangeListener<Number> listener = getPopupCancellerListener();
      popupListenedWindow.xProperty().removeListener(listener);
      popupListenedWindow.yProperty().removeListener(listener);
      popupListenedWindow = null;
    }
    popupListened = false;
  }

  private ChangeListener<Number> getPopupCancellerListener() {
    // Kept behind a WeakReference and reused while alive; a new listener is made when none exists
    // or the old one has been collected.
    ChangeListener<Number> listener = null;
    if (popupCancelationListener != null) {
      listener = popupCancelationListener.get();
    }
    if (listener == null) {
      listener = new ChangeListener<Number>() {

        @Override
        public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
          // Any change to the window's x or y deactivates the editor, which cancels the popup.
          if (newValue != oldValue) {
            AbstractETextField.this.componentDeactivated(AbstractETextField.this.getEditor());
          }
        }
      };
      popupCancelationListener = new WeakReference<ChangeListener<Number>>(listener);
    }
    return listener;
  }

  protected void enableValidatingMode(final boolean enable) {
    new EclipseThreadResultsWorker<Void>() {
      @Override
      protected Void run() {
        // Without a validation button the call does nothing; otherwise it swaps between the
        // animated validating icon and the search icon.
        if (validationButton != null) {
          if (enable) {
            validationButton.setGraphic(new ImageView(VALIDATING_ICON));
          } else {
            validationButton.setGraphic(getValidationIcon());
          }
        }
        return null;
      }
    }.runNowWithFXUI();
  }

  public ImageView getValidationIcon() {
    // A new ImageView each call, since a JavaFX node can sit in only one parent; the shared Image
    // is reused.
    return new ImageView(SEARCH_ICON);
  }

  protected void setUpComponentListener() {
    getEditor().focusedProperty().addListener(new ChangeListener<Boolean>() {

      @Override
      public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
        // Focus changes are mapped to componentActivated and componentDeactivated, and
        // deactivation cancels the popup.
        if (oldValue.equals(newValue)) {
          return;
        }
        boolean focusLost = !newValue;

        if (focusLost) {
          componentDeactivated(getEditor());
        } else {
          componentActivated(getEditor());
        }
      }
    });
  }

  @Override
  public ContentPane getContentPane() {
    return null;
  }

  @Override
  public int canReleaseFocus(EComponent new_target, boolean help, boolean close_window) {
    // Closes a visible popup and then always returns 0, whatever the target.
    if (popup != null && popup.isVisible()) {
      cancelPopup();
    }
    return 0;
  }

  @Override
  public boolean getVerifyInputWhenFocusTarget() {
    return false;
  }

  @Override
  public void componentActivated(Object source) {

  }

  @Override
  public void componentDeactivated(Object source) {
    cancelPopup();
  }

  @Override
  public void transferFocus() {
    new EclipseThreadResultsWorker<Void>() {
      @Override
      protected Void run() {
        if (editor != null) {
          // Looks up the current focus owner in the scene, then calls each method declared on its
          // own class whose name starts with "traverse", passing the editor and Direction.RIGHT;
          // methods inherited from superclasses are not searched.
          Node node = getScene().getFocusOwner();
          if (node != null) {
            Method[] allMethods = node.getClass().getDeclaredMethods();
            for (Method m : allMethods) {
              String mname = m.getName();
              if (mname.startsWith("traverse")) {
                m.setAccessible(true);
                try {
                  m.invoke(node, editor, TextInputControlSkin.Direction.RIGHT);
                } catch (IllegalAccessException e) {
                  LOGGER.error("Failure transferring focus", e);
                } catch (IllegalArgumentException e) {
                  LOGGER.error("Failure transferring focus", e);
                } catch (InvocationTargetException e) {
                  LOGGER.error("Failure transferring focus", e);
                }
              }
            }
          }
        }
        return null;
      }
    }.runNowWithFXUI();

  }

  @Override
  public boolean isTableCellEditor() {
    return false;
  }

  @Override
  public EComponent getFocusParent() {
    return null;
  }

  @Override
  public boolean isCurrentFocusOwner() {
    EclipseThreadResultsWorker<Boolean> fxWorker = new EclipseThreadResultsWorker<Boolean>() {

      @Override
      protected Boolean run() {
        return editor.isFocused();
      }
    };
    // The answer is taken from the worker after executeFXUI returns.
    EclipseThreadHelper.executeFXUI(fxWorker);
    return fxWorker.getResult();
  }

  @Override
  public String getHelpID() {
    return editor.getHelpID();
  }

}
