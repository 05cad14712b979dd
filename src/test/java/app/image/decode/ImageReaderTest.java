package app.image.decode;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.ParcelFileDescriptor;

import com.bumptech.glide.load.ImageHeaderParser;
import com.bumptech.glide.load.ImageHeaderParser.ImageType;
import com.bumptech.glide.load.engine.bitmap_recycle.LruArrayPool;
import com.bumptech.glide.load.resource.bitmap.DefaultImageHeaderParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

/** The three readers over real Glide give type, orientation and the decoded bitmap. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY) // the native graphics runtime has no Linux Arm build
public class ImageReaderTest {

    /** A 4x2 JPEG whose EXIF block says "rotate 90" (orientation 6). */
    private static byte[] jpeg() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(4, 2, BufferedImage.TYPE_INT_RGB), "jpg", out);
        byte[] plain = out.toByteArray();
        byte[] exif = {(byte) 0xFF, (byte) 0xE1, 0, 34, 'E', 'x', 'i', 'f', 0, 0,
                'M', 'M', 0, 42, 0, 0, 0, 8, 0, 1, 0x01, 0x12, 0, 3, 0, 0, 0, 1, 0, 6, 0, 0, 0, 0, 0, 0};
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        jpeg.write(plain, 0, 2);
        jpeg.write(exif);
        jpeg.write(plain, 2, plain.length - 2);
        return jpeg.toByteArray();
    }

    /** Each step asks for the reader again. */
    private static void assertReads(Callable<ImageReader> reader) throws Exception {
        assertEquals(ImageType.JPEG, reader.call().getImageType());
        assertEquals(6, reader.call().getImageOrientation());
        ImageReader decoding = reader.call();
        decoding.prepareForDecode();
        Bitmap bitmap = decoding.decodeBitmap(new BitmapFactory.Options());
        assertEquals(4, bitmap.getWidth());
        assertEquals(2, bitmap.getHeight());
    }

    @Test
    public void streamByteBufferAndFileDescriptorReadersReadTheSameImage() throws Exception {
        byte[] bytes = jpeg();
        List<ImageHeaderParser> parsers = Collections.singletonList(new DefaultImageHeaderParser());
        LruArrayPool pool = new LruArrayPool();
        ImageReader stream = new ImageReader.StreamImageReader(new ByteArrayInputStream(bytes), parsers, pool);
        assertReads(() -> stream);
        ImageReader buffer = new ImageReader.ByteBufferImageReader(ByteBuffer.wrap(bytes), parsers, pool);
        assertReads(() -> buffer);
        // On the JVM, closing the FileInputStream that Glide wraps around the descriptor closes the
        // descriptor too (Android's leaves it open), so each step opens the file again.
        File file = File.createTempFile("image", ".jpg");
        Files.write(file.toPath(), bytes);
        assertReads(() -> new ImageReader.FileDescriptorImageReader(
                ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), parsers, pool));
        file.delete();
    }
}
