package com.galmevik.images;

import com.galmevik.images.exception.ImageException;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

import javax.imageio.ImageIO;

import org.apache.commons.codec.binary.Base64;

/**
 * Static helpers that scale an image taken from a path, a File, a BufferedImage, raw bytes or
 * base64 text, and deliver the result to a path, raw bytes or base64 text. Every public method
 * follows the same steps: check the arguments, decode the source, draw it stretched onto a new
 * canvas of the target size, then encode the canvas. Every failure, including a failed argument
 * check, leaves the method as an ImageException.
 */
public class ImageResizer
{
	/**
	 * Resize (from given dimensions) an image stored in disk and stores the result in an
	 * other location
	 * @param inImagePath Origin image path in disk
	 * @param outImagePath Destination image path in disk
	 * @param scaledWidth New scaled width of the image
	 * @param scaledHeight New scaled height of the image
	 * @throws ImageException When any error occurs during the execution (input parameters, file operations, etc)
	 */
	public static void ResizeFromPathToPath(String inImagePath, String outImagePath, int scaledWidth, int scaledHeight) throws ImageException
	{
		try
		{
			if (inImagePath == null || inImagePath.isEmpty())
			{
				// The anonymous Object subclass is declared inside this method, so
				// getEnclosingMethod returns this method and its name needs no hard-coded string.
				// Overloads share a name, so the message does not say which overload failed.
				throw new ImageException(ImageResizer.class.getSimpleName(),
						new Object() {}.getClass().getEnclosingMethod().getName(),
						String.format("Wrong input image path: '%s'", inImagePath));
			}

			// A null path becomes an empty string so that lastIndexOf and substring below do not
			// throw NullPointerException.
			if (outImagePath == null || outImagePath.isEmpty())
				outImagePath = "";

			if (!ImageInfo.CheckDimension(scaledWidth, scaledHeight))
			{
				throw new ImageException(ImageResizer.class.getSimpleName(),
						new Object() {}.getClass().getEnclosingMethod().getName(),
						String.format("Wrong scaling dimensions for given image [%d x %s]", scaledWidth, scaledHeight));
			}

			File inputFile = new File(inImagePath);
			// A missing or unreadable file makes ImageIO.read throw. A readable file that no
			// installed reader recognises makes it return null, which then fails at getColorModel
			// below and is wrapped by the catch block.
			BufferedImage inputImage = ImageIO.read(inputFile);
			// The output canvas keeps the source's pixel layout and colour model, so custom pixel
			// types and palettes carry over.
			BufferedImage outputImage = new BufferedImage(inputImage.getColorModel(), inputImage.getRaster().createCompatibleWritableRaster(scaledWidth, scaledHeight), inputImage.isAlphaPremultiplied(), null);

			Graphics2D g2d = outputImage.createGraphics();
			// This drawImage overload stretches the whole source into the target rectangle, so the
			// result takes the target's aspect ratio, not the source's. A 400 x 200 source drawn
			// at 100 x 100 is shrunk by 4 horizontally and by 2 vertically. A null observer is
			// enough because a BufferedImage is fully loaded, so the drawing is complete when the
			// call returns.
			g2d.drawImage(inputImage, 0, 0, scaledWidth, scaledHeight, null);
			// Releases the graphics context once drawing is finished. The pixels are final before
			// encoding starts.
			g2d.dispose();

			// The format name is the text after the last dot, so "out/thumb.png" gives "png". With
			// no dot, lastIndexOf returns -1 and the whole path becomes the format name. With a
			// dot only in a directory name, "out.d/file" gives "d/file".
			String formatName = outImagePath.substring(outImagePath.lastIndexOf(".") + 1);

			// ImageIO chooses a writer by format name. For a name with no writer for this image it
			// returns false instead of throwing, so the failure is raised here.
			if (!ImageIO.write(outputImage, formatName, new File(outImagePath)))
				throw new RuntimeException(String.format("No writer for format '%s'", formatName));
		}
		catch (Exception ex)
		{
			// ImageExceptions thrown by the checks above are also caught here and rebuilt with the
			// same class, method and message. Only the message is carried over; the original
			// exception is not attached as a cause, and its message may be null.
			throw new ImageException(ImageResizer.class.getSimpleName(),
					new Object() {}.getClass().getEnclosingMethod().getName(),
					ex.getMessage());
		}
	}


	/**
	 * Resize (from given dimensions) an image stored in disk and returns the binary data that represents its content
	 * @param inImagePath Origin image path in disk
	 * @param fileFormat Destination image format (jpg, bmp, png...)
	 * @param scaledWidth New scaled width of the image
	 * @param scaledHeight New scaled height of the image
	 * @return Flow of bytes with the final content of the result image
	 * @throws ImageException When any error occurs during the execution (input parameters, file operations, etc)
	 */
	public static byte[] ResizeFromPathToBinary(String inImagePath, String fileFormat, int scaledWidth, int scaledHeight) throws ImageException
	{
		try
		{
			if (inImagePath == null || inImagePath.isEmpty())
			{
				throw new ImageException(ImageResizer.class.getSimpleName(),
						new Object() {}.getClass().getEnclosingMethod().getName(),
						String.format("Wrong input image path: '%s'", inImagePath));
			}

			if (!ImageInfo.CheckDimension(scaledWidth, scaledHeight))
			{
				throw new ImageException(ImageResizer.class.getSimpleName(),
						new Object() {}.getClass().getEnclosingMethod().getName(),
						String.format("Wrong scaling dimensions for given image [%d x %s]", scaledWidth, scaledHeight));
			}

			File inputFile = new File(inImagePath);
			// As in the path-to-path variant, an unrecognised file gives a null image, which fails
			// at getColorModel and is wrapped below.
			BufferedImage inputImage = ImageIO.read(inputFile);
			BufferedImage outputImage = new BufferedImage(inputImage.getColorModel(), inputImage.getRaster().createCompatibleWritableRaster(scaledWidth, scaledHeight), inputImage.isAlphaPremultiplied(), null);

			Graphics2D g2d = outputImage.createGraphics();
			g2d.drawImage(inputImage, 0, 0, scaledWidth, scaledHeight, null);
			g2d.dispose();

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// fileFormat is an ImageIO format name such as "png" or "jpg". A name with no writer
			// makes ImageIO.write return false without writing, and that is raised as a failure. A
			// null name makes ImageIO.write throw IllegalArgumentException.
			if (!ImageIO.write(outputImage, fileFormat, baos))
				throw new RuntimeException(String.format("No writer for format '%s'", fileFormat));
			baos.flush();

			// toByteArray returns a copy of everything written to the stream so far.
			return baos.toByteArray();
		}
		catch (Exception ex)
		{
			throw new ImageException(ImageResizer.class.getSimpleName(),
					new Object() {}.getClass().getEnclosingMethod().getName(),
					ex.getMessage());
		}
	}

