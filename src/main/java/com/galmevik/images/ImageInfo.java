/*
 * Inspects image data without changing it: it reads pixel dimensions from raw or Base64 bytes,
 * identifies a format from the leading bytes of a stream, checks path extensions, reports file
 * sizes, estimates the quality a JPEG file was saved with, and asks ImageIO's reader registry for
 * a format name. The methods are static and independent of one another, and most rethrow any
 * exception raised inside them as an ImageException carrying the failing method's own name, so
 * callers deal with one exception type.
 */
package com.galmevik.images;

import com.galmevik.images.common.ImageType;
import com.galmevik.images.exception.ImageException;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.plugins.jpeg.JPEGQTable;
import javax.imageio.stream.ImageInputStream;

import org.apache.commons.codec.binary.Base64;
import org.w3c.dom.NodeList;

public class ImageInfo {

    /**
     * Turns a MIME type into its subtype: " Image/PNG " becomes "png". A value that does not start
     * with "image/" after trimming and lowercasing is returned unchanged, keeping its original
     * case and spaces, and null or empty input gives null.
     */
    private static String GetImageFormat(String flFormat) throws ImageException
    {
        if (flFormat == null || flFormat.isEmpty())
            return null;

        try
        {
            if (!flFormat.trim().toLowerCase().startsWith("image/"))
                return flFormat;

            return flFormat.trim().toLowerCase().substring(flFormat.trim().toLowerCase().indexOf("/") + 1);
        }
        catch (Exception ex)
        {
            //throw exception
            throw new ImageException("ImageTools", new Object(){}.getClass().getEnclosingMethod().getName(), ex.getMessage());
        }
    }

    /**
     * Decodes the whole image just to read its width. If no ImageIO reader recognises the bytes,
     * read yields null, and the failing width call is rethrown as an ImageException. A null array
     * returns 0 instead.
     */
    public static int GetImageWidth(byte[] imageContent) throws IOException, ImageException
    {
        if (imageContent == null)
            return 0;

        try
        {
            InputStream in = new ByteArrayInputStream(imageContent);
            BufferedImage bi = ImageIO.read(in);

            return bi.getWidth();
        }
        catch (Exception ex)
        {
            //throw exception
            throw new ImageException("ImageTools", new Object(){}.getClass().getEnclosingMethod().getName(), ex.getMessage());
        }
    }

    /**
     * Works like the byte-array overload, but the text is Base64-decoded first. Null or empty text
     * gives 0.
     */
    public static int GetImageWidth(String imageContent) throws IOException, ImageException
    {
        if (imageContent == null || imageContent.isEmpty())
            return 0;

        try
        {
            InputStream in = new ByteArrayInputStream(Base64.decodeBase64(imageContent));
            BufferedImage bi = ImageIO.read(in);

            return bi.getWidth();
        }
        catch (Exception ex)
        {
            //throw exception
            throw new ImageException("ImageTools", new Object(){}.getClass().getEnclosingMethod().getName(), ex.getMessage());
        }
    }

    /**
     * Mirrors GetImageWidth for the height, with the same outcomes for null and unreadable input.
     */
    public static int GetImageHeight(byte[] imageContent) throws IOException, ImageException
    {
        if (imageContent == null)
            return 0;

        try
        {
            InputStream in = new ByteArrayInputStream(imageContent);
            BufferedImage bi = ImageIO.read(in);

            return bi.getHeight();
        }
        catch (Exception ex)
        {
            //throw exception
            throw new ImageException("ImageTools", new Object(){}.getClass().getEnclosingMethod().getName(), ex.getMessage());
        }
    }

    public static int GetImageHeight(String imageContent) throws IOException, ImageException
    {
        if (imageContent == null || imageContent.isEmpty())
            return 0;

        try
        {
            InputStream in = new ByteArrayInputStream(Base64.decodeBase64(imageContent));
            BufferedImage bi = ImageIO.read(in);

            return bi.getHeight();
        }
        catch (Exception ex)
        {
            //throw exception
            throw new ImageException("ImageTools", new Object(){}.getClass().getEnclosingMethod().getName(), ex.getMessage());
        }
    }

