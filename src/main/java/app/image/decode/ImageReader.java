/*
 * Gives image decoding one interface over three sources, a parcel file descriptor, an input stream
 * and a byte buffer, for reading the image type, the EXIF-style orientation and the decoded
 * bitmap. Every read begins from the start of the source, so a caller can query type and
 * orientation and then decode the same bytes. Header queries go through Glide's
 * ImageHeaderParserUtils with the given parser list, and BitmapFactory does the decoding.
 */
package app.image.decode;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.ParcelFileDescriptor;

import com.bumptech.glide.util.ByteBufferUtil;
import com.bumptech.glide.util.Preconditions;

import com.bumptech.glide.load.ImageHeaderParser;
import com.bumptech.glide.load.ImageHeaderParserUtils;
import com.bumptech.glide.load.data.InputStreamRewinder;
import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;

import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * Of the three readers, only the stream reader does any work in prepareForDecode.
 */
interface ImageReader {
  Bitmap decodeBitmap(BitmapFactory.Options options) throws IOException;

  com.bumptech.glide.load.ImageHeaderParser.ImageType getImageType() throws IOException;

  int getImageOrientation() throws IOException;

  void prepareForDecode();

  /**
   * Uses Glide's ParcelFileDescriptorRewinder so header parsing and decoding both read the
   * descriptor from its start instead of where the previous read stopped.
   */
  final class FileDescriptorImageReader implements ImageReader {
    private final ArrayPool pool;
    private final List<com.bumptech.glide.load.ImageHeaderParser> parsers;
    private final ParcelFileDescriptorRewinder rewinder;

    FileDescriptorImageReader(ParcelFileDescriptor parcelFileDescriptor, List<com.bumptech.glide.load.ImageHeaderParser> list, ArrayPool arrayPool) {
      this.pool = Preconditions.checkNotNull(arrayPool);
      this.parsers = Preconditions.checkNotNull(list);
      this.rewinder = new ParcelFileDescriptorRewinder(parcelFileDescriptor);
    }

    @Override // app.image.decode.ImageReader
    public int getImageOrientation() throws IOException {
      // The rewinder itself is passed, so the utility can rewind it before it reads.
      return ImageHeaderParserUtils.getOrientation(this.parsers, this.rewinder, this.pool);
    }

    @Override // app.image.decode.ImageReader
    public Bitmap decodeBitmap(BitmapFactory.Options options) throws IOException {
      return BitmapFactory.decodeFileDescriptor(this.rewinder.rewindAndGet().getFileDescriptor(), null, options);
    }

    @Override // app.image.decode.ImageReader
    public void prepareForDecode() {
    }

    @Override // app.image.decode.ImageReader
    public com.bumptech.glide.load.ImageHeaderParser.ImageType getImageType() throws IOException {
      return ImageHeaderParserUtils.getType(this.parsers, this.rewinder, this.pool);
    }
  }

  /**
   * InputStreamRewinder buffers the stream through the array pool and marks its start, so each
   * rewindAndGet resets to that mark.
   */
  final class StreamImageReader implements ImageReader {
    private final ArrayPool pool;
    private final List<com.bumptech.glide.load.ImageHeaderParser> parsers;
    private final InputStreamRewinder stream;

    StreamImageReader(InputStream inputStream, List<com.bumptech.glide.load.ImageHeaderParser> list, ArrayPool arrayPool) {
      this.pool = Preconditions.checkNotNull(arrayPool);
      this.parsers = Preconditions.checkNotNull(list);
      this.stream = new InputStreamRewinder(inputStream, arrayPool);
    }

    @Override // app.image.decode.ImageReader
    public int getImageOrientation() throws IOException {
      return ImageHeaderParserUtils.getOrientation(this.parsers, this.stream.rewindAndGet(), this.pool);
    }

    @Override // app.image.decode.ImageReader
    public Bitmap decodeBitmap(BitmapFactory.Options options) throws IOException {
      return BitmapFactory.decodeStream(this.stream.rewindAndGet(), null, options);
    }

    @Override // app.image.decode.ImageReader
    public void prepareForDecode() {
      // Fixes the mark limit at the buffer's current size, so decoding after header parsing does
      // not keep growing the buffer.
      this.stream.fixMarkLimits();
    }

    @Override // app.image.decode.ImageReader
    public com.bumptech.glide.load.ImageHeaderParser.ImageType getImageType() throws IOException {
      return ImageHeaderParserUtils.getType(this.parsers, this.stream.rewindAndGet(), this.pool);
    }
  }

  /**
   * Every read rewinds the shared buffer to position 0, so the buffer's position is moved by each
   * call.
   */
  final class ByteBufferImageReader implements ImageReader {
    private final ByteBuffer buffer;
    private final List<com.bumptech.glide.load.ImageHeaderParser> parsers;
    private final ArrayPool pool;

    ByteBufferImageReader(ByteBuffer byteBuffer, List<com.bumptech.glide.load.ImageHeaderParser> list, ArrayPool arrayPool) {
      this.buffer = byteBuffer;
      this.parsers = list;
      this.pool = arrayPool;
    }

    private InputStream openStream() {
      // Rewinds before wrapping, so BitmapFactory reads the whole buffer even after a header query
      // moved its position.
      return ByteBufferUtil.toStream(ByteBufferUtil.rewind(this.buffer));
    }

    @Override // app.image.decode.ImageReader
    public int getImageOrientation() throws IOException {
      return ImageHeaderParserUtils.getOrientation(this.parsers, ByteBufferUtil.rewind(this.buffer), this.pool);
    }

    @Override // app.image.decode.ImageReader
    public Bitmap decodeBitmap(BitmapFactory.Options options) {
      return BitmapFactory.decodeStream(openStream(), null, options);
    }

    @Override // app.image.decode.ImageReader
    public void prepareForDecode() {
    }

    @Override // app.image.decode.ImageReader
    public com.bumptech.glide.load.ImageHeaderParser.ImageType getImageType() throws IOException {
      return ImageHeaderParserUtils.getType(this.parsers, ByteBufferUtil.rewind(this.buffer));
    }
  }
}
