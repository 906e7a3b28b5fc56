package app.stubserver;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.dormefen.TestSupport;
import app.dormefen.activity.DemoActivity;
import app.dormefen.vpn.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: Robolectric is the app's host here. Starts the stub server, runs the
 * launcher until the main screen is open, prints the main screen's visible text and saves a PNG of
 * it. Not part of the test suite (surefire runs it only when named with -Dtest=StartApp).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer server = TestSupport.startServer();
        try {
            DemoActivity demo = Robolectric.buildActivity(DemoActivity.class, TestSupport.runStart()).setup().get();
            // the location icon is the server's flag image, loaded by Glide
            ImageView flag = demo.findViewById(R.id.ivLocation);
            TestSupport.waitFor(() -> flag.getDrawable() != null);
            View root = demo.getWindow().getDecorView();
            System.out.println("== Main screen (" + demo.getClass().getSimpleName() + ") ==");
            printText(root);

            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/main-screen.png");
            png.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("== Saved " + png.getAbsolutePath() + " ==");
        } finally {
            server.stop();
        }
    }

    private static void printText(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printText(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
