/*
 * Checks side-by-side and stacked merges of two images and a counter-clockwise rotation by
 * sampling pixels of known colour at computed positions. JUnit makes a new instance for each test,
 * so the field images are fresh each time, and the rotation test can draw on halves without
 * affecting the others. With one null argument a merge returns the other image itself; with two,
 * it returns null, and rotating null gives null.
 */
package com.galmevik.images;

import static com.galmevik.images.TestImages.BLUE;
import static com.galmevik.images.TestImages.GREEN;
import static com.galmevik.images.TestImages.RED;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

class ImageManagerTest
{
    private final BufferedImage halves = TestImages.HalfRedHalfBlue(40, 20);
    private final BufferedImage green = TestImages.Filled(10, 30, GREEN);

    @Test
    void MergesSideBySideAlignedToTop() throws Exception
    {
        // The width is 40 + 10 = 50 and the height is max(20, 30) = 30. Green starts at x = 40,
        // and its bottom row is y = 29.
        BufferedImage merged = ImageManager.MergeHorizontalImages(halves, green);
        assertEquals(50, merged.getWidth());
        assertEquals(30, merged.getHeight());
        assertEquals(RED, merged.getRGB(0, 0));
        assertEquals(BLUE, merged.getRGB(39, 19));
        assertEquals(GREEN, merged.getRGB(40, 29));
        // Below the shorter image the canvas stays transparent.
        assertEquals(0, merged.getRGB(0, 25) >>> 24);

        // assertSame requires the very object passed in, not a copy.
        assertSame(green, ImageManager.MergeHorizontalImages(null, green));
        assertSame(halves, ImageManager.MergeHorizontalImages(halves, null));
        assertNull(ImageManager.MergeHorizontalImages(null, null));
    }

    @Test
    void StacksWithNarrowerCentred() throws Exception
    {
        // The canvas is 40 wide and 20 + 10 = 30 tall. The square covers x 15..24 and y 20..29,
        // and columns 14 and 25 beside it must stay transparent.
        BufferedImage square = TestImages.Filled(10, 10, GREEN);
        // Narrower image below: centred at 40/2 - 10/2 = 15.
        BufferedImage below = ImageManager.MergeVerticalImages(halves, square);
        assertEquals(40, below.getWidth());
        assertEquals(30, below.getHeight());
        assertEquals(RED, below.getRGB(0, 0));
        assertEquals(GREEN, below.getRGB(15, 20));
        assertEquals(GREEN, below.getRGB(24, 29));
        assertEquals(0, below.getRGB(14, 25) >>> 24);
        assertEquals(0, below.getRGB(25, 25) >>> 24);

        // Narrower image above: the same centring on the other branch.
        BufferedImage above = ImageManager.MergeVerticalImages(square, halves);
        // With the 10-high square on top, halves starts at y = 10 and its last blue pixel lands at
        // (39, 29).
        assertEquals(GREEN, above.getRGB(15, 0));
        assertEquals(0, above.getRGB(14, 5) >>> 24);
        assertEquals(RED, above.getRGB(0, 10));
        assertEquals(BLUE, above.getRGB(39, 29));

        assertSame(square, ImageManager.MergeVerticalImages(null, square));
    }

    @Test
    void RotatesCounterClockwise() throws Exception
    {
        // Marking the top-right pixel green makes the direction of rotation visible.
        halves.setRGB(39, 0, GREEN);
        BufferedImage rotated = ImageManager.Rotate(halves);
        // Width and height swap, so 40x20 becomes 20x40.
        assertEquals(20, rotated.getWidth());
        assertEquals(40, rotated.getHeight());
        // The top-right pixel comes to the top-left; the blue right half goes on top.
        assertEquals(GREEN, rotated.getRGB(0, 0));
        assertEquals(BLUE, rotated.getRGB(19, 19));
        assertEquals(RED, rotated.getRGB(0, 39));
        // An image with no predefined type is rotated too.
        BufferedImage grey = ImageManager.Rotate(TestImages.GreyWithAlpha(40, 20));
        // The right half's grey value of 200 ends at the top-left and the left half's 60 at the
        // bottom, the same turn as for the typed image.
        assertEquals(200, grey.getRaster().getSample(0, 0, 0));
        assertEquals(60, grey.getRaster().getSample(0, 39, 0));
        assertNull(ImageManager.Rotate(null));
    }
}
