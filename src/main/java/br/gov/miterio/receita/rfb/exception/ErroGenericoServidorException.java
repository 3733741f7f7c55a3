package br.gov.miterio.receita.rfb.exception;

/**
 * Erro informado pelo servidor; a mensagem do servidor e exibida ao usuario.
 */
public class ErroGenericoServidorException extends RuntimeException {

    public ErroGenericoServidorException(String message) {
        super(message);
    }
}
