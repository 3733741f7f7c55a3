package br.gov.miterio.receita.rfb.util;

import android.util.Patterns;

/**
 * Validacao de CPF, CNPJ, celular e e-mail. CPF e CNPJ aceitam os digitos com ou sem pontuacao.
 */
public class Validador {

    private static final int[] PESOS_CNPJ = {6, 5, 4, 3, 2, 9, 8, 7, 6, 5, 4, 3, 2};

    /** CPF com 11 digitos, nao todos iguais, e os dois digitos verificadores corretos. */
    public static boolean isCPFValido(String cpf) {
        String d = digitos(cpf, 11);
        if (d == null) {
            return false;
        }
        for (int n = 9; n <= 10; n++) {
            int soma = 0;
            for (int i = 0; i < n; i++) {
                soma += (d.charAt(i) - '0') * (n + 1 - i);
            }
            int dv = 11 - soma % 11;
            if ((dv >= 10 ? 0 : dv) != d.charAt(n) - '0') {
                return false;
            }
        }
        return true;
    }

    /** CNPJ com 14 digitos, nao todos iguais, e os dois digitos verificadores corretos. */
    public static boolean isCNPJValido(String cnpj) {
        String d = digitos(cnpj, 14);
        if (d == null) {
            return false;
        }
        for (int n = 12; n <= 13; n++) {
            int soma = 0;
            for (int i = 0; i < n; i++) {
                soma += (d.charAt(i) - '0') * PESOS_CNPJ[i + 13 - n];
            }
            int resto = soma % 11;
            if ((resto < 2 ? 0 : 11 - resto) != d.charAt(n) - '0') {
                return false;
            }
        }
        return true;
    }

    /** Celular "(##) #####-####": 11 digitos, DDD de 11 a 99 e o numero comecando por 9. */
    public static boolean isCelularValido(String celular) {
        String d = celular == null ? "" : Mask.unmask(celular);
        if (d.length() != 11) {
            return false;
        }
        int ddd = Integer.parseInt(d.substring(0, 2));
        return ddd >= 11 && d.charAt(2) == '9';
    }

    public static boolean isEmailValido(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    /** Os digitos do texto sem pontuacao, se forem tamanho digitos nao todos iguais; senao null. */
    private static String digitos(String texto, int tamanho) {
        String d = texto == null ? "" : texto.replaceAll("[./\\s-]", "");
        if (!d.matches("\\d{" + tamanho + "}") || d.chars().allMatch(c -> c == d.charAt(0))) {
            return null;
        }
        return d;
    }
}
