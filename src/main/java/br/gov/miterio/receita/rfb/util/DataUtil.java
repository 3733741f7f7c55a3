package br.gov.miterio.receita.rfb.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Conversao de datas no formato brasileiro.
 */
public class DataUtil {

    public static final Locale LOC_PtBr = new Locale("pt", "BR");
    public static final String FORMATO_DATA = "dd/MM/yyyy";
    public static final String FORMATO_DATA_HORA = "dd/MM/yyyy HH:mm:ss";

    /** Converte "dd/MM/yyyy"; devolve null se o texto nao for uma data valida. */
    public static Date parseDate(String data) {
        return parse(data, FORMATO_DATA);
    }

    /** Converte "dd/MM/yyyy HH:mm:ss"; devolve null se o texto nao for valido. */
    public static Date parseDateTime(String dataHora) {
        return parse(dataHora, FORMATO_DATA_HORA);
    }

    /** Formata como "dd/MM/yyyy"; null para data nula. */
    public static String formatDate(Date data) {
        return data == null ? null : new SimpleDateFormat(FORMATO_DATA, LOC_PtBr).format(data);
    }

    private static Date parse(String texto, String formato) {
        if (texto == null) {
            return null;
        }
        SimpleDateFormat sdf = new SimpleDateFormat(formato, LOC_PtBr);
        sdf.setLenient(false);
        try {
            return sdf.parse(texto);
        } catch (ParseException e) {
            return null;
        }
    }
}
