import com.galmevik.images.ImageCompressor;
import com.galmevik.images.ImageInfo;
import com.galmevik.images.ImageResizer;
import com.galmevik.images.ImageTools;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Resizes the image named by the first argument to 200x150 and to half its size, re-encodes it
 * as JPEG at quality 0.5, writes the results to the folder named by the second argument, and
 * prints their width, height and type.
 */
public class Example
{
    public static void main(String[] args) throws Exception
    {
        String in = args[0];
        Path outDir = Files.createDirectories(Path.of(args[1]));

        byte[] sized = ImageResizer.ResizeFromPathToBinary(in, "png", 200, 150);
        byte[] half = ImageResizer.ResizeFromPathToBinary(in, "png", 0.5);
        byte[] jpeg = ImageCompressor.UpdateCompressionFromBinaryToBinary(ImageTools.GetFileContent(new File(in)), 0.5f);

        Report(outDir.resolve("sized.png"), sized);
        Report(outDir.resolve("half.png"), half);
        Report(outDir.resolve("quality50.jpg"), jpeg);
        System.out.println("JPEG quality read back: " + ImageInfo.GetImageCompressionLevel(outDir.resolve("quality50.jpg").toString()));
    }

    private static void Report(Path out, byte[] content) throws Exception
    {
        Files.write(out, content);
        try (FileInputStream stream = new FileInputStream(out.toFile()))
        {
            System.out.printf("%s: %dx%d %s%n", out, ImageInfo.GetImageWidth(content), ImageInfo.GetImageHeight(content), ImageInfo.ImageType(stream));
        }
    }
}
