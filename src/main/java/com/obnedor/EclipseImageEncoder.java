/*
 * Converts image files to Base64 text and Base64 text back into Swing or JavaFX images. The
 * extension-based overload picks an ImageType from the end of the name and passes it to the
 * type-based overload, which reads the source through a URL. JPG images are unpacked with a
 * PixelGrabber into an opaque RGB BufferedImage before JPEG writing, while every other type is
 * written as PNG. The decode methods Base64-decode the text and scale through resizeImage only
 * when a positive width or height is given.
 */
package com.obnedor;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferInt;
import java.awt.image.DirectColorModel;
import java.awt.image.PixelGrabber;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URL;

import javafx.embed.swing.SwingFXUtils;

import javax.imageio.ImageIO;

import org.apache.commons.codec.binary.Base64;

public abstract class EclipseImageEncoder {

	public static String base64EncodeImage(String imageFile)
	throws IllegalArgumentException, IOException, InterruptedException {

		return base64EncodeImage(imageFile, 0, 0);
	}

	public static String base64EncodeImage(String imageFile, int resize_width, int resize_height)
	throws IllegalArgumentException, IOException, InterruptedException {

		// Exactly the last four characters are taken, so "photo.jpg" gives ".jpg" and then "jpg",
		// but "photo.jpeg" gives "jpeg", which getType maps to Invalid; a name shorter than four
		// characters throws StringIndexOutOfBoundsException.
		String ext = imageFile.substring(imageFile.length() - 4, imageFile.length());
		if (ext.startsWith(".")) {
			ext = ext.substring(1);
		}

		ImageType type = ImageType.getType(ext);
		if (type == ImageType.Invalid) {
			throw new IllegalArgumentException("Image Type with Extension \"" + ext + "\" is not valid!");
		}

		return base64EncodeImage(imageFile, type, resize_width, resize_height);
	}

	public static String base64EncodeImage(String imageFile, ImageType type)
	throws IOException, InterruptedException {

		return base64EncodeImage(imageFile, type, 0, 0);
	}

	public static String base64EncodeImage(String imageFile, ImageType type, int resize_width, int resize_height)
	throws IOException, InterruptedException {
		// imageFile must be a URL string, such as a file: URL; a bare path with no protocol makes
		// the URL constructor throw MalformedURLException.
		URL url = new URL(imageFile);

		switch (type) {
			case JPG:
				Image image = Toolkit.getDefaultToolkit().createImage(url);
				return getJPGEncoding(image);

			case PNG:
			// Invalid also lands here, so a caller passing a type directly gets PNG output for
			// anything that is not JPG.
			default:
				// create the BufferedImage
				image = ImageIO.read(url);

				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				ImageIO.write((BufferedImage) image, "png", baos);
				return new String(Base64.encodeBase64(baos.toByteArray()));
		}
	}
	/**
	 * The masks put red, green and blue in the low 24 bits of each pixel int; with no alpha mask,
	 * RGB_OPAQUE treats every pixel as fully opaque.
	 */
	private static final int[] RGB_MASKS = {0xFF0000, 0xFF00, 0xFF};
	private static final ColorModel RGB_OPAQUE =
			new DirectColorModel(32, RGB_MASKS[0], RGB_MASKS[1], RGB_MASKS[2]);

	private static String getJPGEncoding(Image image)
	throws IOException, InterruptedException {
		String encodedImage = "";
		// Width and height of -1 grab the whole image, and forceRGB true returns default-RGB ints;
		// grabPixels blocks until the image is loaded, which is why InterruptedException is
		// declared.
		PixelGrabber pg = new PixelGrabber(image, 0, 0, -1, -1, true);
		pg.grabPixels();
		int width = pg.getWidth();
		int height = pg.getHeight();
		DataBuffer buffer = new DataBufferInt((int[]) pg.getPixels(), pg.getWidth() * pg.getHeight());
		WritableRaster raster = Raster.createPackedRaster(buffer, width, height, width, RGB_MASKS, null);
		BufferedImage bImage = new BufferedImage(RGB_OPAQUE, raster, false, null);

		// get byte data from a BufferedImage object
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ImageIO.write(bImage, "jpg", baos);

		encodedImage = new String(Base64.encodeBase64(baos.toByteArray()));

		baos.close();

		return encodedImage;
	}

	public static javafx.scene.image.Image decodeFXImage(String encodedImage)
	throws IOException {
		return decodeFXImage(encodedImage, 0, 0);
	}

	public static javafx.scene.image.Image decodeFXImage(String encodedImage, int width, int height)
	throws IOException {
		byte[] date_as_bytes = encodedImage.getBytes();
		ByteArrayInputStream bais = new ByteArrayInputStream(Base64.decodeBase64(date_as_bytes));

		javafx.scene.image.Image fxImage;
		// A positive width or height goes through ImageIO and resizeImage; otherwise JavaFX
		// decodes the stream itself at its natural size.
		if (width > 0 || height > 0) {
			Image image = ImageIO.read(bais);
			image = resizeImage(image, width, height);
			fxImage = SwingFXUtils.toFXImage((BufferedImage) image, null);
		} else {
			fxImage = new javafx.scene.image.Image(bais);
		}

		return fxImage;
	}

	public static Image decodeSwingImage(String encodedImage)
	throws IOException {
		return decodeSwingImage(encodedImage, 0, 0);
	}

	public static Image decodeSwingImage(String encodedImage, int width, int height)
	throws IOException {
		byte[] date_as_bytes = encodedImage.getBytes();
		ByteArrayInputStream bais = new ByteArrayInputStream(Base64.decodeBase64(date_as_bytes));

		Image image = ImageIO.read(bais);
		if (width > 0 || height > 0) {
			image = resizeImage(image, width, height);
		}

		return image;
	}

	/**
	 * A zero or negative dimension is derived from the other one so the aspect ratio is kept;
	 * callers here must pass at least one positive value when resizing.
	 */
	private static Image resizeImage(Image originalImage, int width, int height) {
		if (width <= 0) {
			// Example: a 400x200 image with width 0 and height 100 gives width 400*100/200 = 200;
			// Math.max keeps a tiny ratio from rounding to 0.
			width = Math.max(1, originalImage.getWidth(null) * height / originalImage.getHeight(null));
		} else if (height <= 0) {
			height = Math.max(1, originalImage.getHeight(null) * width / originalImage.getWidth(null));
		}
		Image image = originalImage.getScaledInstance(width, height, Image.SCALE_SMOOTH);
		// getScaledInstance usually returns a non-buffered image, so it is drawn into a
		// TYPE_INT_RGB image, which drops any transparency.
		if (image instanceof BufferedImage) {
			return image;
		}

		// Create an opaque RGB buffered image
		BufferedImage bImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);

		// Draw the image on to the buffered image
		Graphics2D bGr = bImage.createGraphics();
		bGr.drawImage(image, 0, 0, null);
		bGr.dispose();

		return bImage;
	}

	public static enum ImageType {

		JPG {
					@Override
					public String getExtension() {
						return "jpg";
					}
				}, PNG {
					@Override
					public String getExtension() {
						return "png";
					}
				}, Invalid {
					@Override
					public String getExtension() {
						return null;
					}

				};

		public abstract String getExtension();

		public static ImageType getType(String extension) {
			// Upper-casing makes the match case-insensitive, so "Png" gives PNG; a null extension
			// throws NullPointerException.
			switch (extension.toUpperCase()) {
				case "JPG":
					return JPG;

				case "PNG":
					return PNG;

				default:
					return Invalid;

			}
		}
	}
}
