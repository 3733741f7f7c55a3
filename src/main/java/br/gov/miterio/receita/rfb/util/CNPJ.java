package br.gov.miterio.receita.rfb.util;

/**
 * Formatacao de CNPJ.
 */
public class CNPJ {

    /** Formata 14 digitos como 00.000.000/0000-00; outro texto volta como veio. */
    public static String formatar(String cnpj) {
        String d = cnpj == null ? "" : Mask.unmask(cnpj);
        if (d.length() != 14) {
            return cnpj;
        }
        return d.substring(0, 2) + "." + d.substring(2, 5) + "." + d.substring(5, 8) + "/"
                + d.substring(8, 12) + "-" + d.substring(12);
    }
}