    /**
     * Consumes the first four bytes of the stream whether or not they match, so a caller that
     * needs the full data afterwards must pass a fresh stream or reset it. Reads past the end
     * return -1, which equals no signature byte, so input that is too short falls through to the
     * initial value.
     */
    public static String GetImageMimeType(InputStream is)  throws ImageException {
        try {
            String mimeType = "";
            int c1 = is.read();
            int c2 = is.read();
            int c3 = is.read();
            int c4 = is.read();

            // The checks run in order and the first match wins. The JPEG and BMP tests look at
            // only two bytes. The TIFF test relies on && binding tighter than ||, so it accepts
            // either four-byte order.
            if (c1 == 'G' && c2 == 'I' && c3 == 'F') { // GIF
                mimeType = "image/gif";
            } else if (c1 == 255 && c2 == 216) { // JPG
                mimeType = "image/jpeg";
            } else if (c1 == 137 && c2 == 80 && c3 == 78) { // PNG
                mimeType = "image/png";
            } else if (c1 == 66 && c2 == 77) { // BMP
                mimeType = "image/bmp";
            } else if (c1 == 77 && c2 == 77 && c3 == 0 && c4 == 42 || c1 == 73
                    && c2 == 73 && c3 == 42 && c4 == 0) { // TIFF
                mimeType = "image/tiff";
            }
            return mimeType;
        }
        catch (Exception ex)
        {
            //throw exception
            throw new ImageException("ImageTools", new Object(){}.getClass().getEnclosingMethod().getName(), ex.getMessage());
        }
    }

    /**
     * Uses the same signature tests and the same four-byte consumption as GetImageMimeType, but
     * maps the result to the ImageType enum. Anything else gives NOT_SUPPORTED, including streams
     * shorter than the signature.
     */
    public static ImageType ImageType(InputStream is)  throws ImageException {
        try {
            int c1 = is.read();
            int c2 = is.read();
            int c3 = is.read();
            int c4 = is.read();

            if (c1 == 'G' && c2 == 'I' && c3 == 'F') { // GIF
                return ImageType.GIF;
            } else if (c1 == 255 && c2 == 216) { // JPG
                return ImageType.JPG;
            } else if (c1 == 137 && c2 == 80 && c3 == 78) { // PNG
                return ImageType.PNG;
            } else if (c1 == 66 && c2 == 77) { // BMP
                return ImageType.BMP;
            } else if (c1 == 77 && c2 == 77 && c3 == 0 && c4 == 42 || c1 == 73
                    && c2 == 73 && c3 == 42 && c4 == 0) { // TIFF
                return ImageType.TIFF;
            } else {
                return ImageType.NOT_SUPPORTED;
            }
        }
        catch (Exception ex)
        {
            //throw exception
            throw new ImageException("ImageTools", new Object(){}.getClass().getEnclosingMethod().getName(), ex.getMessage());
        }
    }

    /**
     * Compares only the text after the last dot, ignoring case and surrounding spaces: "photo.JPEG
     * " and "a.jpg" pass, while "a.png" fails. With no dot, lastIndexOf gives -1 and the whole
     * path is tested, so a bare "jpg" also passes. A path ending in a dot yields an empty
     * extension and false.
     */
    public static boolean isJPG(String imagePath) throws ImageException
    {
        try
        {
            if (imagePath == null || imagePath.isEmpty())
                return false;

            String imageExtension = imagePath.substring(imagePath.lastIndexOf(".")+1);

            if (imageExtension == null || imageExtension.isEmpty())
                return false;

            return imageExtension.trim().toLowerCase().equals("jpg") || imageExtension.trim().toLowerCase().equals("jpeg");
        }
        catch (Exception ex)
        {
            //throw exception
            throw new ImageException("ImageTools", new Object(){}.getClass().getEnclosingMethod().getName(), ex.getMessage());
        }
    }


