package br.gov.miterio.receita.rfb.util;

import android.app.AlertDialog;
import android.content.Context;

import java.text.Normalizer;

/**
 * Utilitarios de tela e texto.
 */
public class Utils {

    /** Mostra um alerta com titulo, mensagem e um botao que o fecha. */
    public static void mensagemDeAlerta(String titulo, String textoBotao, Context context, String mensagem) {
        new AlertDialog.Builder(context)
                .setTitle(titulo)
                .setMessage(mensagem)
                .setPositiveButton(textoBotao, null)
                .create()
                .show();
    }

    /** Remove os acentos, mantendo maiusculas e minusculas. */
    public static String removerAcentos(String texto) {
        if (texto == null) {
            return null;
        }
        return Normalizer.normalize(texto, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
    }
}
