/*
 * Abstract JavaFX dialog that lets the user pick a JPEG or PNG file, previews it within optional
 * maximum dimensions and, on OK, base64-encodes it and passes the string to the subclass's
 * handleEncodedImage. initContent builds a Swing file field on the Swing thread inside a
 * SwingNode, plus an FX preview area and OK/Cancel buttons. A file change reaches
 * inputValueChanged, which on the FX thread checks size and extension and then stores the picture
 * and its URI in the image and imageFile fields. actionPerformed reads those fields, so OK is
 * refused until a valid image has been accepted.
 */
package com.obnedor;

import com.obnedor.fx.ContentPaneFX;
import com.obnedor.inputs.FileChooserValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.threading.EclipseThreadHelper;
import com.obnedor.threading.EclipseThreadWorker;

import java.io.File;

import javafx.embed.swing.SwingNode;
import javafx.event.ActionEvent;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;

import javax.swing.filechooser.FileFilter;

/**
 * Dialog class that can be used to select/scale an image and have it
 * encoded as a String. Responsibility for viewing/using the encoded String is
 * left to the derived class. Sub-classers need only implement the method:
 *
 * <pre><code>{@link #handleEncodedImage(String)}</code></pre>
 *
 * and will receive the encoded String as a parameter when done.
 */
public abstract class ImageEncoderDialog extends ContentPaneFX {

    private BorderPane rootPane;
    private InputField fileField;
    private Label noImageLabel;
    private ImageView imageView;

    /**
     * Dimensions of -1 turn scaling off; preserve_size is true and the size limit is 0, so no size
     * check is made either.
     */
    public ImageEncoderDialog(String title) {
        this(title, -1, -1);
    }

    /**
     * With preserve_size true, the limits only shrink the preview; OK still encodes the file at
     * its original size.
     */
    public ImageEncoderDialog(String title, double max_width, double max_height) {
        this(title, max_width, max_height, true, 0);
    }

    public ImageEncoderDialog(String title, double max_size_in_kilobytes) {
        this(title, -1, -1, true, max_size_in_kilobytes);
    }

    /**
     * With preserve_size false, OK passes max_width and max_height, cast to int, to the encoder,
     * so the encoded image is scaled as well.
     */
    public ImageEncoderDialog(String title, double max_width, double max_height, boolean preserve_size) {
        this(title, max_width, max_height, preserve_size, 0);
    }

    public ImageEncoderDialog(String title, double max_width, double max_height, double max_size_in_kilobytes) {
        this(title, max_width, max_height, true, max_size_in_kilobytes);
    }

    /**
     * Every other constructor delegates here; a limit of zero or below turns the matching check
     * off.
     */
    public ImageEncoderDialog(String title, double max_width, double max_height, boolean preserve_size, double max_size_in_kilobytes) {
        super(title);
        this.max_width = max_width;
        this.max_height = max_height;
        this.preserve_size = preserve_size;
        this.max_size_in_kilobytes = max_size_in_kilobytes;
        setMinHeight(200);
        setMinWidth(600);
    }

    @Override
    public void initContent() {
        rootPane = new BorderPane();
        final SwingNode filePanel = new SwingNode();
        // Swing components are built on the Swing thread. The nested FX call resizes the stage
        // once the Swing panel has its content, because sizeToScene works on FX objects and must
        // run on the FX thread.
        EclipseThreadHelper.executeSwingUI(new EclipseThreadWorker() {
            @Override
            public Void run() {
                FileChooserValidation fileValidator = new FileChooserValidation(false, getFileFilters());
                fileField = new com.obnedor.inputs.InputField("file_field", fileValidator, -1, true);
                // Registers this dialog as the listener, so choosing a file calls
                // inputValueChanged.
                fileField.addInputChangeListener(ImageEncoderDialog.this);
                InputPanel ip = new InputPanel();
                ip.add("Select Image", fileField);
                filePanel.setContent(ip);
                EclipseThreadHelper.executeFXUI(new EclipseThreadWorker() {
                    @Override
                    public Void run() {
                        getStage().sizeToScene();
                        return null;
                    }
                });

                return null;
            }
        });
        // filePanel is placed at once on the calling thread; its Swing content arrives later from
        // the worker above.
        rootPane.setTop(filePanel);
        rootPane.setCenter(createImageView());
        rootPane.setBottom(createButtons());
        super.setCenter(rootPane);
        super.setPadding(new Insets(5));
    }

