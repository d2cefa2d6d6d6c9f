package com.example.noman.doctorsides;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.noman.doctorsides.ActivityDoctor.MainActivity;
import com.example.noman.doctorsides.Files.Services;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertTrue;

/**
 * The app's start: runs MainActivity, saves a screenshot of its window to target/start-screen.png
 * and prints the texts on screen. With -Dbackend.url=http://localhost:8080 it talks to that running
 * stand-in instead of the in-process one.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest extends AppTest {

    @Test
    public void startShowsTheRoleChoice() throws Exception {
        String url = System.getProperty("backend.url");
        // Only a set, non-empty property redirects; it must happen before startMain, since the app
        // calls the backend at start.
        if (url != null && !url.isEmpty()) {
            // All three base URLs move together, each with its own path.
            Services.mainUrl = url + "/api/";
            Services.mainUrl2 = url + "/api2/";
            Services.mainUrlNew = url + "/apinew/";
        }
        MainActivity activity = startMain();
        View window = activity.getWindow().getDecorView();
        // Needs the laid-out window from setup(): a width or height of 0 makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        // Real pixels need GraphicsMode NATIVE on the class; without it the picture can stay
        // blank.
        window.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and target must exist or FileOutputStream
        // throws.
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        List<String> texts = visibleTexts(window);
        System.out.println("Screenshot: " + png.getAbsolutePath() + "\nOn screen: " + texts);
        assertTrue(texts.contains("I am a Doctor") && texts.contains("I am a Patient"));
    }

    /** Starts the app as the launcher does and waits until the country codes have come. */
    static MainActivity startMain() {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // countryListData is null until the country codes arrive; sign-up screens use that list.
        idleUntil(() -> activity.countryListData != null);
        return activity;
    }

    /** Opens a screen in MainActivity as the app does and lets it draw. */
    static <F extends Fragment> F show(MainActivity activity, F fragment) {
        // Tagged with the class name, the same tag the finders use.
        activity.startFragment(fragment, fragment.getClass().getSimpleName());
        idleUntil(() -> fragment.isResumed());
        return fragment;
    }

    /** The texts of the shown TextViews (buttons included) under view, in screen order. */
    static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        // isShown also checks the ancestors, so a hidden branch adds nothing.
        if (!view.isShown())
            return texts;
        // Empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.add(((TextView) view).getText().toString());
        // Depth-first, with children in hierarchy order.
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts.addAll(visibleTexts(((ViewGroup) view).getChildAt(i)));
        return texts;
    }
}
