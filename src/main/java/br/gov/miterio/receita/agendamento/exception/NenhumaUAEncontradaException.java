/*
 * Unchecked exception with the usual message and cause constructors; it declares no
 * serialVersionUID, so serialization uses a computed default.
 */
package br.gov.miterio.receita.agendamento.exception;

public class NenhumaUAEncontradaException extends RuntimeException {

    public NenhumaUAEncontradaException ( ) {

    }

    public NenhumaUAEncontradaException ( String message, Throwable cause ) {
        super ( message, cause );
    }

    public NenhumaUAEncontradaException ( String message ) {
        super ( message );
    }

    public NenhumaUAEncontradaException ( Throwable cause ) {
        super ( cause );
    }
}