	/**
	 * Resize (from given dimensions) an image stored in disk and returns the base64 representation data of the image content
	 * @param inImagePath Origin image path in disk
	 * @param fileFormat Destination image format (jpg, bmp, png...)
	 * @param scaledWidth New scaled width of the image
	 * @param scaledHeight New scaled height of the image
	 * @return String with the base64 representation of the final content of the result image
	 * @throws ImageException When any error occurs during the execution (input parameters, file operations, etc)
	 */
	public static String ResizeFromPathToBase64(String inImagePath, String fileFormat, int scaledWidth, int scaledHeight) throws ImageException
	{
		try
		{
			if (inImagePath == null || inImagePath.isEmpty())
			{
				throw new ImageException(ImageResizer.class.getSimpleName(),
						new Object() {}.getClass().getEnclosingMethod().getName(),
						String.format("Wrong input image path: '%s'", inImagePath));
			}

			if (!ImageInfo.CheckDimension(scaledWidth, scaledHeight))
			{
				throw new ImageException(ImageResizer.class.getSimpleName(),
						new Object() {}.getClass().getEnclosingMethod().getName(),
						String.format("Wrong scaling dimensions for given image [%d x %s]", scaledWidth, scaledHeight));
			}

			// An ImageException from the binary variant is caught below and rebuilt under this
			// method's name, keeping the inner message.
			byte[] res = ResizeFromPathToBinary(inImagePath, fileFormat, scaledWidth, scaledHeight);

			if (res == null)
				return null;
			else
				return Base64.encodeBase64String(res);
		}
		catch (Exception ex)
		{
			throw new ImageException(ImageResizer.class.getSimpleName(),
					new Object() {}.getClass().getEnclosingMethod().getName(),
					ex.getMessage());
		}
	}

	/**
	 * Resize (by percent) an image stored in disk and stores the result in an
	 * other location
	 * @param inImagePath Origin image path in disk
	 * @param outImagePath Destination image path in disk
	 * @param percent Scaling factor (0.75 for 75%, 1.0 for 100%, 0.5 for 50%...)
	 * @throws ImageException When any error occurs during the execution (input parameters, file operations, etc)
	 */
	public static void ResizeFromPathToPath(String inImagePath, String outImagePath, double percent) throws ImageException
	{
		try
		{
			if (inImagePath == null || inImagePath.isEmpty())
			{
				throw new ImageException(ImageResizer.class.getSimpleName(),
						new Object() {}.getClass().getEnclosingMethod().getName(),
						String.format("Wrong input image path: '%s'", inImagePath));
			}

			// A null path becomes an empty string so that the string calls below do not throw
			// NullPointerException.
			if (outImagePath == null || outImagePath.isEmpty())
			{
				outImagePath = "";
			}

			File inputFile = new File(inImagePath);
			BufferedImage inputImage = ImageIO.read(inputFile);

			// Scaled sizes truncate toward zero: a 333 x 101 image at 0.5 gives 166 x 50. The
			// percent variants do not call CheckDimension. A factor that takes either side below 1
			// is refused by the BufferedImage constructor with IllegalArgumentException. Examples
			// are a one-pixel-high image at 0.5, a factor of zero or a negative factor. NaN also
			// casts to 0.
			int scaledWidth = (int)(inputImage.getWidth() * percent);
			int scaledHeight = (int)(inputImage.getHeight() * percent);

			BufferedImage outputImage = new BufferedImage(inputImage.getColorModel(), inputImage.getRaster().createCompatibleWritableRaster(scaledWidth, scaledHeight), inputImage.isAlphaPremultiplied(), null);

			Graphics2D g2d = outputImage.createGraphics();
			g2d.drawImage(inputImage, 0, 0, scaledWidth, scaledHeight, null);
			g2d.dispose();

			String formatName = outImagePath.substring(outImagePath.lastIndexOf(".") + 1);

			if (!ImageIO.write(outputImage, formatName, new File(outImagePath)))
				throw new RuntimeException(String.format("No writer for format '%s'", formatName));
		}
		catch (Exception ex)
		{
			throw new ImageException(ImageResizer.class.getSimpleName(),
					new Object() {}.getClass().getEnclosingMethod().getName(),
					ex.getMessage());
		}
	}

	/**
	 * Resize (by percent) an image stored in disk and returns the binary data that represents its content
	 * @param inImagePath Origin image path in disk
	 * @param fileFormat Destination image format (jpg, bmp, png...)
	 * @param percent Scaling factor (0.75 for 75%, 1.0 for 100%, 0.5 for 50%...)
	 * @return Flow of bytes with the final content of the result image
	 * @throws ImageException When any error occurs during the execution (input parameters, file operations, etc)
	 */
	public static byte[] ResizeFromPathToBinary(String inImagePath, String fileFormat, double percent) throws ImageException
	{
		try
		{
			if (inImagePath == null || inImagePath.isEmpty())
			{
				throw new ImageException(ImageResizer.class.getSimpleName(),
						new Object() {}.getClass().getEnclosingMethod().getName(),
						String.format("Wrong input image path: '%s'", inImagePath));
			}

			File inputFile = new File(inImagePath);
			BufferedImage inputImage = ImageIO.read(inputFile);

			// Same truncation as the path variant: 1000 x 750 at 0.75 gives exactly 750 x 562.
			int scaledWidth = (int)(inputImage.getWidth() * percent);
			int scaledHeight = (int)(inputImage.getHeight() * percent);

			BufferedImage outputImage = new BufferedImage(inputImage.getColorModel(), inputImage.getRaster().createCompatibleWritableRaster(scaledWidth, scaledHeight), inputImage.isAlphaPremultiplied(), null);

			Graphics2D g2d = outputImage.createGraphics();
			g2d.drawImage(inputImage, 0, 0, scaledWidth, scaledHeight, null);
			g2d.dispose();

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			if (!ImageIO.write(outputImage, fileFormat, baos))
				throw new RuntimeException(String.format("No writer for format '%s'", fileFormat));
			baos.flush();

			return baos.toByteArray();
		}
		catch (Exception ex)
		{
			throw new ImageException(ImageResizer.class.getSimpleName(),
					new Object() {}.getClass().getEnclosingMethod().getName(),
					ex.getMessage());
		}
	}

	/**
	 * Resize (by percent) an image stored in disk and returns the base64 representation data of the image content
	 * @param inImagePath Origin image path in disk
	 * @param fileFormat Destination image format (jpg, bmp, png...)
	 * @param percent Scaling factor (0.75 for 75%, 1.0 for 100%, 0.5 for 50%...)
	 * @return String with the base64 representation of the final content of the result image
	 * @throws ImageException When any error occurs during the execution (input parameters, file operations, etc)
	 */
	public static String ResizeFromPathToBase64(String inImagePath, String fileFormat, double percent) throws ImageException
	{
		try
		{
			if (inImagePath == null || inImagePath.isEmpty())
			{
				throw new ImageException(ImageResizer.class.getSimpleName(),
						new Object() {}.getClass().getEnclosingMethod().getName(),
						String.format("Wrong input image path: '%s'", inImagePath));
			}

			// Exceptions from the binary variant come back here as an ImageException and are
			// rebuilt under this method's name with the same message.
			byte[] res = ResizeFromPathToBinary(inImagePath, fileFormat, percent);

			if (res == null)
				return null;
			else
				return Base64.encodeBase64String(res);
		}
		catch (Exception ex)
		{
			throw new ImageException(ImageResizer.class.getSimpleName(),
					new Object() {}.getClass().getEnclosingMethod().getName(),
					ex.getMessage());
		}
	}