    /**
     * Returns the text after the last dot, or the whole path when there is no dot. Directories are
     * not excluded, so "dir.v2/file" gives "v2/file".
     */
    public static String GetExtension(String imagePath) throws ImageException
    {
        if (imagePath == null || imagePath.isEmpty())
            return "";

        try
        {
            return imagePath.substring(imagePath.lastIndexOf(".")+1);
        }
        catch (Exception ex)
        {
            //throw exception
            throw new ImageException("ImageTools", new Object(){}.getClass().getEnclosingMethod().getName(), ex.getMessage());
        }
    }

    /**
     * File.length reports 0 for a missing file, so a nonexistent path returns 0 rather than
     * failing. The long length is narrowed to an int by intValue.
     */
    public static int GetImageSize(String imagePath) throws ImageException
    {
        try
        {
            if (imagePath == null)
                return 0;

            File inputFile = new File(imagePath);

            return new Long(inputFile.length()).intValue();
        }
        catch (Exception ex)
        {
            //throw exception
            throw new ImageException("ImageTools", new Object(){}.getClass().getEnclosingMethod().getName(), ex.getMessage());
        }
    }

    /**
     * Same as the String overload, except that the path is converted to a File through its URI.
     */
    public static int GetImageSize(Path filePath) throws ImageException
    {
        try
        {
            if (filePath == null)
                return 0;

            File inputFile = new File(filePath.toUri());

            return new Long(inputFile.length()).intValue();
        }
        catch (Exception ex)
        {
            //throw exception
            throw new ImageException("ImageTools", new Object(){}.getClass().getEnclosingMethod().getName(), ex.getMessage());
        }
    }


    /**
     * Estimates the JPEG quality, on a scale of 1 to 100, that produced the file's luminance
     * quantization table. It returns 0 when no table with id 0 is found. A null path, an
     * unreadable file or a missing JPEG reader surfaces as an ImageException.
     */
    public static Integer GetImageCompressionLevel(String imagePath) throws ImageException
    {
        try
        {
            File inputFile = new File(imagePath);//reading the image file

            ImageIO.read(inputFile);

            Iterator<ImageReader> it = ImageIO.getImageReadersByFormatName("jpeg");
            // Uses the first registered JPEG reader. Metadata is read for image index 0 only, and
            // the finally block closes the stream even when reading fails.
            ImageReader reader = it.next();

            // The quality is read back from the luminance quantization table (table 0), which the
            // JPEG writer scales from K1Luminance for the quality it is given.
            ImageInputStream input = ImageIO.createImageInputStream(inputFile);
            IIOMetadataNode root;
            try
            {
                reader.setInput(input);
                root = (IIOMetadataNode) reader.getImageMetadata(0).getAsTree("javax_imageio_jpeg_image_1.0");
            }
            finally
            {
                input.close();
            }

            NodeList tables = root.getElementsByTagName("dqtable");
            for (int i = 0; i < tables.getLength(); i++)
            {
                IIOMetadataNode table = (IIOMetadataNode) tables.item(i);
                // Only the first table with id 0 is scored, because the method returns inside this
                // loop as soon as that table is found.
                if (!table.getAttribute("qtableId").equals("0"))
                    continue;

                // The level is the quality from 1 to 100 whose scaled table is nearest to the
                // file's, so entries clamped to 1..255 at the extremes do not skew it.
                int[] fileEntries = ((JPEGQTable) table.getUserObject()).getTable();
                int level = 1;
                long nearest = Long.MAX_VALUE;
                for (int quality = 1; quality <= 100; quality++)
                {
                    // Maps a quality to a scale factor: quality 25 gives 50/25 = 2.0 (coarser than
                    // the base table), 50 gives 1.0, 75 gives (200 - 150)/100 = 0.5, and 100 gives
                    // 0.0.
                    float scale = quality < 50 ? 50.0f / quality : (200 - 2 * quality) / 100.0f;
                    // Passing true forces baseline values, so scaled entries are limited to
                    // 1..255. At quality 100 every entry becomes 1.
                    int[] entries = JPEGQTable.K1Luminance.getScaledInstance(scale, true).getTable();
                    // The distance is the sum of absolute differences over all entries of the
                    // scaled table. A file whose table matches the one scaled for quality q scores
                    // 0 at that q.
                    long distance = 0;
                    for (int j = 0; j < entries.length; j++)
                        distance += Math.abs(entries[j] - fileEntries[j]);
                    // Strict less-than keeps the lowest quality among ties.
                    if (distance < nearest)
                    {
                        nearest = distance;
                        level = quality;
                    }
                }
                return level;
            }
        }
        catch (Exception ex)
        {
            //throw exception
            throw new ImageException("ImageTools", new Object(){}.getClass().getEnclosingMethod().getName(), ex.getMessage());
        }

        return 0;
    }


