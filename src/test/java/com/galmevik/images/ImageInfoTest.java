/*
 * Checks the read-only image queries. These cover width and height from bytes or Base64, type and
 * MIME type from a stream's first four bytes, extension checks and file size. They also cover JPEG
 * quality read back from files written by ImageCompressor, dimension checks and the ImageIO format
 * name. Null, empty or missing input gives 0 or an empty string for the size and extension
 * queries. Unreadable content, a non-JPEG file or a missing file throws ImageException.
 */
package com.galmevik.images;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galmevik.images.common.ImageType;
import com.galmevik.images.exception.ImageException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.commons.codec.binary.Base64;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ImageInfoTest
{
    @TempDir
    Path dir;

    /**
     * Writes the 40x20 half red, half blue image in the given ImageIO format under the temporary
     * folder and returns its path.
     */
    private Path WriteImage(String name, String format) throws Exception
    {
        Path file = dir.resolve(name);
        Files.write(file, TestImages.Encode(TestImages.HalfRedHalfBlue(40, 20), format));
        return file;
    }

    @Test
    void ReadsWidthAndHeightOfBytesAndBase64() throws Exception
    {
        byte[] png = TestImages.Encode(TestImages.HalfRedHalfBlue(40, 20), "png");
        assertEquals(40, ImageInfo.GetImageWidth(png));
        assertEquals(20, ImageInfo.GetImageHeight(png));
        assertEquals(40, ImageInfo.GetImageWidth(Base64.encodeBase64String(png)));
        assertEquals(20, ImageInfo.GetImageHeight(Base64.encodeBase64String(png)));

        // The casts pick between the byte[] and String overloads, since a bare null fits both.
        // Null bytes and an empty string give 0, while three arbitrary bytes throw, and the
        // exception records the operation "GetImageWidth".
        assertEquals(0, ImageInfo.GetImageWidth((byte[]) null));
        assertEquals(0, ImageInfo.GetImageHeight(""));
        ImageException unreadable = assertThrows(ImageException.class, () -> ImageInfo.GetImageWidth(new byte[] {1, 2, 3}));
        assertEquals("GetImageWidth", unreadable.getImageComponentOperation());
    }

    @Test
    void TellsTypeFromFirstBytes() throws Exception
    {
        // Rows line up by index with mimeTypes and types below. The last two rows, unrecognised
        // bytes and an empty stream, must give an empty MIME type and NOT_SUPPORTED.
        byte[][] heads = {
            {'G', 'I', 'F', '8'}, {(byte) 255, (byte) 216, 0, 0}, {(byte) 137, 80, 78, 71},
            {66, 77, 0, 0}, {77, 77, 0, 42}, {73, 73, 42, 0}, {1, 2, 3, 4}, {}};
        String[] mimeTypes = {"image/gif", "image/jpeg", "image/png", "image/bmp", "image/tiff", "image/tiff", "", ""};
        ImageType[] types = {ImageType.GIF, ImageType.JPG, ImageType.PNG, ImageType.BMP, ImageType.TIFF, ImageType.TIFF,
            ImageType.NOT_SUPPORTED, ImageType.NOT_SUPPORTED};
        // Each call gets a new stream because reading the header consumes it, as the end of this
        // test shows.
        for (int i = 0; i < heads.length; i++)
        {
            assertEquals(mimeTypes[i], ImageInfo.GetImageMimeType(new ByteArrayInputStream(heads[i])));
            assertEquals(types[i], ImageInfo.ImageType(new ByteArrayInputStream(heads[i])));
        }
        // BMP and TIFF have codes of their own, so a stored code tells them apart.
        assertNotEquals(ImageType.BMP.getValue(), ImageType.TIFF.getValue());

        // A whole encoded PNG, not just a header, checks that only four bytes are taken from a
        // real stream.
        byte[] png = TestImages.Encode(TestImages.HalfRedHalfBlue(40, 20), "png");
        InputStream stream = new ByteArrayInputStream(png);
        assertEquals("image/png", ImageInfo.GetImageMimeType(stream));
        // The four bytes read are consumed.
        assertEquals(png.length - 4, stream.available());
    }

    @Test
    void ChecksExtensions() throws Exception
    {
        // Matching ignores case and the directory part and accepts both "jpg" and "jpeg". A
        // trailing dot with nothing after it, and null, both give false.
        assertTrue(ImageInfo.isJPG("photo.JPEG"));
        assertTrue(ImageInfo.isJPG("dir/photo.jpg"));
        assertFalse(ImageInfo.isJPG("photo.png"));
        assertFalse(ImageInfo.isJPG("photo."));
        assertFalse(ImageInfo.isJPG(null));
        // The text after the last dot is returned. A name with no dot comes back whole ("photo"),
        // and null gives "".
        assertEquals("png", ImageInfo.GetExtension("dir.d/photo.png"));
        assertEquals("photo", ImageInfo.GetExtension("photo"));
        assertEquals("", ImageInfo.GetExtension(null));
    }

    @Test
    void ReportsFileSize() throws Exception
    {
        Path png = WriteImage("size.png", "png");
        // The String and Path overloads must both match the size on disk. A missing file and a
        // null path give 0 instead of throwing.
        assertEquals(Files.size(png), ImageInfo.GetImageSize(png.toString()));
        assertEquals(Files.size(png), ImageInfo.GetImageSize(png));
        assertEquals(0, ImageInfo.GetImageSize(dir.resolve("missing.png").toString()));
        assertEquals(0, ImageInfo.GetImageSize((Path) null));
    }

    @Test
    void ReadsJpegQualityBackFromCompressedFile() throws Exception
    {
        String in = WriteImage("in.jpg", "jpg").toString();
        String at30 = dir.resolve("q30.jpg").toString();
        String at75 = dir.resolve("q75.jpg").toString();
        // The same JPEG is written at 0.3 and at 0.75, and the level read back is a whole percent:
        // 0.3 gives 30 and 0.75 gives 75.
        ImageCompressor.UpdateCompressionFromPathToPath(in, at30, 0.3f);
        ImageCompressor.UpdateCompressionFromPathToPath(in, at75, 0.75f);
        assertEquals(30, ImageInfo.GetImageCompressionLevel(at30));
        assertEquals(75, ImageInfo.GetImageCompressionLevel(at75));

        String png = WriteImage("in.png", "png").toString();
        // A PNG file and a file that does not exist both throw rather than returning a level.
        assertThrows(ImageException.class, () -> ImageInfo.GetImageCompressionLevel(png));
        assertThrows(ImageException.class, () -> ImageInfo.GetImageCompressionLevel(dir.resolve("missing.jpg").toString()));
    }

    @Test
    void ChecksDimensions()
    {
        // Zero passes and only a negative value fails. CheckDimension fails when either side is
        // negative.
        assertTrue(ImageInfo.CheckWith(0));
        assertFalse(ImageInfo.CheckWith(-1));
        assertTrue(ImageInfo.CheckHeight(0));
        assertFalse(ImageInfo.CheckHeight(-1));
        assertTrue(ImageInfo.CheckDimension(0, 0));
        assertFalse(ImageInfo.CheckDimension(1, -1));
        assertFalse(ImageInfo.CheckDimension(-1, 1));
    }

    @Test
    void NamesFormatOfFileAndImage() throws Exception
    {
        // The file overload is expected to give upper-case "JPEG" and the BufferedImage overload
        // lower-case "png", so callers cannot rely on one spelling.
        assertEquals("JPEG", ImageInfo.GetFormatName(WriteImage("in.jpg", "jpg").toFile()));
        assertEquals("png", ImageInfo.GetFormatName(TestImages.HalfRedHalfBlue(40, 20)));

        File text = dir.resolve("notes.txt").toFile();
        Files.writeString(text.toPath(), "not an image");
        // A text file has no ImageIO reader, and the inner error must be exactly "No readers
        // found!".
        ImageException none = assertThrows(ImageException.class, () -> ImageInfo.GetFormatName(text));
        assertEquals("No readers found!", none.getInnerError());
    }
}