	/**
	 * Resize (by dimensions) an image given through a File object and returns the binary data that represents its content
	 * @param inputFile Origin File
	 * @param fileFormat Destination image format (jpg, bmp, png...)
	 * @param scaledWidth New scaled width of the image
	 * @param scaledHeight New scaled height of the image
	 * @return Flow of bytes with the final content of the result image
	 * @throws ImageException When any error occurs during the execution (input parameters, file operations, etc)
	 */
	public static byte[] ResizeFromFileToBinary(File inputFile, String fileFormat, int scaledWidth, int scaledHeight) throws ImageException
	{
		try
		{
			// String.format prints a null argument as "null", so the message reads "Wrong input
			// image 'null'".
			if (inputFile == null)
			{
				throw new ImageException(ImageResizer.class.getSimpleName(),
						new Object() {}.getClass().getEnclosingMethod().getName(),
						String.format("Wrong input image '%s'", inputFile));
			}

			if (!ImageInfo.CheckDimension(scaledWidth, scaledHeight))
			{
				throw new ImageException(ImageResizer.class.getSimpleName(),
						new Object() {}.getClass().getEnclosingMethod().getName(),
						String.format("Wrong scaling dimensions for given image [%d x %s]", scaledWidth, scaledHeight));
			}

			// ImageIO.read(File) throws for a missing or unreadable file and returns null for a
			// format it cannot decode. The null is then caught as a NullPointerException at
			// getColorModel.
			BufferedImage inputImage = ImageIO.read(inputFile);

			BufferedImage outputImage = new BufferedImage(inputImage.getColorModel(), inputImage.getRaster().createCompatibleWritableRaster(scaledWidth, scaledHeight), inputImage.isAlphaPremultiplied(), null);

			Graphics2D g2d = outputImage.createGraphics();
			g2d.drawImage(inputImage, 0, 0, scaledWidth, scaledHeight, null);
			g2d.dispose();

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			if (!ImageIO.write(outputImage, fileFormat, baos))
				throw new RuntimeException(String.format("No writer for format '%s'", fileFormat));
			baos.flush();

			return baos.toByteArray();
		}
		catch (Exception ex)
		{
			throw new ImageException(ImageResizer.class.getSimpleName(),
					new Object() {}.getClass().getEnclosingMethod().getName(),
					ex.getMessage());
		}
	}

	/**
	 * Resize (by dimensions) an image given through a File object and returns the base64 representation data of the image content
	 * @param inputFile Origin File
	 * @param fileFormat Destination image format (jpg, bmp, png...)
	 * @param scaledWidth New scaled width of the image
	 * @param scaledHeight New scaled height of the image
	 * @return String with the base64 representation of the final content of the result image
	 * @throws ImageException When any error occurs during the execution (input parameters, file operations, etc)
	 */
	public static String ResizeFromFileToBase64(File inputFile, String fileFormat, int scaledWidth, int scaledHeight) throws ImageException
	{
		try
		{
			if (inputFile == null)
			{
				throw new ImageException(ImageResizer.class.getSimpleName(),
						new Object() {}.getClass().getEnclosingMethod().getName(),
						String.format("Wrong input image '%s'", inputFile));
			}

			if (!ImageInfo.CheckDimension(scaledWidth, scaledHeight))
			{
				throw new ImageException(ImageResizer.class.getSimpleName(),
						new Object() {}.getClass().getEnclosingMethod().getName(),
						String.format("Wrong scaling dimensions for given image [%d x %s]", scaledWidth, scaledHeight));
			}

			// The binary variant repeats these checks. Its exception is rebuilt under this
			// method's name, keeping the inner message.
			return Base64.encodeBase64String(ResizeFromFileToBinary(inputFile, fileFormat, scaledWidth, scaledHeight));
		}
		catch (Exception ex)
		{
			throw new ImageException(ImageResizer.class.getSimpleName(),
					new Object() {}.getClass().getEnclosingMethod().getName(),
					ex.getMessage());
		}
	}

	/**
	 * Resize (by percent) an image given through a File object and returns the binary data that represents its content
	 * @param inputFile Origin File
	 * @param fileFormat Destination image format (jpg, bmp, png...)
	 * @param percent Scaling factor (0.75 for 75%, 1.0 for 100%, 0.5 for 50%...)
	 * @return Flow of bytes with the final content of the result image
	 * @throws ImageException When any error occurs during the execution (input parameters, file operations, etc)
	 */
	public static byte[] ResizeFromFileToBinary(File inputFile, String fileFormat, double percent) throws ImageException
	{
		try
		{
			if (inputFile == null)
			{
				throw new ImageException(ImageResizer.class.getSimpleName(),
						new Object() {}.getClass().getEnclosingMethod().getName(),
						String.format("Wrong input image '%s'", inputFile));
			}

			BufferedImage inputImage = ImageIO.read(inputFile);

			// Truncating cast, so 0.5 of 7 pixels gives 3. A result below 1 fails at the
			// BufferedImage constructor.
			int scaledWidth = (int)(inputImage.getWidth() * percent);
			int scaledHeight = (int)(inputImage.getHeight() * percent);

			BufferedImage outputImage = new BufferedImage(inputImage.getColorModel(), inputImage.getRaster().createCompatibleWritableRaster(scaledWidth, scaledHeight), inputImage.isAlphaPremultiplied(), null);

			Graphics2D g2d = outputImage.createGraphics();
			g2d.drawImage(inputImage, 0, 0, scaledWidth, scaledHeight, null);
			g2d.dispose();

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			if (!ImageIO.write(outputImage, fileFormat, baos))
				throw new RuntimeException(String.format("No writer for format '%s'", fileFormat));
			baos.flush();

			return baos.toByteArray();
		}
		catch (Exception ex)
		{
			throw new ImageException(ImageResizer.class.getSimpleName(),
					new Object() {}.getClass().getEnclosingMethod().getName(),
					ex.getMessage());
		}
	}

	/**
	 * Resize (by percent) an image given through a File object and returns the base64 representation data of the image content
	 * @param inputFile Origin File
	 * @param fileFormat Destination image format (jpg, bmp, png...)
	 * @param percent Scaling factor (0.75 for 75%, 1.0 for 100%, 0.5 for 50%...)
	 * @return String with the base64 representation of the final content of the result image
	 * @throws ImageException When any error occurs during the execution (input parameters, file operations, etc)
	 */
	public static String ResizeFromFileToBase64(File inputFile, String fileFormat, double percent) throws ImageException
	{
		try
		{
			if (inputFile == null)
			{
				throw new ImageException(ImageResizer.class.getSimpleName(),
						new Object() {}.getClass().getEnclosingMethod().getName(),
						String.format("Wrong input image '%s'", inputFile));
			}

			// Only the null check runs here. Format and size problems surface from the binary
			// variant and are rewrapped below.
			return Base64.encodeBase64String(ResizeFromFileToBinary(inputFile, fileFormat, percent));
		}
		catch (Exception ex)
		{
			throw new ImageException(ImageResizer.class.getSimpleName(),
					new Object() {}.getClass().getEnclosingMethod().getName(),
					ex.getMessage());
		}
	}

	/**
	 * Resize (by dimensions) an image given through a BufferedImage object and stores the result in an
	 * other location
	 * @param inputImage Origin BufferedImage
	 * @param outImagePath Destination image path in disk
	 * @param scaledWidth New scaled width of the image
	 * @param scaledHeight New scaled height of the image
	 * @throws ImageException When any error occurs during the execution (input parameters, file operations, etc)
	 */
	public static void ResizeFromBufferToPath(BufferedImage inputImage, String outImagePath, int scaledWidth, int scaledHeight) throws ImageException
	{
		try
		{
			if (inputImage == null)
			{
				throw new ImageException(ImageResizer.class.getSimpleName(),
						new Object() {}.getClass().getEnclosingMethod().getName(),
						String.format("Wrong input buffered image"));
			}

			if (!ImageInfo.CheckDimension(scaledWidth, scaledHeight))
			{
				throw new ImageException(ImageResizer.class.getSimpleName(),
						new Object() {}.getClass().getEnclosingMethod().getName(),
						String.format("Wrong scaling dimensions for given image [%d x %s]", scaledWidth, scaledHeight));
			}

			// A null path becomes an empty string so that the format extraction below does not
			// throw NullPointerException.
			if (outImagePath == null || outImagePath.isEmpty())
				outImagePath = "";

			// The caller's image is only read; the result is always drawn into a new image.
			BufferedImage outputImage = new BufferedImage(inputImage.getColorModel(), inputImage.getRaster().createCompatibleWritableRaster(scaledWidth, scaledHeight), inputImage.isAlphaPremultiplied(), null);

			Graphics2D g2d = outputImage.createGraphics();
			g2d.drawImage(inputImage, 0, 0, scaledWidth, scaledHeight, null);
			g2d.dispose();

			String formatName = outImagePath.substring(outImagePath.lastIndexOf(".") + 1);

			if (!ImageIO.write(outputImage, formatName, new File(outImagePath)))
				throw new RuntimeException(String.format("No writer for format '%s'", formatName));
		}
		catch (Exception ex)
		{
			throw new ImageException(ImageResizer.class.getSimpleName(),
					new Object() {}.getClass().getEnclosingMethod().getName(),
					ex.getMessage());
		}
	}

