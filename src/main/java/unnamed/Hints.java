/*
 * Fetches brand update data in the background and stores it in the record store. startUpdate posts
 * device details as a form to updateUrl on a new thread and reads the reply, inflating it unless
 * the server marks it as plain. When the status is 1, it reads a brand id and two images and hands
 * their bytes to saveBrandData, which rewrites the "Brand" store and reloads the header. The
 * static accessors let the thread reach responseStream, which holds the reply stream while it is
 * parsed.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.InflaterInputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class Hints {
    /**
     * Built once when the class loads, so a later change to Scheduler.baseUrl does not change
     * this URL.
     */
    public static String updateUrl = new StringBuffer().append(Scheduler.baseUrl).append("/app-brand-update.action").toString();
    private InputStream responseStream = null;

    public final void startUpdate() {
        (new Thread() {
            // The enclosing Hints, captured when the thread is created, whose responseStream the
            // thread works through.
            private final Hints hints;

            {
                hints = Hints.this;
            }

            public final void run() {
                try {
                    // READ_WRITE lets the same connection POST the body and then read the reply.
                    // The last argument asks for timeout exceptions.
                    HttpConnection connection;
                    (connection = (HttpConnection) Connector.open(Hints.updateUrl, Connector.READ_WRITE, true)).setRequestMethod("POST");
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    connection.setRequestProperty("Accept", "application/octet-stream");
                    connection.setRequestProperty("Content-Length", "xyz");
                    connection.setRequestProperty("Connection", "close");
                    OutputStream stream = connection.openOutputStream();
                    StringBuffer buffer;
                    (buffer = new StringBuffer()).append("jc=");
                    buffer.append(25);
                    buffer.append("&brandId=");
                    buffer.append(AppContext.getInstance().languageCode);
                    buffer.append("&res=");
                    buffer.append(new StringBuffer().append(AppContext.getInstance().canvas.getWidth()).append("_").append(AppContext.getInstance().canvas.getHeight()).toString());
                    buffer.append("&uc=");
                    buffer.append(AppContext.getInstance().settings.getEntry(0));
                    buffer.append("&ivu=");
                    buffer.append("Y");
                    stream.write(buffer.toString().getBytes());

                    int responseCode;
                    // Any status other than 200 stops the network timer and throws, which ends in
                    // the catch below with nothing stored.
                    if ((responseCode = connection.getResponseCode()) != HttpConnection.HTTP_OK) {
                        AppContext.getInstance().getNetwork().stopTimer();
                        throw new IOException(new StringBuffer().append("Connection not found. Reason : ").append(connection.getResponseMessage()).toString());
                    }

                    Hints.setResponseStream(this.hints, connection.openInputStream());
                    // The reply is zlib-inflated unless the issimpledata header is present and not
                    // N.
                    if (connection.getHeaderField("issimpledata") == null || connection.getHeaderField("issimpledata").equals("N"))
                        Hints.setResponseStream(this.hints, new InflaterInputStream(Hints.getResponseStream(this.hints)));

                    int result;
                    StreamCodec codec;
                    // Status 1 means brand data follows. Any other value leaves the store
                    // unchanged.
                    if ((result = (codec = new StreamCodec()).readInt(Hints.getResponseStream(this.hints))) == 1) {
                        int brandId = codec.readInt(Hints.getResponseStream(this.hints));
                        // Each readImage is followed by writeBuffer into a fresh byte stream, and
                        // those bytes are what gets stored for that image.
                        codec.readImage(Hints.getResponseStream(this.hints));
                        ByteArrayOutputStream firstStream = new ByteArrayOutputStream();
                        codec.writeBuffer(firstStream);
                        byte[] firstData = firstStream.toByteArray();
                        firstStream.flush();
                        codec.readImage(Hints.getResponseStream(this.hints));
                        ByteArrayOutputStream secondStream = new ByteArrayOutputStream();
                        codec.writeBuffer(secondStream);
                        byte[] secondData = secondStream.toByteArray();
                        secondStream.flush();
                        Hints.saveBrandDataFor(this.hints, brandId, firstData, secondData);
                        ((Screen) AppContext.getInstance().canvas.currentScreen).needsRedraw = true;
                        // The current screen was just flagged for redraw, so this refresh repaints
                        // it with the new header.
                        AppContext.getInstance().canvas.refresh();
                    }
                } catch (Exception e) {
                    // Failures are printed and a garbage collection is requested, with no retry.
                    e.printStackTrace();
                    System.gc();
                    Runtime.getRuntime().gc();
                }
            }
        }).start();
    }

    /**
     * Deleting the store first leaves exactly three records in order: the id as text, the first
     * image and the second image. Clearing cachedBrand keeps the old brand image from being
     * reused. originY moves below the header bar, which is re-fetched here. The save holds the
     * ImageCache, whose reads of the store hold it too, so no other thread uses the store meanwhile.
     */
    private static void saveBrandData(int brandId, byte[] firstData, byte[] secondData) {
        synchronized (AppContext.getInstance().getImageAssets()) {
            RecordStoreHelper store = new RecordStoreHelper();
            String idText = Integer.toString(brandId);
            store.deleteStore("Brand");
            store.addRecord(idText.getBytes(), "Brand");
            store.addRecord(firstData, "Brand");
            store.addRecord(secondData, "Brand");
            AppContext.getInstance().getImageAssets().ccHeader = null;
            AppContext.getInstance().canvas.currentScreen.originY = AppContext.getInstance().getImageAssets().getCcHeader().getHeight();
        }
    }

    /**
     * Returns the stream it stores, so the call can be used inside an expression.
     */
    public static InputStream setResponseStream(Hints hints, InputStream responseStream) {
        hints.responseStream = responseStream;
        return responseStream;
    }

    public static InputStream getResponseStream(Hints hints) {
        return hints.responseStream;
    }

    public static void saveBrandDataFor(Hints hints, int brandId, byte[] firstData, byte[] secondData) {
        saveBrandData(brandId, firstData, secondData);
    }
}
