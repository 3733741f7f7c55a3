package br.gov.miterio.receita.rfb.util;

import android.os.Build;

/**
 * Constantes comuns aos aplicativos; cada aplicativo estende esta classe com as suas.
 */
public class Constantes {

    /** Versao do Android do aparelho, enviada no cabecalho das requisicoes. */
    public static String VERSAO = Build.VERSION.RELEASE;
    /** Fabricante e modelo do aparelho. */
    public static String DISPOSITIVO = Build.MANUFACTURER + " " + Build.MODEL;
}
