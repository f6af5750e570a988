package com.galmevik.images;

import com.galmevik.images.exception.ImageException;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.MemoryCacheImageOutputStream;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.FileUtils;

/**
 * Re-encodes JPEG content at a chosen quality. Every failure surfaces as ImageException.
 */
public class ImageCompressor {

    /**
     * Writes a re-encoded copy of a .jpg or .jpeg file. An output path without a JPEG extension
     * gets ".jpg" appended, so "out.png" becomes "out.png.jpg" and a null or empty path becomes
     * ".jpg". Levels outside 0.0 to 1.0 fall back to 0.7. A null level fails on unboxing and is
     * rethrown as ImageException.
     */
    public static boolean UpdateCompressionFromPathToPath(String inImagePath, String outImagePath, Float compressionLevel) throws ImageException
    {
        try
        {
            //throw exception if inImagePath is null or empty
            if (inImagePath == null || inImagePath.isEmpty())
                throw new ImageException("ImageResizer", new Object(){}.getClass().getEnclosingMethod().getName(), String.format("Wrong input image path: '%s'", inImagePath));

            //set outImagePath to an empty string if outImagePath is null or empty
            if (outImagePath == null || outImagePath.isEmpty())
                outImagePath = "";

            //throw exception if inImage has not ".jpg" extension
            if (!ImageInfo.isJPG(inImagePath))
                throw new ImageException("ImageResizer", new Object(){}.getClass().getEnclosingMethod().getName(), String.format("Wrong input image extension: '%s'", ImageInfo.GetExtension(inImagePath)));

            //set outImagePath extension ".jpg" if outImagePath has not ".jpg" extension
            if (!ImageInfo.isJPG(outImagePath) && ImageInfo.isJPG(inImagePath))
                outImagePath = outImagePath.concat(".jpg");

            //set default compression level if compressionLevel is not in range [0.0F - 1.0F]
            if (compressionLevel < 0.0f || compressionLevel > 1.0f)
                compressionLevel = 0.7f;

            File inputFile = new File(inImagePath);

            byte[] fileContent = ImageTools.GetFileContent(inputFile);

            //Update compression
            byte[] compressedFileContent = UpdateCompressionFromBinaryToBinary(fileContent, compressionLevel);


            //save output image in jpg format
            FileUtils.writeByteArrayToFile(new File(outImagePath), compressedFileContent);

            return true;
        }
        catch (Exception ex)
        {
            //throw exception
            throw new ImageException("ImageResizer", new Object(){}.getClass().getEnclosingMethod().getName(), ex.getMessage());
        }
    }

    /**
     * Runs the same input checks as the path-to-path variant but returns the bytes instead of
     * writing them. The 0.7 fallback is applied first, so the binary step's own 0.5 fallback never
     * applies here.
     */
    public static byte[] UpdateCompressionFromPathToBinary(String inImagePath, Float compressionLevel) throws ImageException
    {
        try
        {
            //throw exception if inImagePath is null or empty
            if (inImagePath == null || inImagePath.isEmpty())
                throw new ImageException("ImageResizer", new Object(){}.getClass().getEnclosingMethod().getName(), String.format("Wrong input image path: '%s'", inImagePath));

            //throw exception if inImage has not ".jpg" extension
            if (!ImageInfo.isJPG(inImagePath))
                throw new ImageException("ImageResizer", new Object(){}.getClass().getEnclosingMethod().getName(), String.format("Wrong input image extension: '%s'", ImageInfo.GetExtension(inImagePath)));

            //set default compression level if compressionLevel is not in range [0.0F - 1.0F]
            if (compressionLevel < 0.0f || compressionLevel > 1.0f)
                compressionLevel = 0.7f;

            File inputFile = new File(inImagePath);

            byte[] fileContent = ImageTools.GetFileContent(inputFile);

            //Update compression
            return UpdateCompressionFromBinaryToBinary(fileContent, compressionLevel);
        }
        catch (Exception ex)
        {
            //throw exception
            throw new ImageException("ImageResizer", new Object(){}.getClass().getEnclosingMethod().getName(), ex.getMessage());
        }
    }

    /**
     * The level is passed to the encoder as compression quality, so 1.0 keeps the most detail and
     * 0.0 compresses hardest. Out-of-range levels fall back to 0.5 here, not the 0.7 used by the
     * path variants.
     */
    public static byte[] UpdateCompressionFromBinaryToBinary(byte[] contentBinary, Float compressionLevel) throws ImageException
    {
        try
        {
            //throw exception if image content is null
            if (contentBinary == null)
                throw new ImageException("ImageResizer", new Object(){}.getClass().getEnclosingMethod().getName(), String.format("Wrong image content"));


            //set default compression level if compressionLevel is not in range [0.0F - 1.0F]
            if (compressionLevel < 0.0f || compressionLevel > 1.0f)
                compressionLevel = 0.5f;

            InputStream in = new ByteArrayInputStream(contentBinary);

            // ImageIO.read returns null when no reader recognises the bytes. The write below then
            // fails and the error is rethrown as ImageException.
            BufferedImage inputImage = ImageIO.read(in);

            // get all image writers for JPG format
            Iterator<ImageWriter> it = ImageIO.getImageWritersByFormatName("jpeg");
            // Takes the first registered JPEG writer. If none is registered, next() throws.
            ImageWriter writer = it.next();

            ImageWriteParam iwp = writer.getDefaultWriteParam();
            // Explicit mode must be set before setCompressionQuality is accepted.
            iwp.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);

            iwp.setCompressionQuality(compressionLevel);

            // The encoded output is kept in memory, so each call has its own buffer and concurrent
            // calls do not share a file.
            ByteArrayOutputStream outBytes = new ByteArrayOutputStream();
            MemoryCacheImageOutputStream output = new MemoryCacheImageOutputStream(outBytes);
            writer.setOutput(output);

            // No thumbnails or metadata are passed, so those of the source are not carried into
            // the output.
            IIOImage image = new IIOImage(inputImage, null, null);
            writer.write(null, image, iwp);
            // The writer and the stream are finished before the buffer is read, so it holds the
            // complete encoding.
            writer.dispose();
            output.close();

            return outBytes.toByteArray();
        }
        catch (Exception ex)
        {
            //throw exception
            throw new ImageException("ImageResizer", new Object(){}.getClass().getEnclosingMethod().getName(), ex.getMessage());
        }
    }

    public static String UpdateCompressionFromBinaryToBase64(byte[] contentBinary, Float compressionLevel) throws ImageException
    {
        return Base64.encodeBase64String(UpdateCompressionFromBinaryToBinary(contentBinary, compressionLevel));
    }

    public static String UpdateCompressionFromBase64toBase64(String contentBase64, Float compressionLevel) throws ImageException
    {
        byte[] contentBinary = Base64.decodeBase64(contentBase64);
        return UpdateCompressionFromBinaryToBase64(contentBinary, compressionLevel);
    }
}
