/*
 * Unchecked exception with the standard message and cause constructors; throwing it needs no
 * throws clause, and the empty constructor leaves the message null.
 */
package br.gov.miterio.receita.agendamento.exception;

public class CanceladoException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public CanceladoException () {

    }

    public CanceladoException (String message, Throwable cause) {
        super(message, cause);
    }

    public CanceladoException (String message) {
        super(message);
    }

    public CanceladoException (Throwable cause) {
        super(cause);
    }

}
