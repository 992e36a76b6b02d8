package com.privedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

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
 * The start: opens the launcher screen, HomePage, signed in as a seeded member, against the
 * stand-in server; prints the texts on the screen and saves a screenshot. The README's start
 * command runs this alone (-Dmember=<mobile> picks another seeded member).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void homePageShowsMemberBalanceTilesAndNews() throws Exception {
        AppTestSupport.signInAs(System.getProperty("member", "9876543210"));
        HomePage home = Robolectric.buildActivity(HomePage.class).setup().get();
        TextView footer = home.findViewById(R.id.home_foter);
        AppTestSupport.awaitUntil(() -> footer.getText().length() > 0);

        View decor = home.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(decor.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(decor.getHeight(), View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, decor.getWidth(), decor.getHeight());
        List<String> texts = new ArrayList<>();
        collectTexts(decor, texts);
        System.out.println("HomePage shows:");
        for (String text : texts) System.out.println("  " + text);

        File dir = new File(System.getProperty("screenshots", "target/screenshots"));
        dir.mkdirs();
        File png = new File(dir, "homepage.png");
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());

        ActionBar bar = home.getSupportActionBar();
        assertEquals(AppTestSupport.seededMember(System.getProperty("member", "9876543210")).getString("MEMBERNAME"), bar.getTitle().toString());
        assertTrue(bar.getSubtitle().toString().startsWith("Bal: "));
        assertEquals(4, ((GridView) home.findViewById(R.id.gridView1)).getAdapter().getCount());
        assertTrue(footer.getText().toString().contains("Electricity bill payments now settle instantly"));
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectTexts(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
