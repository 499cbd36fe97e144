/*
 * Checks the custom-font TextView, Button and EditText by reading back the font family
 * Robolectric's shadow records for each view's typeface. A layout inflated with the app theme
 * yields a CustomFontTextView set in fonts/DejaVuSans.ttf. Views built from an attribute set
 * naming that file get the same font, while one naming a missing file ends with the typeface of
 * the plain AppCompat view.
 */
package com.teltevo.customfontelement;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The three views take their typeface from customFont; a font that fails keeps the default. */
@RunWith(RobolectricTestRunner.class)
public class CustomFontViewsTest {

    private static String font(TextView view) {
        // Fonts are compared by the description's family name, which for an asset font is its path
        // under the assets folder.
        return shadowOf(view.getTypeface()).getFontDescription().getFamilyName();
    }

    @Test
    public void aFontInTheAssetsIsAppliedAndAMissingOneKeepsTheDefault() {
        Application app = RuntimeEnvironment.getApplication();
        app.setTheme(com.belbelia.gallery.R.style.AppTheme);
        TextView disclaimer = (TextView) LayoutInflater.from(app).inflate(com.belbelia.gallery.R.layout.dialog_disclaimer, null);
        assertEquals(CustomFontTextView.class, disclaimer.getClass());
        assertEquals("fonts/DejaVuSans.ttf", font(disclaimer));

        // The attribute holds a bare file name, and the views add the fonts/ prefix themselves, as
        // the expected value shows.
        AttributeSet present = Robolectric.buildAttributeSet().addAttribute(R.attr.customFont, "DejaVuSans.ttf").build();
        assertEquals("fonts/DejaVuSans.ttf", font(new CustomFontButton(app, present)));
        assertEquals("fonts/DejaVuSans.ttf", font(new CustomFontEditText(app, present)));

        AttributeSet missing = Robolectric.buildAttributeSet().addAttribute(R.attr.customFont, "Missing.ttf").build();
        // Each missing-font view must match a plain AppCompat view built in the same app, whatever
        // that default family is.
        assertEquals(font(new AppCompatTextView(app)), font(new CustomFontTextView(app, missing)));
        assertEquals(font(new AppCompatButton(app)), font(new CustomFontButton(app, missing)));
        assertEquals(font(new AppCompatEditText(app)), font(new CustomFontEditText(app, missing)));
    }
}
