/*
 * Static helpers that move images between bytes, files and BufferedImage, center or pad images on
 * transparent ARGB canvases, and draw text into images. Text comes in two forms: GenerateTextImage
 * draws it flat with carets removed, while GenerateHTMLTextImage first runs GenerateTextIndex to
 * turn ^digits^ prefixes and the trailing digits of capitalized tokens into superscript and
 * subscript ranges. The class has no fields, so no state is shared between calls. Most methods
 * turn any failure into an ImageException built from the class name, the current method name and
 * the original message; applyVerticalPadding throws nothing of its own.
 */
package com.galmevik.images;

import com.galmevik.images.exception.ImageException;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.font.TextAttribute;
import java.awt.font.TextMeasurer;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;

public class ImageTools {    
    /**
     * Renders every page of a PDF held in memory to one image each, in page order, using PDFBox's
     * default render settings. The document is closed in the finally block even when a page fails
     * to render.
     */
    private static List<BufferedImage> GetPDFImages(byte[] data) throws ImageException{
        try{
            List<BufferedImage> images = new ArrayList<>();
            ByteArrayInputStream bis = new ByteArrayInputStream(data);
            PDDocument document = PDDocument.load(bis);
            try {
                PDFRenderer pdfRenderer = new PDFRenderer(document);
                for (int i = 0; i < document.getNumberOfPages(); i++){
                    BufferedImage image = pdfRenderer.renderImage(i);
                    images.add(image);
                }
            } finally {
                document.close();
            }
            bis.close();
            return images;
        }
        catch(Exception ex){
            // Only the message text of ex is handed on, not the exception itself. The anonymous
            // class exists only so getEnclosingMethod can supply the name of the method it sits
            // in.
            throw new ImageException("ImageTools", new Object(){}.getClass().getEnclosingMethod().getName(), ex.getMessage());
        }	    
    }
    
    /**
     * Writes the bytes to fileName.fileExtension, replacing any existing file, and returns true.
     * If any argument is null it returns false without touching disk. A write failure is raised as
     * ImageException, never reported as false.
     */
    public static boolean FillFileContent(String fileName, byte[] fileContent, String fileExtension) throws ImageException{
        if(fileName != null && fileExtension != null && fileContent != null)
        {
            try{
                String filePath = fileName.concat(".").concat(fileExtension);
                FileOutputStream stream = new FileOutputStream(filePath);
                try {
                    stream.write(fileContent);
                } finally {
                    stream.close();
                }
                return true;
            } catch (Exception ex) {
                throw new ImageException("ImageTools", new Object(){}.getClass().getEnclosingMethod().getName(), ex.getMessage());            
            }
        }
        return false;        
    }
    
    /**
     * Reads the whole file into memory. A null file yields null rather than an error, and any read
     * failure, including a missing file, is raised as ImageException.
     */
    public static byte[] GetFileContent(File file) throws IOException, ImageException{
	if(file == null)
	{
            return null;
	}   
	byte[] res = null;
        try {
            InputStream is = new FileInputStream(file);
            res = IOUtils.toByteArray(is);
            is.close();
            return res;
        } catch (Exception ex) {
            throw new ImageException("ImageTools", new Object(){}.getClass().getEnclosingMethod().getName(), ex.getMessage());            
        }
    }  
    
    /**
     * Encodes the image to imageName.imageExtension. If any argument is null it does nothing and
     * reports nothing.
     */
    public static void ImageToPath(String imageName, String imageExtension, BufferedImage image) throws ImageException{
        if (imageName != null && imageExtension != null && image != null)
	{
            try{
                File outFile = new File(imageName + "." + imageExtension);
                // The extension is also the ImageIO format name. If no writer handles it,
                // ImageIO.write returns false and that is raised as a failure.
                if (!ImageIO.write(image, imageExtension, outFile))
                    throw new RuntimeException(String.format("No writer for format '%s'", imageExtension));
            }
            catch(Exception ex){
                throw new ImageException("ImageTools", new Object(){}.getClass().getEnclosingMethod().getName(), ex.getMessage());            
            }
	}
    }
    
