/*
 * Checks under Robolectric that setLanguage stores a language tag verbatim and that
 * applySavedLanguage turns it into a context whose first configuration locale, and the JVM default
 * locale, take the expected form.
 */
package com.obralix.music.ui.settings;

import android.content.Context;
import android.content.res.Resources;

import com.utility.SharedPreference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LocaleContextWrapperTest {
    /**
     * JUnit builds a fresh instance for each test, so this holds the default from before the test,
     * which the loop below changes.
     */
    private final Locale before = Locale.getDefault();
    private final Context app = RuntimeEnvironment.getApplication();

    @After
    public void restoreLocale() {
        Locale.setDefault(before);
    }

    private static Locale localeOf(Context context) {
        return context.getResources().getConfiguration().getLocales().get(0);
    }

    @Test
    public void setLanguageStoresItAndApplySavedLanguageUsesIt() {
        assertEquals(new Locale("fr"), localeOf(LocaleContextWrapper.setLanguage(app, "fr")));
        assertEquals(new Locale("fr"), localeOf(LocaleContextWrapper.applySavedLanguage(app)));

        // Each pair is the saved tag and the expected Locale.toString(): bare zh gives zh_CN, the
        // r-prefixed regions drop the r, and auto follows the system locale.
        String[][] cases = {{"pt-BR", "pt_BR"}, {"zh", "zh_CN"}, {"zh-rCN", "zh_CN"}, {"zh-rTW", "zh_TW"},
                {"auto", Resources.getSystem().getConfiguration().getLocales().get(0).toString()}};
        for (String[] c : cases) {
            LocaleContextWrapper.setLanguage(app, c[0]);
            assertEquals(c[0], LocaleContextWrapper.getSavedLanguage(app));
            assertEquals(c[1], localeOf(LocaleContextWrapper.applySavedLanguage(app)).toString());
            assertEquals(c[1], Locale.getDefault().toString());
        }
    }
}
