/*
 * Checks the general helpers. These write and read raw file content, save images or bytes to paths
 * and URIs, and centre or pad an image on a larger transparent canvas. They also draw plain text
 * and formulas into images and convert between BufferedImage and encoded bytes. Drawn text is
 * checked only for a dark opaque pixel, and by comparing two drawings with each other, never
 * against fixed pixels.
 */
package com.galmevik.images;

import static com.galmevik.images.TestImages.BLUE;
import static com.galmevik.images.TestImages.RED;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galmevik.images.exception.ImageException;

import java.awt.font.TextAttribute;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.AttributedCharacterIterator;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ImageToolsTest
{
    @TempDir
    Path dir;

    private final BufferedImage halves = TestImages.HalfRedHalfBlue(40, 20);

    /**
     * Stops at the first pixel with alpha above 128 whose packed 24-bit colour is numerically
     * below 0x404040. The comparison is on the whole number, so red weighs most: 0x202020 passes
     * and 0x500000 fails.
     */
    private static boolean HasDarkOpaquePixel(BufferedImage image)
    {
        for (int x = 0; x < image.getWidth(); x++)
            for (int y = 0; y < image.getHeight(); y++)
                if (image.getRGB(x, y) >>> 24 > 128 && (image.getRGB(x, y) & 0xFFFFFF) < 0x404040)
                    return true;
        return false;
    }

    @Test
    void WritesAndReadsFileContent() throws Exception
    {
        byte[] content = {1, 2, 3, 4};
        String name = dir.resolve("data").toString();
        // The extension is joined with a dot, so "data" and "bin" give "data.bin". The call
        // returns true after writing and false for null content.
        assertTrue(ImageTools.FillFileContent(name, content, "bin"));
        assertArrayEquals(content, ImageTools.GetFileContent(new File(name + ".bin")));

        assertFalse(ImageTools.FillFileContent(name, null, "bin"));
        // A null file gives null, while a missing file throws ImageException.
        assertNull(ImageTools.GetFileContent(null));
        assertThrows(ImageException.class, () -> ImageTools.GetFileContent(dir.resolve("missing").toFile()));
    }

    @Test
    void SavesImagesAndBytesToPaths() throws Exception
    {
        ImageTools.ImageToPath(dir.resolve("image").toString(), "png", halves);
        assertEquals(BLUE, ImageIO.read(dir.resolve("image.png").toFile()).getRGB(39, 0));

        byte[] png = TestImages.Encode(halves, "png");
        // The "sub" folder does not exist yet, so the byte overload must create it. The bytes must
        // land unchanged.
        ImageTools.ImageToPath(dir.resolve("sub/bytes").toString(), "png", png);
        assertArrayEquals(png, Files.readAllBytes(dir.resolve("sub/bytes.png")));
        // The URI overload writes to the name exactly as given, with no extension added.
        ImageTools.ImageToPath(dir.resolve("uri.png").toUri(), png);
        assertArrayEquals(png, Files.readAllBytes(dir.resolve("uri.png")));
        assertThrows(ImageException.class, () -> ImageTools.ImageToPath(dir.resolve("image").toString(), "xyz", halves));
    }

    @Test
    void CentresImageOnLargerCanvas() throws Exception
    {
        // Centring 40x20 on 50x30 gives offsets (50-40)/2 = 5 and (30-20)/2 = 5. The image covers
        // x 5..44 and y 5..24, so (4, 5) and (5, 25) stay transparent.
        BufferedImage adjusted = ImageTools.AdjustImageSize(halves, 50, 30);
        assertEquals(50, adjusted.getWidth());
        assertEquals(30, adjusted.getHeight());
        assertEquals(RED, adjusted.getRGB(5, 5));
        assertEquals(BLUE, adjusted.getRGB(44, 24));
        assertEquals(0, adjusted.getRGB(4, 5) >>> 24);
        assertEquals(0, adjusted.getRGB(5, 25) >>> 24);

        // The canvas never shrinks below the image.
        BufferedImage kept = ImageTools.AdjustImageSize(halves, 10, 10);
        assertEquals(40, kept.getWidth());
        assertEquals(20, kept.getHeight());
    }

    @Test
    void PadsVerticallyToFixedHeight() throws Exception
    {
        BufferedImage padded = ImageTools.applyVerticalPadding(halves, 25);
        assertEquals(40, padded.getWidth());
        assertEquals(25, padded.getHeight());
        // Padding 2 below, so the odd pixel goes above: the image starts at y = 3.
        assertEquals(0, padded.getRGB(0, 2) >>> 24);
        assertEquals(RED, padded.getRGB(0, 3));
        // The last image row is 3 + 19 = 22, so row 23 is padding.
        assertEquals(RED, padded.getRGB(0, 22));
        assertEquals(0, padded.getRGB(0, 23) >>> 24);

        // A target equal to the height, or zero, returns the same object rather than a padded
        // copy.
        assertSame(halves, ImageTools.applyVerticalPadding(halves, 20));
        assertSame(halves, ImageTools.applyVerticalPadding(halves, 0));
    }

    @Test
    void RendersPlainText() throws Exception
    {
        BufferedImage text = ImageTools.GenerateTextImage("Hello");
        assertTrue(text.getWidth() > 5);
        assertTrue(HasDarkOpaquePixel(text));
        // Null text still gives an image, but nothing dark is drawn in it.
        assertFalse(HasDarkOpaquePixel(ImageTools.GenerateTextImage(null)));
        // Carets are left out of the drawing as they are of the measured width.
        BufferedImage caret = ImageTools.GenerateTextImage("W^W");
        BufferedImage plain = ImageTools.GenerateTextImage("WW");
        // Every pixel of the plain drawing must equal the caret drawing at the same place.
        for (int x = 0; x < plain.getWidth(); x++)
            for (int y = 0; y < plain.getHeight(); y++)
                assertEquals(plain.getRGB(x, y), caret.getRGB(x, y), "at " + x + "," + y);
    }

    @Test
    void RendersFormulaWithSuperscriptMassAndSubscriptCounts() throws Exception
    {
        // Carets mark a superscript mass number and are dropped, and a digit after an element
        // letter becomes a subscript. "^13^C6H6" becomes the text "13C6H6", with indexes 0 and 1
        // raised, 3 and 5 lowered, and 2 and 4 plain.
        AttributedCharacterIterator formula = ImageTools.GenerateTextIndex("^13^C6H6").getIterator();
        StringBuilder text = new StringBuilder();
        Object[] expected = {TextAttribute.SUPERSCRIPT_SUPER, TextAttribute.SUPERSCRIPT_SUPER, null,
            TextAttribute.SUPERSCRIPT_SUB, null, TextAttribute.SUPERSCRIPT_SUB};
        for (char c = formula.first(); c != AttributedCharacterIterator.DONE; c = formula.next())
        {
            assertEquals(expected[formula.getIndex()], formula.getAttribute(TextAttribute.SUPERSCRIPT), "at " + formula.getIndex());
            text.append(c);
        }
        assertEquals("13C6H6", text.toString());

        assertTrue(HasDarkOpaquePixel(ImageTools.GenerateHTMLTextImage("^13^C6H6")));
        // Empty text is refused, and the exception records the operation name.
        ImageException empty = assertThrows(ImageException.class, () -> ImageTools.GenerateHTMLTextImage(""));
        assertEquals("GenerateHTMLTextImage", empty.getImageComponentOperation());
    }

    @Test
    void ConvertsBetweenImagesAndBytes() throws Exception
    {
        // Round trips through the default encoding and through "bmp" must keep the size and both
        // halves. An unknown format throws, while a null image and unreadable bytes both give
        // null.
        BufferedImage back = ImageTools.ConvertImage(ImageTools.ConvertImage(halves));
        TestImages.AssertHalves(back, 40, 20);
        TestImages.AssertHalves(ImageTools.ConvertImage(ImageTools.ConvertImage(halves, "bmp")), 40, 20);
        assertThrows(ImageException.class, () -> ImageTools.ConvertImage(halves, "xyz"));
        assertNull(ImageTools.ConvertImage((BufferedImage) null));
        assertNull(ImageTools.ConvertImage(new byte[] {1, 2, 3}));
    }
}