    /**
     * Writes already encoded bytes unchanged to imageName.imageExtension, so the extension only
     * names the file and is not checked against the data. FileUtils creates missing parent
     * directories. Null arguments make it a silent no-op.
     */
    public static void ImageToPath(String imageName, String imageExtension, byte[] data) throws ImageException{
        if (imageName != null && imageExtension != null && data != null)
	{
            try{                
                FileUtils.writeByteArrayToFile(new File(String.format("%s.%s", imageName, imageExtension)), data);
            }
            catch(Exception ex){
                throw new ImageException("ImageTools", new Object(){}.getClass().getEnclosingMethod().getName(), ex.getMessage());            
            }
	}  
    }
    
    public static void ImageToPath(URI imageUri, byte[] data) throws ImageException{
        if (imageUri != null && data != null)
	{
            try{                
                // new File(URI) accepts only absolute file: URIs. Any other URI throws
                // IllegalArgumentException, which the catch turns into ImageException.
                FileUtils.writeByteArrayToFile(new File(imageUri), data);
            }
            catch(Exception ex){
                throw new ImageException("ImageTools", new Object(){}.getClass().getEnclosingMethod().getName(), ex.getMessage());            
            }
	}    
    }
        
    /**
     * Centers the image on a transparent canvas at least widthBase by heightBase and never crops
     * it, because each side is the larger of the base and the image. For a 40x20 image with bases
     * 100x30 the canvas is 100x30 and the image is drawn at (30, 5). With an odd leftover, integer
     * division gives the extra pixel to the right or bottom. A null image fails before the try, so
     * it throws NullPointerException rather than ImageException.
     */
    public static BufferedImage AdjustImageSize(BufferedImage image, int widthBase, int heightBase) throws ImageException{
        int height = Math.max(heightBase, image.getHeight());
        int width = Math.max(widthBase, image.getWidth());
        try{
            BufferedImage combined = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
            Graphics g = combined.getGraphics();
            g.drawImage(image, (width - image.getWidth()) / 2, (height - image.getHeight()) / 2, null);
            g.dispose();
            return combined;
        }
        catch(Exception ex){
            throw new ImageException("ImageTools", new Object(){}.getClass().getEnclosingMethod().getName(), ex.getMessage());            
        }
    }
    
    /**
     * Draws the text in black bold 13pt Arial, with carets removed and no superscripts, on a
     * transparent image sized from the font metrics. Null text becomes a single space.
     */
    public static BufferedImage GenerateTextImage(String text) throws ImageException{
        if(text == null){
            text = " ";
        }
        try{
            // The 1x1 scratch image only supplies a Graphics2D for measuring. The real canvas is
            // created once the width and height are known.
            BufferedImage img = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g2d = img.createGraphics();
            Font font = new Font("Arial", Font.BOLD, 13);
            g2d.setFont(font);
            FontMetrics fm = g2d.getFontMetrics();
            int width = fm.stringWidth(text.replace("^", ""));
            int height = fm.getHeight();
            g2d.dispose();
            // The width adds 5 pixels to the measured advance. The height is the font's full line
            // height: ascent plus descent plus leading.
            img = new BufferedImage(width + 5, height, BufferedImage.TYPE_INT_ARGB);
            g2d = img.createGraphics();
            g2d.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2d.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
            g2d.setRenderingHint(RenderingHints.KEY_DITHERING, RenderingHints.VALUE_DITHER_ENABLE);
            g2d.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
            g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
            g2d.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
            g2d.setFont(font);
            fm = g2d.getFontMetrics();
            g2d.setColor(Color.BLACK);
            // Drawing at y = ascent puts the baseline so that the tallest glyphs touch the top
            // edge.
            g2d.drawString(text.replace("^", ""), 0, fm.getAscent());
            g2d.dispose();
            return img;
        }
        catch(Exception ex){
            throw new ImageException("ImageTools", new Object(){}.getClass().getEnclosingMethod().getName(), ex.getMessage());            
        }
    }
    
