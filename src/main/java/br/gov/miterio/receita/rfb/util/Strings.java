package br.gov.miterio.receita.rfb.util;

import java.util.Arrays;

/**
 * Utilitarios de texto.
 */
public class Strings {

    /** true para null ou texto vazio. */
    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    /** O caractere c repetido n vezes ("" para n menor que 1). */
    public static String echo(char c, int n) {
        char[] chars = new char[Math.max(n, 0)];
        Arrays.fill(chars, c);
        return new String(chars);
    }
}
