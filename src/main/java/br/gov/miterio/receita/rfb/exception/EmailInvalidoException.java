package br.gov.miterio.receita.rfb.exception;

/**
 * O e-mail informado nao e valido.
 */
public class EmailInvalidoException extends Exception {
}
