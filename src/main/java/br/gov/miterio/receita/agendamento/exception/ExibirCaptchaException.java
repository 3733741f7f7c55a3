/*
 * Unchecked exception that carries a Captcha in a public field, letting the catcher read it
 * directly.
 */
package br.gov.miterio.receita.agendamento.exception;

import br.gov.miterio.receita.agendamento.model.Captcha;

public class ExibirCaptchaException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public Captcha captcha;

    public ExibirCaptchaException(Captcha captcha) {
        this.captcha = captcha;
    }
}