	/**
	 * Resize (by dimensions) an image given through a BufferedImage object and returns the binary data that represents its content
	 * @param inputImage Origin BufferedImage
	 * @param fileFormat Destination image format (jpg, bmp, png...)
	 * @param scaledWidth New scaled width of the image
	 * @param scaledHeight New scaled height of the image
	 * @return Flow of bytes with the final content of the result image
	 * @throws ImageException When any error occurs during the execution (input parameters, file operations, etc)
	 */
	public static byte[] ResizeFromBufferToBinary(BufferedImage inputImage, String fileFormat, int scaledWidth, int scaledHeight) throws ImageException
	{
		try
		{
			if (inputImage == null)
			{
				throw new ImageException(ImageResizer.class.getSimpleName(),
						new Object() {}.getClass().getEnclosingMethod().getName(),
						String.format("Wrong input buffered image"));
			}

			if (!ImageInfo.CheckDimension(scaledWidth, scaledHeight))
			{
				throw new ImageException(ImageResizer.class.getSimpleName(),
						new Object() {}.getClass().getEnclosingMethod().getName(),
						String.format("Wrong scaling dimensions for given image [%d x %s]", scaledWidth, scaledHeight));
			}

			// The same pixel layout and colour model are reused, so a TYPE_CUSTOM source works too.
			BufferedImage outputImage = new BufferedImage(inputImage.getColorModel(), inputImage.getRaster().createCompatibleWritableRaster(scaledWidth, scaledHeight), inputImage.isAlphaPremultiplied(), null);

			Graphics2D g2d = outputImage.createGraphics();
			g2d.drawImage(inputImage, 0, 0, scaledWidth, scaledHeight, null);
			g2d.dispose();

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			if (!ImageIO.write(outputImage, fileFormat, baos))
				throw new RuntimeException(String.format("No writer for format '%s'", fileFormat));
			baos.flush();

			return baos.toByteArray();
		}
		catch (Exception ex)
		{
			throw new ImageException(ImageResizer.class.getSimpleName(),
					new Object() {}.getClass().getEnclosingMethod().getName(),
					ex.getMessage());
		}
	}

	/**
	 * Resize (by dimensions) an image given through a BufferedImage object and returns the base64 representation data of the image content
	 * @param inputImage Origin BufferedImage
	 * @param fileFormat Destination image format (jpg, bmp, png...)
	 * @param scaledWidth New scaled width of the image
	 * @param scaledHeight New scaled height of the image
	 * @return String with the base64 representation of the final content of the result image
	 * @throws ImageException When any error occurs during the execution (input parameters, file operations, etc)
	 */
	public static String ResizeFromBufferToBase64(BufferedImage inputImage, String fileFormat, int scaledWidth, int scaledHeight) throws ImageException
	{
		try
		{
			if (inputImage == null)
			{
				throw new ImageException(ImageResizer.class.getSimpleName(),
						new Object() {}.getClass().getEnclosingMethod().getName(),
						String.format("Wrong input buffered image"));
			}

			if (!ImageInfo.CheckDimension(scaledWidth, scaledHeight))
			{
				throw new ImageException(ImageResizer.class.getSimpleName(),
						new Object() {}.getClass().getEnclosingMethod().getName(),
						String.format("Wrong scaling dimensions for given image [%d x %s]", scaledWidth, scaledHeight));
			}

			// Inner ImageExceptions are caught below and rebuilt under this method's name with the
			// same message.
			return Base64.encodeBase64String(ResizeFromBufferToBinary(inputImage, fileFormat, scaledWidth, scaledHeight));
		}
		catch (Exception ex)
		{
			throw new ImageException(ImageResizer.class.getSimpleName(),
					new Object() {}.getClass().getEnclosingMethod().getName(),
					ex.getMessage());
		}
	}

	/**
	 * Resize (by percent) an image given through a BufferedImage object and stores the result in an
	 * other location
	 * @param inputImage Origin BufferedImage
	 * @param outImagePath Destination image path in disk
	 * @param percent Scaling factor (0.75 for 75%, 1.0 for 100%, 0.5 for 50%...)
	 * @throws ImageException When any error occurs during the execution (input parameters, file operations, etc)
	 */
	public static void ResizeFromBufferToPath(BufferedImage inputImage, String outImagePath, double percent) throws ImageException
	{
		try
		{
			if (inputImage == null)
			{
				throw new ImageException(ImageResizer.class.getSimpleName(),
						new Object() {}.getClass().getEnclosingMethod().getName(),
						String.format("Wrong input buffered image"));
			}

			if (outImagePath == null || outImagePath.isEmpty())
				outImagePath = "";

			// The caller's image size is read directly. Truncation applies, and a zero or negative
			// result fails at the constructor below.
			int scaledWidth = (int)(inputImage.getWidth() * percent);
			int scaledHeight = (int)(inputImage.getHeight() * percent);

			BufferedImage outputImage = new BufferedImage(inputImage.getColorModel(), inputImage.getRaster().createCompatibleWritableRaster(scaledWidth, scaledHeight), inputImage.isAlphaPremultiplied(), null);

			Graphics2D g2d = outputImage.createGraphics();
			g2d.drawImage(inputImage, 0, 0, scaledWidth, scaledHeight, null);
			g2d.dispose();

			String formatName = outImagePath.substring(outImagePath.lastIndexOf(".") + 1);

			if (!ImageIO.write(outputImage, formatName, new File(outImagePath)))
				throw new RuntimeException(String.format("No writer for format '%s'", formatName));
		}
		catch (Exception ex)
		{
			throw new ImageException(ImageResizer.class.getSimpleName(),
					new Object() {}.getClass().getEnclosingMethod().getName(),
					ex.getMessage());
		}
	}

	/**
	 * Resize (by percent) an image given through a BufferedImage object and returns the binary data that represents its content
	 * @param inputImage Origin BufferedImage
	 * @param fileFormat Destination image format (jpg, bmp, png...)
	 * @param percent Scaling factor (0.75 for 75%, 1.0 for 100%, 0.5 for 50%...)
	 * @return Flow of bytes with the final content of the result image
	 * @throws ImageException When any error occurs during the execution (input parameters, file operations, etc)
	 */
	public static byte[] ResizeFromBufferToBinary(BufferedImage inputImage, String fileFormat, double percent) throws ImageException
	{
		try
		{
			if (inputImage == null)
			{
				throw new ImageException(ImageResizer.class.getSimpleName(),
						new Object() {}.getClass().getEnclosingMethod().getName(),
						String.format("Wrong input buffered image"));
			}

			// Same truncating size computation as the path variant.
			int scaledWidth = (int)(inputImage.getWidth() * percent);
			int scaledHeight = (int)(inputImage.getHeight() * percent);

			BufferedImage outputImage = new BufferedImage(inputImage.getColorModel(), inputImage.getRaster().createCompatibleWritableRaster(scaledWidth, scaledHeight), inputImage.isAlphaPremultiplied(), null);

			Graphics2D g2d = outputImage.createGraphics();
			g2d.drawImage(inputImage, 0, 0, scaledWidth, scaledHeight, null);
			g2d.dispose();

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			if (!ImageIO.write(outputImage, fileFormat, baos))
				throw new RuntimeException(String.format("No writer for format '%s'", fileFormat));
			baos.flush();

			return baos.toByteArray();
		}
		catch (Exception ex)
		{
			throw new ImageException(ImageResizer.class.getSimpleName(),
					new Object() {}.getClass().getEnclosingMethod().getName(),
					ex.getMessage());
		}
	}