    /**
     * Draws the text like GenerateTextImage, but the string carries the superscript and subscript
     * ranges from GenerateTextIndex, plus bold weight over its whole length.
     */
    public static BufferedImage GenerateHTMLTextImage(String text) throws ImageException{
        if(text == null){
            text = " ";
        }
        try{
            AttributedString as = GenerateTextIndex(text);
            // With no range given, the attribute covers the whole string. If the text is made only
            // of carets, the string is empty and AttributedString throws IllegalArgumentException,
            // which is raised as ImageException.
            as.addAttribute(TextAttribute.WEIGHT,TextAttribute.WEIGHT_BOLD);
            BufferedImage img = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g2d = img.createGraphics();
            Font font = new Font("Arial", Font.BOLD, 13);
            g2d.setFont(font);		
            FontMetrics fm = g2d.getFontMetrics();
            AttributedCharacterIterator characterIterator = as.getIterator();
            FontRenderContext fontRenderContext = g2d.getFontRenderContext();
            TextMeasurer tm = new TextMeasurer(characterIterator, fontRenderContext);		
            int height = (fm.getHeight() + 5);
            // The width comes from the laid-out bounds of the attributed text, so shifted and
            // resized super- and subscript glyphs are measured as they will be drawn.
            int width = (int) Math.ceil(tm.getLayout(0,characterIterator.getEndIndex()).getBounds().getWidth());
            // Adds a fifth of the width, rounded up; for example, a 52-pixel layout becomes 52 +
            // 11 = 63 pixels.
            width += (int) Math.ceil(width / 5.0);
            g2d.dispose();
            img = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
            g2d = img.createGraphics();
            g2d.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2d.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
            g2d.setRenderingHint(RenderingHints.KEY_DITHERING, RenderingHints.VALUE_DITHER_ENABLE);
            g2d.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
            g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
            g2d.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
            g2d.setFont(font);
            fm = g2d.getFontMetrics();
            g2d.setColor(Color.BLACK);
            // Draws from a fresh iterator over the same attributed string, with the baseline at
            // the plain font's ascent.
            g2d.drawString(as.getIterator(),0, fm.getAscent());
            g2d.dispose();            
            return img;
        }
        catch(Exception ex){
            throw new ImageException("ImageTools", new Object(){}.getClass().getEnclosingMethod().getName(), ex.getMessage());            
        }
    }
        
    /**
     * Finds tokens made of an optional ^digits^ prefix, one capital letter, any lowercase letters
     * and trailing digits. In a copy of the text with all carets removed, it marks the prefix
     * digits as superscript and the trailing digits as subscript. For "^14^C6" the stripped text
     * is "14C6", with superscript 0..2 and subscript 3..4; for "H2O" only 1..2 becomes subscript.
     */
    public static AttributedString GenerateTextIndex(String text) throws ImageException{
        try{
            Pattern p = Pattern.compile("((\\^\\d+\\^)?[A-Z][a-z]*\\d*)");
            Matcher m = p.matcher(text);
            List<Integer> supStart = new ArrayList<>();
            List<Integer> supEnd = new ArrayList<>();
            List<Integer> subStart = new ArrayList<>();
            List<Integer> subEnd = new ArrayList<>();
            while (m.find()) {
                if(m.group().contains("^")){
                    int start = m.start();
                    int end = m.end();
                    String group = m.group();
                    String superindex = group.substring(group.indexOf("^") + 1, group.lastIndexOf("^"));
                    String rest = group.substring(group.lastIndexOf("^") + 1);
                    // element is the run of letters before the first digits; for rest "Cl2" it is
                    // "Cl", and the subscript is "2".
                    String element = rest.split("\\d+")[0];
                    String subindex = rest.substring(rest.lastIndexOf(element) + element.length());
                    if(subindex == null || subindex.isEmpty()){
                        // Offsets refer to the stripped text. Each earlier superscripted match
                        // removed two carets, so 2 × supStart.size() is subtracted. This holds
                        // only if every caret in the text belongs to a matched ^digits^ prefix.
                        supEnd.add(start + superindex.length() - (supStart.size() * 2));
                        supStart.add(start - (supStart.size() * 2));
                        continue;
                    }
                    supEnd.add(start + superindex.length() - (supStart.size() * 2));
                    supStart.add(start - (supStart.size() * 2));
                    // By this point supStart already holds this match, so the subtraction also
                    // removes this match's own two carets. For "^14^C6" at 0 this gives 0 + 1 + 2
                    // + 2 - 2 = 3.
                    subStart.add(start + element.length() + superindex.length() + 2 - (supStart.size() * 2));
                    subEnd.add(end - (supStart.size() * 2));                
                }
                else{
                    int start = m.start();
                    int end = m.end();
                    String group = m.group();                
                    String element = group.split("\\d+")[0];
                    String subindex = group.substring(group.lastIndexOf(element) + element.length());
                    // Tokens with no trailing digits, such as the O in H2O, get no range.
                    if(subindex != null && !subindex.isEmpty()){
                        subStart.add(start + element.length() - (supStart.size() * 2));
                        subEnd.add(end - (supStart.size() * 2));
                    }            
                }
            }
            // The ranges apply to the caret-free text, matching the offset correction above.
            AttributedString as = new AttributedString(text.replace("^", ""));
            for(int i = 0; i < supStart.size(); i++){
                as.addAttribute(TextAttribute.SUPERSCRIPT,TextAttribute.SUPERSCRIPT_SUPER, supStart.get(i), supEnd.get(i));
            }        
            for(int i = 0; i < subStart.size(); i++){
                as.addAttribute(TextAttribute.SUPERSCRIPT,TextAttribute.SUPERSCRIPT_SUB, subStart.get(i), subEnd.get(i));
            }
            return as;
        }
        catch(Exception ex){
            throw new ImageException("ImageTools", new Object(){}.getClass().getEnclosingMethod().getName(), ex.getMessage());            
        }
    }
    
