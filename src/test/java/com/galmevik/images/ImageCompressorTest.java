/*
 * Checks JPEG re-encoding at a chosen quality from paths, bytes and Base64. Each variant must give
 * a decodable JPEG of the source's size, and lower quality must clearly shrink the output.
 * Concurrent calls must each get back their own image, and bad input must fail with an
 * ImageException whose inner error names the cause. Source images are built in memory by
 * TestImages and written to a per-test temporary folder, so the tests need no fixture files.
 */
package com.galmevik.images;

import static com.galmevik.images.TestImages.Decode;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galmevik.images.common.ImageType;
import com.galmevik.images.exception.ImageException;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.commons.codec.binary.Base64;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ImageCompressorTest
{
    /**
     * JUnit injects a fresh temporary directory for each test and deletes it afterwards, so output
     * names can repeat across tests.
     */
    @TempDir
    Path dir;

    /**
     * Checks both the type detected from the leading bytes and the decoded size, so a result that
     * only starts like a JPEG but decodes to another size still fails.
     */
    private static void AssertJpeg(byte[] content, int width, int height) throws Exception
    {
        assertEquals(ImageType.JPG, ImageInfo.ImageType(new ByteArrayInputStream(content)));
        BufferedImage image = Decode(content);
        assertEquals(width, image.getWidth());
        assertEquals(height, image.getHeight());
    }

    @Test
    void ReencodesJpegFromEverySourceToEveryTarget() throws Exception
    {
        // The same 40x20 JPEG bytes feed the path, binary and Base64 variants, so every result
        // must keep 40x20.
        byte[] jpeg = TestImages.Encode(TestImages.HalfRedHalfBlue(40, 20), "jpg");
        String in = dir.resolve("in.jpg").toString();
        Files.write(Path.of(in), jpeg);

        String out = dir.resolve("out").toString();
        // The path-to-path variant reports success by returning true.
        assertTrue(ImageCompressor.UpdateCompressionFromPathToPath(in, out, 0.5f));
        // An output path without a JPEG extension gets ".jpg".
        AssertJpeg(Files.readAllBytes(Path.of(out + ".jpg")), 40, 20);
        AssertJpeg(ImageCompressor.UpdateCompressionFromPathToBinary(in, 0.5f), 40, 20);
        AssertJpeg(ImageCompressor.UpdateCompressionFromBinaryToBinary(jpeg, 0.5f), 40, 20);
        // Base64 results are decoded back to bytes first, so the check is on the encoded image and
        // not on the string.
        AssertJpeg(Base64.decodeBase64(ImageCompressor.UpdateCompressionFromBinaryToBase64(jpeg, 0.5f)), 40, 20);
        String base64 = Base64.encodeBase64String(jpeg);
        AssertJpeg(Base64.decodeBase64(ImageCompressor.UpdateCompressionFromBase64toBase64(base64, 0.5f)), 40, 20);
    }

    @Test
    void LowerQualityAfterHigherGivesSmallerResult() throws Exception
    {
        byte[] noisy = TestImages.Encode(TestImages.Noisy(200), "png");
        byte[] high = ImageCompressor.UpdateCompressionFromBinaryToBinary(noisy, 0.95f);
        byte[] low = ImageCompressor.UpdateCompressionFromBinaryToBinary(noisy, 0.1f);
        // The 0.1 result must be under half the size of the 0.95 result; on failure the message
        // shows both byte counts.
        assertTrue(low.length < high.length / 2, low.length + " bytes at 0.1 against " + high.length + " at 0.95");
        AssertJpeg(low, 200, 200);
    }

    @Test
    void ConcurrentCallsGetTheirOwnImages() throws Exception
    {
        // Two images of different sizes, so a result that carried the other call's image would
        // show up as a wrong width or height.
        byte[] small = TestImages.Encode(TestImages.HalfRedHalfBlue(30, 20), "jpg");
        byte[] large = TestImages.Encode(TestImages.Noisy(300), "jpg");
        ExecutorService pool = Executors.newFixedThreadPool(2);
        try
        {
            // Twenty rounds give the two calls repeated chances to overlap.
            for (int round = 0; round < 20; round++)
            {
                Future<byte[]> first = pool.submit(() -> ImageCompressor.UpdateCompressionFromBinaryToBinary(small, 0.5f));
                Future<byte[]> second = pool.submit(() -> ImageCompressor.UpdateCompressionFromBinaryToBinary(large, 0.5f));
                AssertJpeg(first.get(), 30, 20);
                AssertJpeg(second.get(), 300, 300);
            }
        }
        finally
        {
            // Shutting down in finally keeps a failed assertion from leaving pool threads running.
            pool.shutdown();
        }
    }

    @Test
    void RejectsEmptyPathsOtherExtensionsAndMissingContent() throws Exception
    {
        ImageException empty = assertThrows(ImageException.class, () -> ImageCompressor.UpdateCompressionFromPathToBinary("", 0.5f));
        assertTrue(empty.getInnerError().contains("Wrong input image path"));

        File png = dir.resolve("in.png").toFile();
        Files.write(png.toPath(), TestImages.Encode(TestImages.HalfRedHalfBlue(40, 20), "png"));
        // A PNG file is refused by the path variant because of its extension, even though PNG
        // bytes are accepted by the binary variant.
        ImageException extension = assertThrows(ImageException.class, () -> ImageCompressor.UpdateCompressionFromPathToPath(png.getPath(), "out.jpg", 0.5f));
        assertTrue(extension.getInnerError().contains("Wrong input image extension: 'png'"));

        // Null content is rejected with an ImageException rather than a NullPointerException.
        ImageException content = assertThrows(ImageException.class, () -> ImageCompressor.UpdateCompressionFromBinaryToBinary(null, 0.5f));
        assertTrue(content.getInnerError().contains("Wrong image content"));
    }
}
