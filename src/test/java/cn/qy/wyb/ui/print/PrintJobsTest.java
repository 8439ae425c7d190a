/*
 * Drives the document, picture and photo print screens under Robolectric with native graphics,
 * answering the chooser, camera and crop requests as those apps would. openFromHome walks home to
 * the print menu to the chosen screen, and tap opens a card's popup and returns the request the
 * screen sends out. receiveResult or shoot then feeds the answer back, after which the upload's
 * answer opens an order screen whose intent is checked. The stored file is read back over its URL
 * with fetch, and size decodes it to check its dimensions. forgetFileProviderRoots runs before
 * each test so FileProvider is not left with the previous test's folders.
 */
package cn.qy.wyb.ui.print;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.PopupWindow;


import androidx.core.content.FileProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;

import cn.qy.wyb.R;
import cn.qy.wyb.TestSupport;
import cn.qy.wyb.ui.MainActivity;
import cn.qy.wyb.ui.orderdetail.OrderDetailActivity;
import stub.server.BackendServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 11-13: document, picture and photo print, with the chooser, camera and crop answering as those apps would. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrintJobsTest extends TestSupport {

    /** A two-page PDF, as a document chooser hands it over. */
    public static final byte[] PDF = ("%PDF-1.4\n1 0 obj <</Type /Catalog /Pages 2 0 R>> endobj\n"
            + "2 0 obj <</Type /Pages /Kids [3 0 R 4 0 R] /Count 2>> endobj\n"
            + "3 0 obj <</Type /Page /Parent 2 0 R /MediaBox [0 0 595 842]>> endobj\n"
            + "4 0 obj <</Type /Page /Parent 2 0 R /MediaBox [0 0 595 842]>> endobj\n"
            + "trailer <</Root 1 0 R>>\n%%EOF\n").getBytes(StandardCharsets.US_ASCII);

    public static byte[] image(int width, int height, Bitmap.CompressFormat format) {
        // A solid red bitmap of the asked size; compressed at quality 90, which PNG ignores since
        // it is lossless.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(format, 90, out);
        return out.toByteArray();
    }

    /** The bytes the server keeps under a file url. */
    public static byte[] fetch(String url) throws Exception {
        // Reads the whole stream through Okio; try-with-resources closes it afterwards.
        try (InputStream in = new URL(url).openStream()) {
            return okio.Okio.buffer(okio.Okio.source(in)).readByteArray();
        }
    }

    /** A package-private part of the backend replacement's state (uploads, seed). */
    public static Object serverState(BackendServer server, String field) throws Exception {
        // Read by reflection; callers cast the result, for example "files" to a Map.
        Field f = BackendServer.class.getDeclaredField(field);
        f.setAccessible(true);
        return f.get(server);
    }

    /** FileProvider keeps its roots in a static cache; each Robolectric test has new app folders. */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** A content Uri the picker returns; its stream holds the picked bytes. */
    private static Uri picked(String name, byte[] bytes) {
        Uri uri = Uri.parse("content://com.android.providers.media.documents/document/" + name);
        // The screen's content resolver then reads these bytes when it opens the Uri.
        shadowOf(context().getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(bytes));
        return uri;
    }

    /** Home print card -> print menu -> the menu card; returns the print screen it opens. */
    private static <T extends Activity> T openFromHome(int menuCard, Class<T> screen) {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.print_card).performClick();
        Intent toMenu = shadowOf(main.get()).getNextStartedActivity();
        // Home is torn down once its intent is taken, so only the menu and the print screen stay
        // running.
        main.pause().stop().destroy();
        assertEquals(PrintActivity.class.getName(), toMenu.getComponent().getClassName());
        PrintActivity menu = Robolectric.buildActivity(PrintActivity.class, toMenu).setup().get();
        menu.findViewById(menuCard).performClick();
        Intent toScreen = shadowOf(menu).getNextStartedActivity();
        assertEquals(screen.getName(), toScreen.getComponent().getClassName());
        // Each hop asserts the class it was sent to before starting it.
        return Robolectric.buildActivity(screen, toScreen).setup().get();
    }

    /** The user taps a card, then a row of its popup; returns what the screen asked the other app. */
    private static Intent tap(Activity screen, int card, int row) {
        screen.findViewById(card).performClick();
        // The popup is found through the application, where Robolectric records the latest one
        // shown.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(row).performClick();
        return request(screen);
    }

    /** What the screen last asked another app for (taken off both of Robolectric's started lists). */
    private static Intent request(Activity screen) {
        // A request for a result appears on both started lists; taking it off the plain list keeps
        // a later nextScreen from returning it.
        shadowOf(screen).getNextStartedActivity();
        return shadowOf(screen).getNextStartedActivityForResult().intent;
    }

    /** The camera or crop app writes its picture where it was told (EXTRA_OUTPUT) and answers OK. */
    private static void shoot(Activity screen, Intent request, byte[] picture) throws Exception {
        // Writes to the Uri the request passed in EXTRA_OUTPUT, where the screen then reads the
        // picture.
        try (OutputStream out = screen.getContentResolver().openOutputStream(request.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(picture);
        }
        // No data intent, as a camera answers when it was given EXTRA_OUTPUT.
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, null);
    }

    /** The order screen the upload's answer opens. */
    private static Intent orderScreen(Activity screen) {
        return nextScreen(screen, OrderDetailActivity.class);
    }

    private static int[] size(String url) throws Exception {
        byte[] data = fetch(url);
        // Decodes the stored bytes to get width and height in that order.
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        return new int[]{bitmap.getWidth(), bitmap.getHeight()};
    }

    @Test
    public void documentPrintUploadsPickedPdfAndOpensOrderScreen() throws Exception {
        login("13800000001", "123456");
        FilePrintActivity screen = openFromHome(R.id.fileCard, FilePrintActivity.class);
        // Card 1 with the local row opens the document chooser for any type.
        Intent chooser = tap(screen, R.id.card1, R.id.local);
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.getAction());
        assertEquals("*/*", chooser.getType());
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked("report.pdf", PDF)));

        Intent order = orderScreen(screen);
        // Card 1 gives print type 11, and page_no 2 is the page count of the two-page PDF.
        assertEquals(11, order.getIntExtra("printType", 0));
        assertEquals(2, order.getIntExtra("page_no", 0));
        String url = order.getStringExtra("file_url");
        // The file url is built from the server base, the file id and the name file.pdf.
        assertEquals(server.getBaseUrl() + "files/" + order.getStringExtra("file_id") + "/file.pdf", url);
        // The server keeps the picked bytes unchanged.
        assertArrayEquals(PDF, fetch(url));
    }

    /** Turning the phone while the chooser is in front keeps the card; after the upload it opens no second order screen. */
    @Test
    public void turningThePhoneKeepsTheCardAndOpensOneOrderScreen() {
        login("13800000001", "123456");
        ActivityController<FilePrintActivity> controller = Robolectric.buildActivity(FilePrintActivity.class).setup();
        // Card 2 is chosen before the turn, so its print type 12 later shows the card survived.
        Intent chooser = tap(controller.get(), R.id.card2, R.id.local);
        controller.recreate();
        // The answer goes to the recreated screen, not to the one that asked.
        shadowOf(controller.get()).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked("report.pdf", PDF)));
        assertEquals(12, orderScreen(controller.get()).getIntExtra("printType", 0));
        // A second turn after the upload must not start its order screen again.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void documentPrintRefusesAnImageAndUploadsNothing() throws Exception {
        login("13800000001", "123456");
        FilePrintActivity screen = Robolectric.buildActivity(FilePrintActivity.class).setup().get();
        Intent chooser = tap(screen, R.id.card2, R.id.local);
        // A JPEG handed to the document chooser is refused before any upload.
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().setData(picked("photo.jpg", image(40, 30, Bitmap.CompressFormat.JPEG))));

        assertEquals("非文档类型文件", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(screen.getSupportFragmentManager().findFragmentByTag("loading"));   // no upload started
        assertNull(shadowOf(screen).getNextStartedActivity());
        // The server stored no file.
        assertEquals(0, ((Map<?, ?>) serverState(server, "files")).size());
    }

    @Test
    public void picturePrintUploadsGalleryImageAndCompressedCameraShot() throws Exception {
        login("13800000001", "123456");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        PicPrintActivity screen = openFromHome(R.id.picCard, PicPrintActivity.class);
        // A 300 x 200 PNG from the gallery.
        byte[] png = image(300, 200, Bitmap.CompressFormat.PNG);
        Intent gallery = tap(screen, R.id.card1, R.id.local);
        assertEquals("image/*", gallery.getType());
        shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked("a.png", png)));
        Intent order = orderScreen(screen);
        // Gallery card 1 gives print type 60, one page.
        assertEquals(60, order.getIntExtra("printType", 0));
        assertEquals(1, order.getIntExtra("page_no", 0));
        // The gallery image is stored byte for byte, without being recompressed.
        assertArrayEquals(png, fetch(order.getStringExtra("file_url")));

        Intent camera = tap(screen, R.id.card2, R.id.take_pic);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // A 1200 x 1800 camera shot for card 2.
        shoot(screen, camera, image(1200, 1800, Bitmap.CompressFormat.JPEG));
        order = orderScreen(screen);
        assertEquals(70, order.getIntExtra("printType", 0));
        // Card 2 uploads print type 70, scaled to 400 x 600: a third of each side, same aspect.
        assertArrayEquals(new int[]{400, 600}, size(order.getStringExtra("file_url")));
    }

    @Test
    public void photoPrintCropsToTheCardAndUploadsTheCrop() throws Exception {
        login("13800000001", "123456");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        PhotoPrintActivity screen = openFromHome(R.id.photo_card, PhotoPrintActivity.class);
        // Per card: id, crop aspect X and Y, crop output X and Y, expected print type; card 1, for
        // example, asks 5:7 at 296 x 413 and prints as type 40.
        int[][] cards = {{R.id.card1, 5, 7, 296, 413, 40}, {R.id.card2, 35, 53, 413, 626, 50}, {R.id.card3, 4, 6, 768, 1024, 30}};
        for (int[] card : cards) {
            // card 1 and 2 from the gallery, the 6-inch card from the camera, after the others
            Uri source;
            // The 6-inch card's source is the camera's output Uri; the others come from a picked
            // PNG named after their print type.
            if (card[0] == R.id.card3) {
                Intent camera = tap(screen, card[0], R.id.take_pic);
                source = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
                shoot(screen, camera, image(1536, 2048, Bitmap.CompressFormat.JPEG));
            } else {
                source = picked("p" + card[5] + ".png", image(600, 800, Bitmap.CompressFormat.PNG));
                Intent gallery = tap(screen, card[0], R.id.local);
                shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(source));
            }
            // After the source picture is answered, the screen asks the crop app to crop that same
            // Uri.
            Intent crop = request(screen);
            assertEquals("com.android.camera.action.CROP", crop.getAction());
            assertEquals(source, crop.getData());
            int[] asked = {crop.getIntExtra("aspectX", 0), crop.getIntExtra("aspectY", 0),
                    crop.getIntExtra("outputX", 0), crop.getIntExtra("outputY", 0)};
            // The crop request's aspect and output size match the card's columns 1 to 4.
            assertArrayEquals(Arrays.copyOfRange(card, 1, 5), asked);
            // The crop app writes a picture of exactly the asked output size.
            shoot(screen, crop, image(card[3], card[4], Bitmap.CompressFormat.JPEG));

            Intent order = orderScreen(screen);
            assertEquals(card[5], order.getIntExtra("printType", 0));
            assertEquals(1, order.getIntExtra("page_no", 0));
            // The upload keeps the crop's size, so each card prints at its own dimensions.
            assertArrayEquals(new int[]{card[3], card[4]}, size(order.getStringExtra("file_url")));
        }
    }
}
