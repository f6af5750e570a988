/*
 * Checks resizing to a fixed size or by a factor. The source can be a path, File, BufferedImage,
 * bytes or Base64, and the target a path, bytes or Base64. Unusual pixel layouts and palettes must
 * survive, and bad input must fail with an ImageException whose component, operation, inner error
 * and message are all checked. MakeSource builds a fresh 40x20 half red, half blue source before
 * each test and writes it as PNG into the temporary folder. Results are decoded with ImageIO and
 * checked with AssertHalves, which looks only at the size and at the colour in the middle of the
 * left and right edges.
 */
package com.galmevik.images;

import static com.galmevik.images.TestImages.AssertHalves;
import static com.galmevik.images.TestImages.Decode;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galmevik.images.exception.ImageException;

import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.File;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.apache.commons.codec.binary.Base64;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ImageResizerTest
{
    @TempDir
    Path dir;

    /**
     * The same picture held in five forms, rebuilt before each test, so every variant resizes
     * identical content.
     */
    private BufferedImage image;
    private byte[] binary;
    private String base64;
    private File file;
    private String path;

    @BeforeEach
    void MakeSource() throws Exception
    {
        image = TestImages.HalfRedHalfBlue(40, 20);
        binary = TestImages.Encode(image, "png");
        base64 = Base64.encodeBase64String(binary);
        file = dir.resolve("in.png").toFile();
        ImageIO.write(image, "png", file);
        path = file.getPath();
    }

    /**
     * Reads back a file written by one of the path-target variants.
     */
    private BufferedImage Written(String name) throws Exception
    {
        return ImageIO.read(dir.resolve(name).toFile());
    }

    private String Out(String name)
    {
        return dir.resolve(name).toString();
    }

    /**
     * Base64 results are decoded to bytes and then to an image, so they are checked like the
     * binary ones.
     */
    private static BufferedImage FromBase64(String text) throws Exception
    {
        return Decode(Base64.decodeBase64(text));
    }

    @Test
    void ResizesToGivenSizeFromEverySourceToEveryTarget() throws Exception
    {
        // Path targets take their format from the output name's extension, while binary and Base64
        // targets take it as an argument. The 10x6 size does not keep the 2:1 ratio, so fixed
        // sizes are applied exactly.
        ImageResizer.ResizeFromPathToPath(path, Out("1.png"), 10, 6);
        AssertHalves(Written("1.png"), 10, 6);
        AssertHalves(Decode(ImageResizer.ResizeFromPathToBinary(path, "png", 10, 6)), 10, 6);
        AssertHalves(FromBase64(ImageResizer.ResizeFromPathToBase64(path, "png", 10, 6)), 10, 6);
        AssertHalves(Decode(ImageResizer.ResizeFromFileToBinary(file, "png", 10, 6)), 10, 6);
        AssertHalves(FromBase64(ImageResizer.ResizeFromFileToBase64(file, "png", 10, 6)), 10, 6);
        ImageResizer.ResizeFromBufferToPath(image, Out("2.png"), 10, 6);
        AssertHalves(Written("2.png"), 10, 6);
        AssertHalves(Decode(ImageResizer.ResizeFromBufferToBinary(image, "png", 10, 6)), 10, 6);
        AssertHalves(FromBase64(ImageResizer.ResizeFromBufferToBase64(image, "png", 10, 6)), 10, 6);
        ImageResizer.ResizeFromBinaryToPath(binary, Out("3.png"), 10, 6);
        AssertHalves(Written("3.png"), 10, 6);
        AssertHalves(Decode(ImageResizer.ResizeFromBinaryToBinary(binary, "png", 10, 6)), 10, 6);
        AssertHalves(FromBase64(ImageResizer.ResizeFromBinaryToBase64(binary, "png", 10, 6)), 10, 6);
        ImageResizer.ResizeFromBase64ToPath(base64, Out("4.png"), 10, 6);
        AssertHalves(Written("4.png"), 10, 6);
        AssertHalves(FromBase64(ImageResizer.ResizeFromBase64ToBase64(base64, "png", 10, 6)), 10, 6);
        AssertHalves(Decode(ImageResizer.ResizeFromBase64ToBinary(base64, "png", 10, 6)), 10, 6);
    }

    @Test
    void ResizesByPercentFromEverySourceToEveryTarget() throws Exception
    {
        ImageResizer.ResizeFromPathToPath(path, Out("1.png"), 0.5);
        AssertHalves(Written("1.png"), 20, 10);
        AssertHalves(Decode(ImageResizer.ResizeFromPathToBinary(path, "png", 0.5)), 20, 10);
        AssertHalves(FromBase64(ImageResizer.ResizeFromPathToBase64(path, "png", 0.5)), 20, 10);
        AssertHalves(Decode(ImageResizer.ResizeFromFileToBinary(file, "png", 0.5)), 20, 10);
        AssertHalves(FromBase64(ImageResizer.ResizeFromFileToBase64(file, "png", 0.5)), 20, 10);
        ImageResizer.ResizeFromBufferToPath(image, Out("2.png"), 0.5);
        AssertHalves(Written("2.png"), 20, 10);
        AssertHalves(Decode(ImageResizer.ResizeFromBufferToBinary(image, "png", 0.5)), 20, 10);
        AssertHalves(FromBase64(ImageResizer.ResizeFromBufferToBase64(image, "png", 0.5)), 20, 10);
        ImageResizer.ResizeFromBinaryToPath(binary, Out("3.png"), 0.5);
        AssertHalves(Written("3.png"), 20, 10);
        AssertHalves(Decode(ImageResizer.ResizeFromBinaryToBinary(binary, "png", 0.5)), 20, 10);
        AssertHalves(FromBase64(ImageResizer.ResizeFromBinaryToBase64(binary, "png", 0.5)), 20, 10);
        ImageResizer.ResizeFromBase64ToPath(base64, Out("4.png"), 1.5);
        AssertHalves(Written("4.png"), 60, 30);
        AssertHalves(FromBase64(ImageResizer.ResizeFromBase64ToBase64(base64, "png", 0.5)), 20, 10);
        AssertHalves(Decode(ImageResizer.ResizeFromBase64ToBinary(base64, "png", 0.5)), 20, 10);
    }

    @Test
    void KeepsCustomPixelTypesAndPalettes() throws Exception
    {
        // Decoded, a grey PNG with alpha has no predefined type.
        File grey = dir.resolve("grey.png").toFile();
        ImageIO.write(TestImages.GreyWithAlpha(40, 20), "png", grey);
        // The right-hand grey value of 200 must survive at (9, 3), the last column of the 10-wide
        // result, so custom layouts keep their samples.
        BufferedImage greyResult = Decode(ImageResizer.ResizeFromPathToBinary(grey.getPath(), "png", 10, 6));
        assertEquals(10, greyResult.getWidth());
        assertEquals(200, greyResult.getRaster().getSample(9, 3, 0));

        // A palette colour that the default indexed palette lacks.
        IndexColorModel palette = new IndexColorModel(8, 2, new byte[] {10, 20}, new byte[] {(byte) 200, 30}, new byte[] {100, 40});
        File indexed = dir.resolve("indexed.png").toFile();
        ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_BYTE_INDEXED, palette), "png", indexed);
        assertEquals(palette.getRGB(0), Decode(ImageResizer.ResizeFromPathToBinary(indexed.getPath(), "png", 10, 6)).getRGB(5, 3));
    }

    @Test
    void RejectsMissingSourcesAndNegativeDimensions()
    {
        // An empty path fails before any file is read. The exception names the component and the
        // public method, getMessage joins these with the inner error in a fixed form, and
        // getMessage(null) gives the same text.
        ImageException empty = assertThrows(ImageException.class, () -> ImageResizer.ResizeFromPathToPath("", Out("o.png"), 10, 6));
        assertEquals("ImageResizer", empty.getImageComponent());
        assertEquals("ResizeFromPathToPath", empty.getImageComponentOperation());
        assertTrue(empty.getInnerError().contains("Wrong input image path: ''"));
        assertEquals("MbookImages error in component 'ImageResizer', operation 'ResizeFromPathToPath' : " + empty.getInnerError(), empty.getMessage());
        assertEquals(empty.getMessage(), empty.getMessage(null));

        // The inner error shows the rejected dimensions as width x height in brackets.
        ImageException negative = assertThrows(ImageException.class, () -> ImageResizer.ResizeFromBufferToBinary(image, "png", -1, 6));
        assertTrue(negative.getInnerError().contains("Wrong scaling dimensions for given image [-1 x 6]"));

        // Null content fails the same way for the factor overloads.
        ImageException noContent = assertThrows(ImageException.class, () -> ImageResizer.ResizeFromBinaryToBinary(null, "png", 0.5));
        assertTrue(noContent.getInnerError().contains("not content received"));

        // An empty format is refused and quoted in the inner error.
        ImageException noFormat = assertThrows(ImageException.class, () -> ImageResizer.ResizeFromBase64ToBinary(base64, "", 10, 6));
        assertTrue(noFormat.getInnerError().contains("wrong file format ''"));

        // A factor that takes a side below one pixel is refused when the canvas is made.
        assertThrows(ImageException.class, () -> ImageResizer.ResizeFromFileToBinary(file, "png", 0.0));
        // A format with no writer fails rather than giving no file or an empty result.
        ImageException noWriter = assertThrows(ImageException.class, () -> ImageResizer.ResizeFromPathToPath(path, Out("o.xyz"), 10, 6));
        assertTrue(noWriter.getInnerError().contains("No writer for format 'xyz'"));
        // The binary target refuses a format with no writer just as the path target does.
        assertThrows(ImageException.class, () -> ImageResizer.ResizeFromBufferToBinary(image, "xyz", 10, 6));
        // Bytes that no reader recognises.
        assertThrows(ImageException.class, () -> ImageResizer.ResizeFromBinaryToBinary(new byte[] {1, 2, 3}, "png", 10, 6));
    }
}
