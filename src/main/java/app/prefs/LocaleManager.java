/*
 * Works out which Locale the app shows and pushes it into a context's resources. resolveLocale
 * checks three sources in turn: the stored pick, the device locale, and the first of
 * BuildConfig.SUPPORTED_LANGUAGES. On the way it saves the device language into the same
 * PreferenceStore. applyLocale and setLocale both end in updateResources, which changes the JVM
 * default and the resources' configuration, and returns a context built on that configuration.
 */
package app.prefs;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;

import com.vallevel.rbt.baseline.BuildConfig;

import java.util.Locale;

/**
 * Applies the app language: the locale the user picked (PreferenceStore), else the device locale
 * when the app supports its language, else the first supported language.
 */
public class LocaleManager {

    public final PreferenceStore preferenceStore;

    public LocaleManager(Context context) {
        preferenceStore = PreferenceStore.getInstance(context);
    }

    /**
     * From API N on, the device can hold a list of locales, and the first one is taken; older
     * versions hold a single locale field.
     */
    public static Locale getSystemLocale() {
        Configuration configuration = Resources.getSystem().getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return configuration.getLocales().get(0);
        }
        return configuration.locale;
    }

    /**
     * @param ignoreSelected  skip the locale the user picked and look at the device only.
     * @param supportedOnly   map the device locale to a supported language.
     */
    public Locale resolveLocale(Context context, boolean ignoreSelected, boolean supportedOnly) {
        if (!ignoreSelected) {
            String selected = preferenceStore.getSelectedLocale();
            // A stored pick is used as given, even one not in SUPPORTED_LANGUAGES; an empty or
            // null value falls through to the device.
            if (!TextUtils.isEmpty(selected)) {
                return new Locale(selected);
            }
        }
        Locale systemLocale = getSystemLocale();
        if (systemLocale != null) {
            // The device language is saved on every resolve that gets this far, so the
            // "app_device_locale" entry tracks the latest device setting.
            preferenceStore.prefs.edit().putString("app_device_locale", systemLocale.getLanguage()).apply();
        }
        if (!supportedOnly) {
            return systemLocale != null ? systemLocale : Locale.getDefault();
        }
        if (systemLocale != null) {
            // Only the language part is compared, and case is ignored. For example, a device set
            // to fr_CA, with "fr" supported, yields new Locale("fr"), and the region is dropped.
            for (String language : BuildConfig.SUPPORTED_LANGUAGES) {
                if (language.equalsIgnoreCase(systemLocale.getLanguage())) {
                    return new Locale(language);
                }
            }
        }
        return new Locale(BuildConfig.SUPPORTED_LANGUAGES.get(0));
    }

    /**
     * This method, getDefaultLocale and getLocale all resolve the same way.
     */
    public Locale getCurrentLocale(Context context, boolean ignoreSelected, boolean supportedOnly) {
        return resolveLocale(context, ignoreSelected, supportedOnly);
    }

    public Locale getDefaultLocale(Context context, boolean ignoreSelected, boolean supportedOnly) {
        return resolveLocale(context, ignoreSelected, supportedOnly);
    }

    public Locale getLocale(Context context, boolean ignoreSelected, boolean supportedOnly) {
        return resolveLocale(context, ignoreSelected, supportedOnly);
    }

    public void setLocale(Context context, String language) {
        // The pick is saved before it is applied, so a later applyLocale finds it first.
        preferenceStore.prefs.edit().putString("app_selected_locale", language).apply();
        updateResources(context, new Locale(language));
    }

    public void updateLanguage(Context context, String language) {
        setLocale(context, language);
    }

    /**
     * @return a context whose resources use the app locale.
     */
    public Context applyLocale(Context context) {
        return updateResources(context, resolveLocale(context, false, true));
    }

    public Context wrapContext(Context context) {
        return applyLocale(context);
    }

    /**
     * Locale.setDefault changes the whole process, and updateConfiguration changes the passed
     * context's resources in place. The returned configuration context is what callers such as
     * applyLocale hand on.
     */
    private Context updateResources(Context context, Locale locale) {
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        configuration.setLayoutDirection(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context.createConfigurationContext(configuration);
    }
}
