package cyrovik.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;

import com.squareup.picasso.PicassoProvider;
import com.sun.net.httpserver.HttpServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class PicassoClientTest {
    private static final int LOGO_COLOUR = 0xFF1E88E5;

    @BeforeClass
    public static void installProvider() {
        // the host installs the manifest's provider on a device
        Robolectric.setupContentProvider(PicassoProvider.class, "cyrovik.app.com.squareup.picasso");
    }

    /** Lets Picasso deliver (it batches for 200 ms) until the view shows a bitmap of that width. */
    private static Bitmap shown(ImageView view, int width) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            Drawable drawable = view.getDrawable();
            if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap().getWidth() == width) {
                return ((BitmapDrawable) drawable).getBitmap();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        throw new AssertionError("no image of width " + width + " shown");
    }

    @Test
    public void loadsTheUrlIntoTheView() throws Exception {
        BufferedImage image = new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, 0xFF0000);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/image.png", exchange -> {
            exchange.sendResponseHeaders(200, png.size());
            try (OutputStream out = exchange.getResponseBody()) {
                png.writeTo(out);
            }
        });
        server.start();
        try {
            ImageView view = new ImageView(RuntimeEnvironment.getApplication());
            String url = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/image.png";
            PicassoClient.downloadImage(RuntimeEnvironment.getApplication(), url, view);
            Bitmap bitmap = shown(view, 3);
            assertEquals(2, bitmap.getHeight());
            assertEquals(0xFFFF0000, bitmap.getPixel(0, 0));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void nullOrEmptyUrlShowsTheLogo() throws Exception {
        for (String url : new String[]{null, ""}) {
            ImageView view = new ImageView(RuntimeEnvironment.getApplication());
            PicassoClient.downloadImage(RuntimeEnvironment.getApplication(), url, view);
            assertEquals(LOGO_COLOUR, shown(view, 48).getPixel(0, 0));
        }
    }
}