	/**
	 * Resize (by percent) an image given through a BufferedImage object and returns the base64 representation data of the image content
	 * @param inputImage Origin BufferedImage
	 * @param fileFormat Destination image format (jpg, bmp, png...)
	 * @param percent Scaling factor (0.75 for 75%, 1.0 for 100%, 0.5 for 50%...)
	 * @return String with the base64 representation of the final content of the result image
	 * @throws ImageException When any error occurs during the execution (input parameters, file operations, etc)
	 */
	public static String ResizeFromBufferToBase64(BufferedImage inputImage, String fileFormat, double percent) throws ImageException
	{
		try
		{
			if (inputImage == null)
			{
				throw new ImageException(ImageResizer.class.getSimpleName(),
						new Object() {}.getClass().getEnclosingMethod().getName(),
						String.format("Wrong input buffered image"));
			}

			// Only null is checked here. Everything else is validated inside the binary variant.
			return Base64.encodeBase64String(ResizeFromBufferToBinary(inputImage, fileFormat, percent));
		}
		catch (Exception ex)
		{
			throw new ImageException(ImageResizer.class.getSimpleName(),
					new Object() {}.getClass().getEnclosingMethod().getName(),
					ex.getMessage());
		}
	}

	/**
	 * Resize (by dimensions) an image given through a flow of bytes and stores the result in an
	 * other location
	 * @param contentBinary Origin flow of bytes with the content of the image
	 * @param outImagePath Destination image path in disk
	 * @param scaledWidth New scaled width of the image
	 * @param scaledHeight New scaled height of the image
	 * @throws ImageException When any error occurs during the execution (input parameters, file operations, etc)
	 */
	public static void ResizeFromBinaryToPath(byte[] contentBinary, String outImagePath, int scaledWidth, int scaledHeight) throws ImageException
	{
		try
		{
			// An empty array passes this check. ImageIO.read then finds no reader for zero bytes
			// and returns null, which fails at getColorModel.
			if (contentBinary == null)
			{
				throw new ImageException(ImageResizer.class.getSimpleName(),
						new Object() {}.getClass().getEnclosingMethod().getName(),
						String.format("Percent resize to '%s' file not performed [not content received]", outImagePath));
			}

			if (!ImageInfo.CheckDimension(scaledWidth, scaledHeight))
			{
				throw new ImageException(ImageResizer.class.getSimpleName(),
						new Object() {}.getClass().getEnclosingMethod().getName(),
						String.format("Wrong scaling dimensions for given image [%d x %s]", scaledWidth, scaledHeight));
			}

			if (outImagePath == null || outImagePath.isEmpty())
				outImagePath = "";

			InputStream in = new ByteArrayInputStream(contentBinary);
			// ImageIO.read does not close the stream it is given. A ByteArrayInputStream holds no
			// resource, so no close is needed.
			BufferedImage inImage = ImageIO.read(in);

			BufferedImage outImage = new BufferedImage(inImage.getColorModel(), inImage.getRaster().createCompatibleWritableRaster(scaledWidth, scaledHeight), inImage.isAlphaPremultiplied(), null);

			Graphics2D g2d = outImage.createGraphics();
			g2d.drawImage(inImage, 0, 0, scaledWidth, scaledHeight, null);
			g2d.dispose();

			// Same rule as the other path variants: the text after the last dot is the format
			// name, or the whole path when there is no dot.
			String formatName = outImagePath.substring(outImagePath.lastIndexOf(".") + 1);

			if (!ImageIO.write(outImage, formatName, new File(outImagePath)))
				throw new RuntimeException(String.format("No writer for format '%s'", formatName));
		}
		catch (Exception ex)
		{
			throw new ImageException(ImageResizer.class.getSimpleName(),
					new Object() {}.getClass().getEnclosingMethod().getName(),
					ex.getMessage());
		}
	}

	/**
	 * Resize (by dimensions) an image given through a flow of bytes and returns the binary data that represents its content
	 * @param contentBinary Origin flow of bytes with the content of the image
	 * @param fileFormat Destination image format (jpg, bmp, png...)
	 * @param scaledWidth New scaled width of the image
	 * @param scaledHeight New scaled height of the image
	 * @return Flow of bytes with the final content of the result image
	 * @throws ImageException When any error occurs during the execution (input parameters, file operations, etc)
	 */
	public static byte[] ResizeFromBinaryToBinary(byte[] contentBinary, String fileFormat, int scaledWidth, int scaledHeight) throws ImageException
	{
		try
		{
			if (contentBinary == null)
			{
				throw new ImageException(ImageResizer.class.getSimpleName(),
						new Object() {}.getClass().getEnclosingMethod().getName(),
						String.format("Resize not performed [not content received]"));
			}

			// Null and empty format names are refused before any decoding work is done.
			if (fileFormat == null || fileFormat.isEmpty())
			{
				throw new ImageException(ImageResizer.class.getSimpleName(),
						new Object() {}.getClass().getEnclosingMethod().getName(),
						String.format("Resize not performed [wrong file format '%s']", fileFormat));
			}

			if (!ImageInfo.CheckDimension(scaledWidth, scaledHeight))
			{
				throw new ImageException(ImageResizer.class.getSimpleName(),
						new Object() {}.getClass().getEnclosingMethod().getName(),
						String.format("Wrong scaling dimensions for given image [%d x %s]", scaledWidth, scaledHeight));
			}

			InputStream in = new ByteArrayInputStream(contentBinary);
			BufferedImage inImage = ImageIO.read(in);

			BufferedImage outImage = new BufferedImage(inImage.getColorModel(), inImage.getRaster().createCompatibleWritableRaster(scaledWidth, scaledHeight), inImage.isAlphaPremultiplied(), null);

			Graphics2D g2d = outImage.createGraphics();
			g2d.drawImage(inImage, 0, 0, scaledWidth, scaledHeight, null);
			g2d.dispose();

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// A format name with no writer leaves the stream empty, and that is raised as a failure
			// rather than returned as an empty array.
			if (!ImageIO.write(outImage, fileFormat, baos))
				throw new RuntimeException(String.format("No writer for format '%s'", fileFormat));
			baos.flush();

			return baos.toByteArray();
		}
		catch (Exception ex)
		{
			throw new ImageException(ImageResizer.class.getSimpleName(),
					new Object() {}.getClass().getEnclosingMethod().getName(),
					ex.getMessage());
		}
	}

