package com.galmevik.images;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.imageio.ImageIO;

/**
 * Images that the tests make themselves, and checks of decoded results.
 */
final class TestImages
{
    static final int RED = Color.RED.getRGB();
    static final int BLUE = Color.BLUE.getRGB();
    static final int GREEN = Color.GREEN.getRGB();

    /** A width x height image, its left half red and its right half blue. */
    static BufferedImage HalfRedHalfBlue(int width, int height)
    {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++)
            for (int y = 0; y < height; y++)
                image.setRGB(x, y, x < width / 2 ? RED : BLUE);
        return image;
    }

    static BufferedImage Filled(int width, int height, int rgb)
    {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++)
            for (int y = 0; y < height; y++)
                image.setRGB(x, y, rgb);
        return image;
    }

    /** Grey with alpha: a pixel layout with no predefined type, so its type is TYPE_CUSTOM. */
    static BufferedImage GreyWithAlpha(int width, int height)
    {
        ColorModel model = new ComponentColorModel(ColorSpace.getInstance(ColorSpace.CS_GRAY), true, false, Transparency.TRANSLUCENT, DataBuffer.TYPE_BYTE);
        BufferedImage image = new BufferedImage(model, model.createCompatibleWritableRaster(width, height), false, null);
        for (int x = 0; x < width; x++)
            for (int y = 0; y < height; y++)
                image.getRaster().setPixel(x, y, new int[] {x < width / 2 ? 60 : 200, 255});
        return image;
    }

    /** Random pixels, so that JPEG sizes differ clearly between qualities. */
    static BufferedImage Noisy(int size)
    {
        Random random = new Random(7);
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < size; x++)
            for (int y = 0; y < size; y++)
                image.setRGB(x, y, random.nextInt(0xFFFFFF));
        return image;
    }

    static byte[] Encode(BufferedImage image, String format) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, format, out);
        return out.toByteArray();
    }

    static BufferedImage Decode(byte[] content) throws IOException
    {
        return ImageIO.read(new ByteArrayInputStream(content));
    }

    /** The image has the given size and is still red on its left and blue on its right. */
    static void AssertHalves(BufferedImage image, int width, int height)
    {
        assertEquals(width, image.getWidth());
        assertEquals(height, image.getHeight());
        assertEquals(RED, image.getRGB(0, height / 2));
        assertEquals(BLUE, image.getRGB(width - 1, height / 2));
    }
}
