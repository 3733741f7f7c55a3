/*
 * Serializable holder for three captcha strings, with no behavior of its own.
 */
package br.gov.miterio.receita.agendamento.model;

import java.io.Serializable;

public class Captcha implements Serializable {
    public String letras;

    public String token;

    public String captcha;
}