	/**
	 * Resize (by dimensions) an image given through a flow of bytes and returns the base64 representation data of the image content
	 * @param contentBinary Origin flow of bytes with the content of the image
	 * @param fileFormat Destination image format (jpg, bmp, png...)
	 * @param scaledWidth New scaled width of the image
	 * @param scaledHeight New scaled height of the image
	 * @return String with the base64 representation of the final content of the result image
	 * @throws ImageException When any error occurs during the execution (input parameters, file operations, etc)
	 */
	public static String ResizeFromBinaryToBase64(byte[] contentBinary, String fileFormat, int scaledWidth, int scaledHeight) throws ImageException
	{
		try
		{
			if (contentBinary == null)
			{
				throw new ImageException(ImageResizer.class.getSimpleName(),
						new Object() {}.getClass().getEnclosingMethod().getName(),
						String.format("Resize not performed [not content received]"));
			}

			if (fileFormat == null || fileFormat.isEmpty())
			{
				throw new ImageException(ImageResizer.class.getSimpleName(),
						new Object() {}.getClass().getEnclosingMethod().getName(),
						String.format("Resize not performed [wrong file format '%s']", fileFormat));
			}

			if (!ImageInfo.CheckDimension(scaledWidth, scaledHeight))
			{
				throw new ImageException(ImageResizer.class.getSimpleName(),
						new Object() {}.getClass().getEnclosingMethod().getName(),
						String.format("Wrong scaling dimensions for given image [%d x %s]", scaledWidth, scaledHeight));
			}

			// The checks repeat in the binary variant. An exception from there is rebuilt here
			// under this method's name.
			return Base64.encodeBase64String(ResizeFromBinaryToBinary(contentBinary, fileFormat, scaledWidth, scaledHeight));
		}
		catch (Exception ex)
		{
			throw new ImageException(ImageResizer.class.getSimpleName(),
					new Object() {}.getClass().getEnclosingMethod().getName(),
					ex.getMessage());
		}
	}

	/**
	 * Resize (by percent) an image given through a flow of bytes and stores the result in an
	 * other location
	 * @param contentBinary Origin flow of bytes with the content of the image
	 * @param outImagePath Destination image path in disk
	 * @param percent Scaling factor (0.75 for 75%, 1.0 for 100%, 0.5 for 50%...)
	 * @throws ImageException When any error occurs during the execution (input parameters, file operations, etc)
	 */
	public static void ResizeFromBinaryToPath(byte[] contentBinary, String outImagePath, double percent) throws ImageException
	{
		try
		{
			if (contentBinary == null)
			{
				throw new ImageException(ImageResizer.class.getSimpleName(),
						new Object() {}.getClass().getEnclosingMethod().getName(),
						String.format("Percent resize to '%s' file not performed [not content received]", outImagePath));
			}

			if (outImagePath == null || outImagePath.isEmpty())
				outImagePath = "";

			InputStream in = new ByteArrayInputStream(contentBinary);
			BufferedImage inImage = ImageIO.read(in);

			// Truncating cast. A 640 x 480 image at 0.1 gives 64 x 48. A side that would be below
			// 1 makes the BufferedImage constructor throw.
			int scaledWidth = (int)(inImage.getWidth() * percent);
			int scaledHeight = (int)(inImage.getHeight() * percent);

			BufferedImage outImage = new BufferedImage(inImage.getColorModel(), inImage.getRaster().createCompatibleWritableRaster(scaledWidth, scaledHeight), inImage.isAlphaPremultiplied(), null);

			Graphics2D g2d = outImage.createGraphics();
			g2d.drawImage(inImage, 0, 0, scaledWidth, scaledHeight, null);
			g2d.dispose();

			String formatName = outImagePath.substring(outImagePath.lastIndexOf(".") + 1);

			if (!ImageIO.write(outImage, formatName, new File(outImagePath)))
				throw new RuntimeException(String.format("No writer for format '%s'", formatName));
		}
		catch (Exception ex)
		{
			throw new ImageException(ImageResizer.class.getSimpleName(),
					new Object() {}.getClass().getEnclosingMethod().getName(),
					ex.getMessage());
		}
	}

	/**
	 * Resize (by percent) an image given through a flow of bytes and returns the binary data that represents its content
	 * @param contentBinary Origin flow of bytes with the content of the image
	 * @param fileFormat Destination image format (jpg, bmp, png...)
	 * @param percent Scaling factor (0.75 for 75%, 1.0 for 100%, 0.5 for 50%...)
	 * @return Flow of bytes with the final content of the result image
	 * @throws ImageException When any error occurs during the execution (input parameters, file operations, etc)
	 */
	public static byte[] ResizeFromBinaryToBinary(byte[] contentBinary, String fileFormat, double percent) throws ImageException
	{
		try
		{
			if (contentBinary == null)
			{
				throw new ImageException(ImageResizer.class.getSimpleName(),
						new Object() {}.getClass().getEnclosingMethod().getName(),
						String.format("Percent resize not performed [not content received]"));
			}

			if (fileFormat == null || fileFormat.isEmpty())
			{
				throw new ImageException(ImageResizer.class.getSimpleName(),
						new Object() {}.getClass().getEnclosingMethod().getName(),
						String.format("Percent resize not performed [wrong file format '%s']", fileFormat));
			}

			InputStream in = new ByteArrayInputStream(contentBinary);
			// An empty array yields a null image here, which fails at getWidth below.
			BufferedImage inImage = ImageIO.read(in);

			int scaledWidth = (int)(inImage.getWidth() * percent);
			int scaledHeight = (int)(inImage.getHeight() * percent);

			BufferedImage outImage = new BufferedImage(inImage.getColorModel(), inImage.getRaster().createCompatibleWritableRaster(scaledWidth, scaledHeight), inImage.isAlphaPremultiplied(), null);

			Graphics2D g2d = outImage.createGraphics();
			g2d.drawImage(inImage, 0, 0, scaledWidth, scaledHeight, null);
			g2d.dispose();

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			if (!ImageIO.write(outImage, fileFormat, baos))
				throw new RuntimeException(String.format("No writer for format '%s'", fileFormat));
			baos.flush();

			return baos.toByteArray();
		}
		catch (Exception ex)
		{
			throw new ImageException(ImageResizer.class.getSimpleName(),
					new Object() {}.getClass().getEnclosingMethod().getName(),
					ex.getMessage());
		}
	}

	/**
	 * Resize (by percent) an image given through a flow of bytes and returns the base64 representation data of the image content
	 * @param contentBinary Origin flow of bytes with the content of the image
	 * @param fileFormat Destination image format (jpg, bmp, png...)
	 * @param percent Scaling factor (0.75 for 75%, 1.0 for 100%, 0.5 for 50%...)
	 * @return String with the base64 representation of the final content of the result image
	 * @throws ImageException When any error occurs during the execution (input parameters, file operations, etc)
	 */
	public static String ResizeFromBinaryToBase64(byte[] contentBinary, String fileFormat, double percent) throws ImageException
	{
		try
		{
			if (contentBinary == null)
			{
				throw new ImageException(ImageResizer.class.getSimpleName(),
						new Object() {}.getClass().getEnclosingMethod().getName(),
						String.format("Percent resize not performed [not content received]"));
			}

			// No format check here. A null or empty fileFormat is refused by the binary variant,
			// and its message is kept when rewrapped.
			return Base64.encodeBase64String(ResizeFromBinaryToBinary(contentBinary, fileFormat, percent));
		}
		catch (Exception ex)
		{
			throw new ImageException(ImageResizer.class.getSimpleName(),
					new Object() {}.getClass().getEnclosingMethod().getName(),
					ex.getMessage());
		}
	}

