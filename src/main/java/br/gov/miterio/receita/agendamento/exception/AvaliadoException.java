/*
 * Unchecked exception offering the same four constructor forms as RuntimeException, so callers may
 * throw it without declaring or catching it.
 */
package br.gov.miterio.receita.agendamento.exception;

public class AvaliadoException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public AvaliadoException () {

    }

    public AvaliadoException (String message, Throwable cause) {
        super(message, cause);
    }

    public AvaliadoException (String message) {
        super(message);
    }

    public AvaliadoException (Throwable cause) {
        super(cause);
    }

}