    /**
     * Filters for the Swing chooser. Directories always pass so the user can browse folders. A
     * file passes when its uppercased path ends in JPG/JPEG or PNG, e.g. "photo.jpg" and
     * "PHOTO.JPEG".
     */
    public FileFilter[] getFileFilters() {
        FileFilter[] filters = new FileFilter[2];
        filters[0] = new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                if (pathname.isDirectory()) {
                    return true;
                }
                boolean isValid = false;
                isValid = pathname.getAbsolutePath().toUpperCase().endsWith("JPG");
                isValid = isValid || pathname.getAbsolutePath().toUpperCase().endsWith("JPEG");
                return isValid;
            }

            @Override
            public String getDescription() {
                return "JPEG Image Files (*.jpg, *.jpeg)";
            }
        };
        filters[1] = new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                if (pathname.isDirectory()) {
                    return true;
                }
                return pathname.getAbsolutePath().toUpperCase().endsWith("PNG");
            }

            @Override
            public String getDescription() {
                return "PNG Image Files (*.png)";
            }
        };
        return filters;
    }

    /**
     * inputValueChanged checks selections against this list, so it has to agree with the filters
     * above when either one changes.
     */
    public String[] getValidFileExtensions() {
        return new String[]{"JPG", "JPEG", "PNG"};
    }

    private Pane createImageView() {
        StackPane panel = new StackPane();
        noImageLabel = new Label("No Image Selected");
        imageView = new ImageView();
        // The StackPane lays the label over the image view; the label is hidden once an image is
        // shown.
        panel.getChildren().addAll(imageView, noImageLabel);
        panel.setPadding(new Insets(10));
        return panel;
    }

    private Pane createButtons() {
        HBox buttonPanel = new HBox();
        buttonPanel.setAlignment(Pos.CENTER);
        okButton = new Button("OK");
        cancelButton = new Button("Cancel");
        // Both buttons call the same handler, which tells them apart by event source.
        okButton.setOnAction(this);
        cancelButton.setOnAction(this);
        buttonPanel.getChildren().add(okButton);
        buttonPanel.getChildren().add(cancelButton);
        buttonPanel.setSpacing(10);
        return buttonPanel;
    }

    /**
     * InputChangeEvent handler. Checks for image file size limitation if
     * greater than zero. Will then either display the selected image, or show
     * an error message if the image is not of a type that can be handled by
     * the encoder.
     *
     * @param evt the change of the selected file
     */
    @Override
    public void inputValueChanged(InputChangeEvent evt) {
        // The new display string of the field is taken as the file path.
        final File file = new File(evt.getNewDisplayString());
        EclipseThreadHelper.executeFXUI(new EclipseThreadWorker() {
            @Override
            public Void run() {
                if (max_size_in_kilobytes > 0) {
                    // Bytes are divided by 1000, e.g. a 250,400-byte file counts as 250K and is
                    // rejected when the limit is 200.
                    double file_size = file.length() / 1000;
                    if (file_size > max_size_in_kilobytes) {
                        EclipseOptionPaneUI.showErrorDialog("size_error", ImageEncoderDialog.this, "The selected image (" + (int) file_size + "K) is too large.\nImages cannot be larger than " + (int) max_size_in_kilobytes + "K.");
                        // Puts back the previous selection, so the field never shows a rejected
                        // file.
                        fileField.setValue(evt.getOldID(), evt.getOldDisplayString(), false);
                        fileField.requestFocus();
                        return null;
                    }
                }
                // The file URI string is used both for the extension test and as the URL given to
                // the Image constructor.
                String selectedFile = file.toURI().toString();
                boolean valid_file = false;
                for (String ext : getValidFileExtensions()) {
                    if (selectedFile.toUpperCase().endsWith(ext.toUpperCase())) {
                        valid_file = true;
                        break;
                    }
                }

                if (!valid_file) {
                    // The last four characters go into the message, dropping a leading dot, e.g.
                    // ".gif" shows as "gif" and "webp" stays "webp".
                    String ext = selectedFile.substring(selectedFile.length() - 4, selectedFile.length());
                    if (ext.startsWith(".")) {
                        ext = ext.substring(1);
                    }

                    EclipseOptionPaneUI.showErrorDialog("file_error", ImageEncoderDialog.this, "The type of file selected (." + ext + ") is not currently supported for image import!");
                    fileField.setValue(evt.getOldID(), evt.getOldDisplayString(), false);
                    fileField.requestFocus();
                    return null;
                } else {
                    imageFile = selectedFile;
                    image = new Image(imageFile);
                    boolean scaled = false;
                    //ensure image fits in given maximum dimensions
                    double width = image.getWidth();
                    double height = image.getHeight();
                    // Both sides are multiplied by the same ratio, so the aspect ratio is kept.
                    // Example: 1600x1200 with limits 800x800 gives ratio 0.5 and 800x600, and the
                    // height step is skipped. A tall 400x1000 with limits 800x500 skips this step,
                    // then the height step uses ratio 0.5 to give 200x500.
                    if ((max_width > 0) && (width > max_width)) {
                        double ratio = max_width / width;
                        width = width * ratio;
                        height = height * ratio;
                        scaled = true;
                    }
                    if ((max_height > 0) && (height > max_height)) {
                        double ratio = max_height / height;
                        width = width * ratio;
                        height = height * ratio;
                        scaled = true;
                    }

                    //show the image
                    noImageLabel.setVisible(false);
                    if (scaled) {
                        imageView.setFitHeight(height);
                        imageView.setFitWidth(width);
                    } else {
                        // In JavaFX a fit size of zero or below means the image is drawn at its
                        // own size.
                        imageView.setFitHeight(-1);
                        imageView.setFitWidth(-1);
                    }
                    imageView.setImage(image);
                    // Resizes the window to the newly shown image.
                    getStage().sizeToScene();
                }
                return null;
            }
        });
    }

    /**
     * ActionEvent handler. On "OK" button click, ensures that an image is
     * selected, base64 encodes it (scaled to the maximum dimensions unless the
     * size is preserved) and passes the result to
     * {@link #handleEncodedImage(String)}. On "Cancel", simply closes the
     * dialog without any further handling.
     *
     * @param evt the button action
     */
    @Override
    public void actionPerformed(ActionEvent evt) {
        Object src = evt.getSource();
        if (src == okButton) {
            // image stays null until inputValueChanged has accepted a file.
            if (image == null) {
                EclipseOptionPaneUI.showErrorDialog("no_image", this, "No Image Has Been Selected!");
            } else {
                try {
                    String encodedImage;
                    if (preserve_size) {
                        encodedImage = EclipseImageEncoder.base64EncodeImage(imageFile);
                    } else {
                        encodedImage = EclipseImageEncoder.base64EncodeImage(this.imageFile, (int) max_width, (int) max_height);
                    }
                    this.handleEncodedImage(encodedImage);
                    // The window closes only after handleEncodedImage returns. An exception from
                    // encoding or from the handler leaves the dialog open and shows its message.
                    closeWindow();

                } catch (Exception ex) {
                    EclipseOptionPaneUI.showErrorDialog("no_image", this, "Error Saving Image - " + ex.getMessage());
                }
            }
        } else if (src == cancelButton) {
            closeWindow();
        }
    }

    /**
     * Method called when the "OK" button is clicked on the dialog and the
     * encoded image has been created/prepared for final output.
     *
     * @param encodedImage the base64 encoded image
     */
    public abstract void handleEncodedImage(String encodedImage);
    /**
     * volatile because inputValueChanged writes these fields on the FX thread while
     * actionPerformed reads them in the button handler.
     */
    private volatile Image image = null;
    private volatile String imageFile = "";
    private Button okButton;
    private Button cancelButton;
    /**
     * Limits set by the constructor; a value of zero or below turns the matching check off.
     */
    private double max_width = 0;
    private double max_height = 0;
    private boolean preserve_size;
    private double max_size_in_kilobytes = 0;

}