    /**
     * Encodes the image in the format named by ImageInfo.GetFormatName. A null image gives null.
     */
    public static byte[] ConvertImage(BufferedImage bufferedImage) throws ImageException{
        try{
            if(bufferedImage == null){
                return null;
            }
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            String formatName = ImageInfo.GetFormatName(bufferedImage);
            // With no writer for the format, ImageIO.write returns false and that is raised as a
            // failure.
            if (!ImageIO.write(bufferedImage, formatName, baos))
                throw new RuntimeException(String.format("No writer for format '%s'", formatName));
            byte[] res = baos.toByteArray();
            baos.flush();
            baos.close();
            return res;
        }
        catch(Exception ex){
            throw new ImageException("ImageTools", new Object(){}.getClass().getEnclosingMethod().getName(), ex.getMessage());            
        }
    }
    
    /**
     * Encodes the image in the given ImageIO format. A null image gives null, and a format with no
     * registered writer is raised as ImageException.
     */
    public static byte[] ConvertImage(BufferedImage bufferedImage, String formatName) throws ImageException{
        try{
            if(bufferedImage == null){
                return null;
            }
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            if (!ImageIO.write(bufferedImage, formatName, baos))
                throw new RuntimeException(String.format("No writer for format '%s'", formatName));
            byte[] res = baos.toByteArray();
            baos.flush();
            baos.close();
            return res;
        }
        catch(Exception ex){
            throw new ImageException("ImageTools", new Object(){}.getClass().getEnclosingMethod().getName(), ex.getMessage());            
        }
    }
    
    /**
     * Pads the image vertically to fixedHeight on a transparent canvas of the same width. A null
     * image, a non-positive height or an image already at least that tall comes back as the same
     * instance. A null fixedHeight with a non-null image throws NullPointerException on unboxing,
     * and nothing here is wrapped in ImageException.
     */
    public static BufferedImage applyVerticalPadding(BufferedImage image, Integer fixedHeight) {
        if(image == null||fixedHeight <= 0){
            return image;
        }
        
        if(image.getHeight() >= fixedHeight) {
            return image;
        }
        // The division is integer, so Math.round receives an already truncated int: fixedHeight 15
        // and height 10 give a padding of 2.
        int padding = Math.round((fixedHeight -  image.getHeight())/2);
        BufferedImage res = new BufferedImage(image.getWidth(), fixedHeight, BufferedImage.TYPE_INT_ARGB);
        Graphics g = res.getGraphics();
        // offset is the top gap: 15 - 2 - 10 = 3, leaving 2 below, so an odd leftover pixel goes
        // to the top.
        int offset = fixedHeight - padding - image.getHeight();
        g.drawImage(image, 0, offset, null);
        g.dispose();
        return res;
    }
    
    /**
     * Decodes the bytes with the registered ImageIO readers. Null input gives null, and
     * ImageIO.read also returns null when no reader recognizes the data, so callers must check for
     * null as well as catch ImageException.
     */
    public static BufferedImage ConvertImage(byte[] imageByteContent) throws ImageException{
        try{
            if(imageByteContent == null){
                return null;
            }
            InputStream in = new ByteArrayInputStream(imageByteContent);
            return ImageIO.read(in);            
        }
        catch(Exception ex){
            throw new ImageException("ImageTools", new Object(){}.getClass().getEnclosingMethod().getName(), ex.getMessage());            
        }
    }
}
