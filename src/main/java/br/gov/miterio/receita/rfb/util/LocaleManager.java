package br.gov.miterio.receita.rfb.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Aplica o idioma escolhido no aplicativo, guardado nas preferencias padrao (pt-BR se nenhum).
 */
public class LocaleManager {

    /** Chave, nas preferencias padrao, da etiqueta de idioma (por exemplo "pt-BR"). */
    public static final String CHAVE_IDIOMA = "rfb_idioma";
    public static final String IDIOMA_PADRAO = "pt-BR";

    private final SharedPreferences prefs;

    public LocaleManager(Context context) {
        // Mesmo arquivo de PreferenceManager.getDefaultSharedPreferences.
        prefs = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    /**
     * Aplica o idioma escolhido ao Locale padrao e aos recursos de context, e devolve um context
     * configurado com ele.
     */
    public Context setLocale(Context context) {
        Locale locale = Locale.forLanguageTag(prefs.getString(CHAVE_IDIOMA, IDIOMA_PADRAO));
        Locale.setDefault(locale);
        Resources res = context.getResources();
        Configuration config = new Configuration(res.getConfiguration());
        config.setLocale(locale);
        res.updateConfiguration(config, res.getDisplayMetrics());
        return context.createConfigurationContext(config);
    }
}
