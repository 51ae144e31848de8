package com.altario;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.altario.p2g.activities.SplashActivity;
import com.altario.standin.StandInServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): starts the stand-in server and the app as Android would, runs
 * start-up until it settles, prints the screen it ends on and saves a screenshot of it in
 * target/start-screen.png. Run by name, it is not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        StandInServer server = StandInServer.start(StandInServer.DEFAULT_PORT);
        AppTestSupport.signed();
        try {
            Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
            // the splash screen starts the screen that start-up decides on
            screen = AppTestSupport.followStart(screen);
            // Drains the main looper once more, so work posted while the final screen starts has
            // finished before its views are read.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            System.out.println("Screen: " + screen.getClass().getName());
            List<String> texts = new ArrayList<String>();
            visibleTexts(screen.getWindow().getDecorView(), texts);
            System.out.println("Texts: " + texts);
            View root = screen.getWindow().getDecorView();
            // A view that was never laid out reports a width or height of 0, and
            // Bitmap.createBitmap rejects zero sizes, so each side is clamped to at least 1 pixel.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File file = new File("target/start-screen.png");
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            System.out.println("Screenshot: " + file.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    /**
     * Walks the view tree depth first and collects every non-empty TextView text in child order;
     * Buttons are included because they are TextViews. A view that is not VISIBLE is skipped
     * together with all of its children, since a hidden parent hides them as well.
     */
    private static void visibleTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                visibleTexts(group.getChildAt(i), texts);
            }
        }
    }
}
