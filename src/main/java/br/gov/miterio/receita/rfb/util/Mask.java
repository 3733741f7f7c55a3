package br.gov.miterio.receita.rfb.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Mascara de digitacao: cada '#' da mascara recebe um digito; os demais caracteres sao fixos.
 */
public class Mask {

    /** Deixa apenas os digitos do texto. */
    public static String unmask(String s) {
        return s.replaceAll("[^0-9]", "");
    }

    /**
     * Devolve um TextWatcher que reescreve o texto de editText com os digitos digitados na mascara.
     * Os caracteres fixos so aparecem quando ha um digito depois deles, o que permite apagar.
     */
    public static TextWatcher insert(final String mask, final EditText editText) {
        return new TextWatcher() {
            private boolean atualizando;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (atualizando) {
                    return;
                }
                String digitos = unmask(s.toString());
                StringBuilder texto = new StringBuilder();
                int i = 0;
                for (int m = 0; m < mask.length() && i < digitos.length(); m++) {
                    char c = mask.charAt(m);
                    texto.append(c == '#' ? digitos.charAt(i++) : c);
                }
                if (!texto.toString().equals(s.toString())) {
                    atualizando = true;
                    s.replace(0, s.length(), texto);
                    atualizando = false;
                    editText.setSelection(s.length());
                }
            }
        };
    }
}
