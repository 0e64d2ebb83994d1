/*
 * Starts the app's launcher activity under Robolectric with native graphics, lets it run for a
 * while, then saves a PNG of the window and prints every visible text; it looks at the start
 * screen and asserts nothing. The launcher class is read at run time from Phone.launchIntent, so
 * the test follows whatever the manifest names. texts walks the view tree depth first and collects
 * the shown TextViews.
 */
package com.velvabex.app.fitness;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as the phone would (mvn -q test -Dtest=StartApp): the launcher activity from the
 * manifest, with the real MyApplication and the stand-in devices in range. After a few
 * seconds it writes target/start-screen.png and prints the texts that show.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Phone.setUp();
        Intent launch = Phone.launchIntent();
        // The launch intent's component names the class, which must be an Activity or asSubclass
        // throws.
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start and resume until it is visible, so the
        // decor view is laid out before it is drawn.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        Phone.run(3000);

        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; createBitmap throws if either side is
        // zero.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + launcher.getSimpleName() + "; screen in target/start-screen.png");
        System.out.println("Texts that show: " + texts(screen, new ArrayList<>()));
    }

    private static List<CharSequence> texts(View view, List<CharSequence> shown) {
        // isShown also requires every ancestor to be visible, so text inside hidden containers is
        // left out; a parent is listed before its children.
        if (view instanceof TextView && view.isShown()) {
            shown.add(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), shown);
            }
        }
        return shown;
    }
}