	/**
	 * Resize (by dimensions) an image given through a base64 representation of its content and stores the result in an
	 * other location
	 * @param contentBase64 Base64 string representation of the codified image
	 * @param outImagePath Destination image path in disk
	 * @param scaledWidth New scaled width of the image
	 * @param scaledHeight New scaled height of the image
	 * @throws ImageException When any error occurs during the execution (input parameters, file operations, etc)
	 */
	public static void ResizeFromBase64ToPath(String contentBase64, String outImagePath, int scaledWidth, int scaledHeight) throws ImageException
	{
		try
		{
			// Null and empty strings are refused. Any other text goes on to decoding.
			if (contentBase64 == null || contentBase64.isEmpty())
			{
				throw new ImageException(ImageResizer.class.getSimpleName(),
						new Object() {}.getClass().getEnclosingMethod().getName(),
						String.format("Resize to '%s' file not performed [not content received]", outImagePath));
			}

			if (outImagePath == null || outImagePath.isEmpty())
				outImagePath = "";

			// Commons Codec's decodeBase64 skips characters outside the base64 alphabet instead of
			// rejecting them, so malformed text usually surfaces as an image ImageIO cannot read.
			InputStream in = new ByteArrayInputStream(Base64.decodeBase64(contentBase64));
			BufferedImage inImage = ImageIO.read(in);

			// This variant does not call CheckDimension. Zero or negative sizes are still refused
			// here when the canvas raster is created.
			BufferedImage outImage = new BufferedImage(inImage.getColorModel(), inImage.getRaster().createCompatibleWritableRaster(scaledWidth, scaledHeight), inImage.isAlphaPremultiplied(), null);

			Graphics2D g2d = outImage.createGraphics();
			g2d.drawImage(inImage, 0, 0, scaledWidth, scaledHeight, null);
			g2d.dispose();

			// The format name comes from the text after the last dot of the output path.
			String formatName = outImagePath.substring(outImagePath.lastIndexOf(".") + 1);

			if (!ImageIO.write(outImage, formatName, new File(outImagePath)))
				throw new RuntimeException(String.format("No writer for format '%s'", formatName));
		}
		catch (Exception ex)
		{
			throw new ImageException(ImageResizer.class.getSimpleName(),
					new Object() {}.getClass().getEnclosingMethod().getName(),
					ex.getMessage());
		}
	}

	/**
	 * Resize (by dimensions) an image given through a base64 representation of its content and returns the base64 representation of the result
	 * @param contentBase64 Base64 string representation of the codified image
	 * @param fileFormat Destination image format (jpg, bmp, png...)
	 * @param scaledWidth New scaled width of the image
	 * @param scaledHeight New scaled height of the image
	 * @return String with the base64 representation of the final content of the result image
	 * @throws ImageException When any error occurs during the execution (input parameters, file operations, etc)
	 */
	public static String ResizeFromBase64ToBase64(String contentBase64, String fileFormat, int scaledWidth, int scaledHeight) throws ImageException
	{
		try
		{
			if (contentBase64 == null || contentBase64.isEmpty())
			{
				throw new ImageException(ImageResizer.class.getSimpleName(),
						new Object() {}.getClass().getEnclosingMethod().getName(),
						String.format("Percent resize not performed [not content received]"));
			}

			if (!ImageInfo.CheckDimension(scaledWidth, scaledHeight))
			{
				throw new ImageException(ImageResizer.class.getSimpleName(),
						new Object() {}.getClass().getEnclosingMethod().getName(),
						String.format("Wrong scaling dimensions for given image [%d x %s]", scaledWidth, scaledHeight));
			}

			// Decoding, format checks and resizing all happen in ResizeFromBase64ToBinary. Its
			// exception is rebuilt under this method's name.
			return Base64.encodeBase64String(ResizeFromBase64ToBinary(contentBase64, fileFormat, scaledWidth, scaledHeight));
		}
		catch (Exception ex)
		{
			throw new ImageException(ImageResizer.class.getSimpleName(),
					new Object() {}.getClass().getEnclosingMethod().getName(),
					ex.getMessage());
		}
	}

	/**
	 * Resize (by dimensions) an image given through a base64 representation of its content and returns the final binary data that represents its content
	 * @param contentBase64 Base64 string representation of the codified image
	 * @param fileFormat Destination image format (jpg, bmp, png...)
	 * @param scaledWidth New scaled width of the image
	 * @param scaledHeight New scaled height of the image
	 * @return Flow of bytes with the final content of the result image
	 * @throws ImageException When any error occurs during the execution (input parameters, file operations, etc)
	 */
	public static byte[] ResizeFromBase64ToBinary(String contentBase64, String fileFormat, int scaledWidth, int scaledHeight) throws ImageException
	{
		try
		{
			// Only null is refused here. An empty string decodes to zero bytes, which gives a null
			// image from ImageIO.read and fails at getColorModel.
			if (contentBase64 == null)
			{
				throw new ImageException(ImageResizer.class.getSimpleName(),
						new Object() {}.getClass().getEnclosingMethod().getName(),
						String.format("Resize not performed [not content received]"));
			}

			if (fileFormat == null || fileFormat.isEmpty())
			{
				throw new ImageException(ImageResizer.class.getSimpleName(),
						new Object() {}.getClass().getEnclosingMethod().getName(),
						String.format("Percent resize not performed [wrong file format '%s']", fileFormat));
			}

			if (!ImageInfo.CheckDimension(scaledWidth, scaledHeight))
			{
				throw new ImageException(ImageResizer.class.getSimpleName(),
						new Object() {}.getClass().getEnclosingMethod().getName(),
						String.format("Wrong scaling dimensions for given image [%d x %s]", scaledWidth, scaledHeight));
			}

			InputStream in = new ByteArrayInputStream(Base64.decodeBase64(contentBase64));
			// An undecodable payload gives a null image, which fails at getColorModel.
			BufferedImage inImage = ImageIO.read(in);

			BufferedImage outImage = new BufferedImage(inImage.getColorModel(), inImage.getRaster().createCompatibleWritableRaster(scaledWidth, scaledHeight), inImage.isAlphaPremultiplied(), null);

			Graphics2D g2d = outImage.createGraphics();
			g2d.drawImage(inImage, 0, 0, scaledWidth, scaledHeight, null);
			g2d.dispose();

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			if (!ImageIO.write(outImage, fileFormat, baos))
				throw new RuntimeException(String.format("No writer for format '%s'", fileFormat));
			baos.flush();

			return baos.toByteArray();
		}
		catch (Exception ex)
		{
			throw new ImageException(ImageResizer.class.getSimpleName(),
					new Object() {}.getClass().getEnclosingMethod().getName(),
					ex.getMessage());
		}
	}

	/**
	 * Resize (by percent) an image given through a base64 representation of its content and stores the result in an
	 * other location
	 * @param contentBase64 Base64 string representation of the codified image
	 * @param outImagePath Destination image path in disk
	 * @param percent Scaling factor (0.75 for 75%, 1.0 for 100%, 0.5 for 50%...)
	 * @throws ImageException When any error occurs during the execution (input parameters, file operations, etc)
	 */
	public static void ResizeFromBase64ToPath(String contentBase64, String outImagePath, double percent) throws ImageException
	{
		try
		{
			if (contentBase64 == null || contentBase64.isEmpty())
			{
				throw new ImageException(ImageResizer.class.getSimpleName(),
						new Object() {}.getClass().getEnclosingMethod().getName(),
						String.format("Percent resize to '%s' file not performed [not content received]", outImagePath));
			}

			if (outImagePath == null || outImagePath.isEmpty())
				outImagePath = "";

			InputStream in = new ByteArrayInputStream(Base64.decodeBase64(contentBase64));
			BufferedImage inImage = ImageIO.read(in);

			// Truncating cast, as in the other percent variants. A side that would be below 1
			// makes the constructor throw.
			int scaledWidth = (int)(inImage.getWidth() * percent);
			int scaledHeight = (int)(inImage.getHeight() * percent);

			BufferedImage outImage = new BufferedImage(inImage.getColorModel(), inImage.getRaster().createCompatibleWritableRaster(scaledWidth, scaledHeight), inImage.isAlphaPremultiplied(), null);

			Graphics2D g2d = outImage.createGraphics();
			g2d.drawImage(inImage, 0, 0, scaledWidth, scaledHeight, null);
			g2d.dispose();

			String formatName = outImagePath.substring(outImagePath.lastIndexOf(".") + 1);

			if (!ImageIO.write(outImage, formatName, new File(outImagePath)))
				throw new RuntimeException(String.format("No writer for format '%s'", formatName));
		}
		catch (Exception ex)
		{
			throw new ImageException(ImageResizer.class.getSimpleName(),
					new Object() {}.getClass().getEnclosingMethod().getName(),
					ex.getMessage());
		}
	}

