package br.gov.miterio.receita.rfb.util;

/**
 * Formatacao de CPF.
 */
public class CPF {

    /** Formata 11 digitos como 000.000.000-00; outro texto volta como veio. */
    public static String formatar(String cpf) {
        String d = cpf == null ? "" : Mask.unmask(cpf);
        if (d.length() != 11) {
            return cpf;
        }
        return d.substring(0, 3) + "." + d.substring(3, 6) + "." + d.substring(6, 9) + "-" + d.substring(9);
    }
}
