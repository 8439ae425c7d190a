/*
 * Smoke test run under Robolectric: it builds MainActivity through its whole start and checks that
 * the toolbar, drawer, navigation view and map view exist and that the visible view tree shows the
 * expected label. It then renders the window into a PNG; native graphics mode makes draw produce
 * real pixels. Through TestSupport a local backend runs and the base URL points at it for the
 * length of the test.
 */
package cn.qy.wyb;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.tencent.tencentmap.mapsdk.maps.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import cn.qy.wyb.ui.MainActivity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Job 1 and the README's start command: MainActivity comes up with toolbar, drawer and home. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends TestSupport {

    @Test
    public void mainActivityShowsToolbarDrawerAndHome() throws Exception {
        // setup() runs create, start, post-create, resume and visible, so the decor view is
        // attached and laid out before it is searched and drawn.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();

        assertTrue(activity.findViewById(R.id.toolbar) instanceof Toolbar);
        // A non-null action bar shows the toolbar was installed as the support action bar, not
        // just inflated.
        assertNotNull(activity.getSupportActionBar());
        assertTrue(activity.findViewById(R.id.drawer_layout) instanceof DrawerLayout);
        assertNotNull(activity.findViewById(R.id.nav_view));
        assertTrue(activity.findViewById(R.id.map) instanceof MapView);
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        // Using the list as the failure message prints every collected text when the label is
        // missing.
        assertTrue(texts.toString(), texts.contains("打印"));

        System.out.println("Screen texts: " + texts);
        // createBitmap throws on a zero width or height, so this relies on the visible activity
        // having been laid out.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screen.png");
        // mkdirs creates target when absent; the path is relative to the working directory the
        // tests run in.
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screen saved to " + out.getAbsolutePath());
    }

    private static void collectTexts(View view, List<String> texts) {
        // A view that is not VISIBLE is skipped together with its whole subtree, so only what is
        // on screen is collected.
        if (view.getVisibility() != View.VISIBLE) return;
        // Empty TextViews are left out, so the list holds only shown words.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
