/*
 * Combines and reorients in-memory images. Two images are joined side by side or one above the
 * other on a new transparent ARGB canvas, and a single image is given a quarter turn. Null inputs
 * are handled before any drawing, and any exception raised while drawing is rethrown as an
 * ImageException.
 */
package com.galmevik.images;

import com.galmevik.images.exception.ImageException;

import java.awt.Graphics;
import java.awt.image.BufferedImage;

public class ImageManager {

    /**
     * Places left at x=0 and right directly after it, with both top-aligned. A 100x50 and an 80x70
     * image give a 180x70 canvas, and the area under the left image stays transparent. A null part
     * returns the other part itself, not a copy.
     */
    public static BufferedImage MergeHorizontalImages(BufferedImage left, BufferedImage right) throws ImageException
    {
        //if a part is missing, return the other one
        if (left == null && right == null)
            return null;
        if (left == null)
            return right;
        if (right == null)
            return left;

        try
        {
            int w = left.getWidth()+ right.getWidth();
            int h = (left.getHeight() > right.getHeight())?left.getHeight():right.getHeight();
            BufferedImage combined = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);

            // paint both images, preserving the alpha channels
            Graphics g = combined.getGraphics();

            g.drawImage(left, 0, 0, null);
            g.drawImage(right, left.getWidth(), 0, null);
            g.dispose();

            return combined;
        }
        catch (Exception ex)
        {
            //throw exception
            throw new ImageException("ImageTools", new Object(){}.getClass().getEnclosingMethod().getName(), ex.getMessage());
        }
    }

    /**
     * Stacks up over down and centres the narrower image horizontally using integer halves: widths
     * 100 and 60 put the lower image at 50 - 30 = 20. Equal widths take the else branch, so both
     * images start at 0. Null inputs are handled the same way as in MergeHorizontalImages.
     */
    public static BufferedImage MergeVerticalImages(BufferedImage up, BufferedImage down) throws ImageException
    {
        //if a part is missing, return the other one
        if (up == null && down == null)
            return null;
        if (up == null)
            return down;
        if (down == null)
            return up;

        try
        {
            int w = (up.getWidth() > down.getWidth())?up.getWidth():down.getWidth();
            int h = up.getHeight()+ down.getHeight();
            BufferedImage combined = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);

            // paint both images, preserving the alpha channels
            Graphics g = combined.getGraphics();
            if (up.getWidth() > down.getWidth())
            {
                g.drawImage(up, 0, 0, null);
                g.drawImage(down, up.getWidth()/2 - down.getWidth()/2, up.getHeight(), null);
            }
            else
            {
                g.drawImage(up, down.getWidth()/2 - up.getWidth()/2, 0, null);
                g.drawImage(down, 0, up.getHeight(), null);
            }
            g.dispose();

            return combined;
        }
        catch (Exception ex)
        {
            //throw exception
            throw new ImageException("ImageTools", new Object(){}.getClass().getEnclosingMethod().getName(), ex.getMessage());
        }
    }


    public static BufferedImage Rotate(BufferedImage sbi) throws ImageException
    {
        try
        {
            // Stays null when sbi is null, and that null is what gets returned.
            BufferedImage rotated = null;
            if (sbi != null)
            {
                int width = sbi.getWidth();
                int height = sbi.getHeight();

                // The source's pixel layout and colour model are reused, so custom pixel types and
                // palettes carry over.
                rotated = new BufferedImage(sbi.getColorModel(), sbi.getRaster().createCompatibleWritableRaster(height, width), sbi.isAlphaPremultiplied(), null);
                // The new raster is height pixels wide and width pixels tall, which matches the
                // swapped dimensions written below.
                for(int x=0; x<width; x++)
                {
                    for(int y=0; y<height; y++)
                    {
                        // Source pixel (x, y) lands at (y, width - x - 1), which turns the image a
                        // quarter turn counterclockwise. In a 4x2 image, the top-right pixel (3,
                        // 0) moves to (0, 0) and the top-left pixel (0, 0) moves to (0, 3).
                        rotated.setRGB(y, width - x - 1, sbi.getRGB(x, y));
                    }
                }
            }
            return rotated;
        }
        catch (Exception ex)
        {
            //throw exception
            throw new ImageException("ImageTools", new Object(){}.getClass().getEnclosingMethod().getName(), ex.getMessage());
        }
    }
}