	/**
	 * Resize (by percent) an image given through a base64 representation of its content and returns the base64 representation of the result
	 * @param contentBase64 Base64 string representation of the codified image
	 * @param fileFormat Destination image format (jpg, bmp, png...)
	 * @param percent Scaling factor (0.75 for 75%, 1.0 for 100%, 0.5 for 50%...)
	 * @return String with the base64 representation of the final content of the result image
	 * @throws ImageException When any error occurs during the execution (input parameters, file operations, etc)
	 */
	public static String ResizeFromBase64ToBase64(String contentBase64, String fileFormat, double percent) throws ImageException
	{
		try
		{
			if (contentBase64 == null || contentBase64.isEmpty())
			{
				throw new ImageException(ImageResizer.class.getSimpleName(),
						new Object() {}.getClass().getEnclosingMethod().getName(),
						String.format("Percent resize not performed [not content received]"));
			}

			if (fileFormat == null || fileFormat.isEmpty())
			{
				throw new ImageException(ImageResizer.class.getSimpleName(),
						new Object() {}.getClass().getEnclosingMethod().getName(),
						String.format("Percent resize not performed [wrong file format '%s']", fileFormat));
			}

			InputStream in = new ByteArrayInputStream(Base64.decodeBase64(contentBase64));
			// A payload ImageIO cannot decode returns null here, and the failure shows at getWidth
			// below.
			BufferedImage inImage = ImageIO.read(in);

			// 250 x 125 at 0.5 gives 125 x 62 after truncation.
			int scaledWidth = (int)(inImage.getWidth() * percent);
			int scaledHeight = (int)(inImage.getHeight() * percent);

			BufferedImage outImage = new BufferedImage(inImage.getColorModel(), inImage.getRaster().createCompatibleWritableRaster(scaledWidth, scaledHeight), inImage.isAlphaPremultiplied(), null);

			Graphics2D g2d = outImage.createGraphics();
			g2d.drawImage(inImage, 0, 0, scaledWidth, scaledHeight, null);
			g2d.dispose();

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			if (!ImageIO.write(outImage, fileFormat, baos))
				throw new RuntimeException(String.format("No writer for format '%s'", fileFormat));
			baos.flush();

			// The re-encoded image bytes, turned into base64 text for the caller.
			return Base64.encodeBase64String(baos.toByteArray());
		}
		catch (Exception ex)
		{
			throw new ImageException(ImageResizer.class.getSimpleName(),
					new Object() {}.getClass().getEnclosingMethod().getName(),
					ex.getMessage());
		}
	}

	/**
	 * Resize (by percent) an image given through a base64 representation of its content and returns the final binary data that represents its content
	 * @param contentBase64 Base64 string representation of the codified image
	 * @param fileFormat Destination image format (jpg, bmp, png...)
	 * @param percent Scaling factor (0.75 for 75%, 1.0 for 100%, 0.5 for 50%...)
	 * @return Flow of bytes with the final content of the result image
	 * @throws ImageException When any error occurs during the execution (input parameters, file operations, etc)
	 */
	public static byte[] ResizeFromBase64ToBinary(String contentBase64, String fileFormat, double percent) throws ImageException
	{
		try
		{
			if (contentBase64 == null || contentBase64.isEmpty())
			{
				throw new ImageException(ImageResizer.class.getSimpleName(),
						new Object() {}.getClass().getEnclosingMethod().getName(),
						String.format("Percent resize not performed [not content received]"));
			}

			// Goes through the base64 variant and decodes its output. The bytes returned are
			// exactly the encoded image that variant produced.
			return Base64.decodeBase64(ResizeFromBase64ToBase64(contentBase64, fileFormat, percent));
		}
		catch (Exception ex)
		{
			throw new ImageException(ImageResizer.class.getSimpleName(),
					new Object() {}.getClass().getEnclosingMethod().getName(),
					ex.getMessage());
		}
	}

	/**
	 * Scale an image given through a BufferedImage object to the specified dimensions
	 * @param sbi Original BufferedImage object
	 * @param dWidth Destination image width
	 * @param dHeight Destination image height
	 * @param fWidth Horizontal scaling factor (0.75 for 75%, 1.0 for 100%, 0.5 for 50%...)
	 * @param fHeight Vertical scaling factor (0.75 for 75%, 1.0 for 100%, 0.5 for 50%...)
	 * @return BufferedImage object with the resized image deep copy
	 * @throws ImageException When any error occurs during the execution (input parameters, file operations, etc)
	 */
	private static BufferedImage Scale(BufferedImage sbi, int dWidth, int dHeight, double fWidth, double fHeight) throws ImageException
	{
		// Returns null for a null source instead of throwing.
		try
		{
			BufferedImage dbi = null;

			if (sbi != null)
			{
				// The canvas size and the scale factors are independent. Scaled content beyond
				// dWidth x dHeight is clipped, and any part of the canvas left uncovered keeps its
				// initial zero pixels. A 200 x 100 source with factors 0.5 and 0.5 fills a 100 x
				// 50 canvas exactly.
				dbi = new BufferedImage(dWidth, dHeight, sbi.getType());
				Graphics2D g = dbi.createGraphics();
				// The transform scales about the origin, so the image is anchored at the top-left
				// corner of the canvas.
				AffineTransform at = AffineTransform.getScaleInstance(fWidth, fHeight);
				g.drawRenderedImage(sbi, at);
				g.dispose();
			}

			return dbi;
		}
		catch (Exception ex)
		{
			throw new ImageException(ImageResizer.class.getSimpleName(),
					new Object() {}.getClass().getEnclosingMethod().getName(),
					ex.getMessage());
		}
	}

	/**
	 * Rotate an image 90 degrees counterclockwise given through a BufferedImage object
	 * @param sbi Original BufferedImage object
	 * @return BufferedImage object with the rotated image
	 * @throws ImageException When any error occurs during the execution (input parameters, file operations, etc)
	 */
	private static BufferedImage Rotate(BufferedImage sbi) throws ImageException
	{
		try
		{
			// Returns null for a null source instead of throwing.
			BufferedImage rotated = null;

			if (sbi != null)
			{
				int width = sbi.getWidth();
				int height = sbi.getHeight();
				// Width and height swap, so a 4 x 2 source gives a 2 x 4 result. A TYPE_CUSTOM
				// source is refused here with IllegalArgumentException.
				rotated = new BufferedImage(height, width, sbi.getType());
				for (int x=0; x < width; ++x)
				{
					for (int y=0; y < height; ++y)
					{
						// Source (x, y) goes to (y, width - 1 - x). For a 4 x 2 source, (3, 0) in
						// the top-right corner goes to (0, 0) in the top-left, and (0, 0) goes to
						// (0, 3) in the bottom-left: a counterclockwise quarter turn. getRGB and
						// setRGB pass each pixel through default ARGB, so other colour models are
						// converted pixel by pixel.
						rotated.setRGB(y, width-x-1, sbi.getRGB(x, y));
					}
				}
			}

			return rotated;
		}
		catch (Exception ex)
		{
			throw new ImageException(ImageResizer.class.getSimpleName(),
					new Object() {}.getClass().getEnclosingMethod().getName(),
					ex.getMessage());
		}
	}
}