    /**
     * Zero passes; only negative values are rejected, and no upper bound is checked.
     */
    public static boolean CheckWith(int width)
    {
        return (width >= 0);
    }

    public static boolean CheckHeight(int height)
    {
        return (height >= 0);
    }

    /**
     * Both dimensions must be non-negative, and zero is accepted for either one.
     */
    public static boolean CheckDimension(int width, int height)
    {
        return (width >= 0 && height >= 0);
    }

    /**
     * Names the format of the first ImageIO reader that accepts the file's content, so the result
     * follows the bytes rather than the extension. A null file returns an empty string. If no
     * reader matches, the method ends in an ImageException with the message "No readers found!".
     */
    public static String GetFormatName(File imageFile)  throws ImageException
    {
        if (imageFile == null)
            return "";

        try {
            String formatName = "";
            ImageInputStream imageInputStream = ImageIO.createImageInputStream(imageFile);
            Iterator<ImageReader> imageReaders = ImageIO.getImageReaders(imageInputStream);

            // The stream is closed both here before throwing and below before returning, because
            // each path leaves the method.
            if (!imageReaders.hasNext()) {
                imageInputStream.close();
                throw new RuntimeException("No readers found!");
            }

            ImageReader reader = imageReaders.next();
            formatName = reader.getFormatName();
            imageInputStream.close();

            return formatName;
        }
        catch (Exception ex)
        {
            //throw exception
            throw new ImageException("ImageTools", new Object(){}.getClass().getEnclosingMethod().getName(), ex.getMessage());
        }
    }

    /**
     * A null image returns an empty string. Otherwise the result names whichever registered reader
     * first accepts the bytes produced by ImageTools.ConvertImage.
     */
    public static String GetFormatName(BufferedImage bufferedImage)  throws ImageException
    {
        if (bufferedImage == null)
            return "";

        try {
            String formatName = "";
            // A BufferedImage keeps no record of its source format, so readers are looked up on
            // the image encoded in memory as PNG.
            ImageInputStream imageInputStream = ImageIO.createImageInputStream(new ByteArrayInputStream(ImageTools.ConvertImage(bufferedImage, "png")));
            Iterator<ImageReader> imageReaders = ImageIO.getImageReaders(imageInputStream);

            if (!imageReaders.hasNext()) {
                throw new RuntimeException("No readers found!");
            }

            ImageReader reader = imageReaders.next();
            formatName = reader.getFormatName();
            imageInputStream.close();

            return formatName;
        }
        catch (Exception ex)
        {
            //throw exception
            throw new ImageException("ImageTools", new Object(){}.getClass().getEnclosingMethod().getName(), ex.getMessage());
        }
    }
}
